package backend;

/** Merchants, trademarks, subscriptions, repair sites; devices and warranties (issues 12, 18). */
class MerchantEndpoints {

    static void register(BackendServer s) {
    }
}
