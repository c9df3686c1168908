package backend;

/** Account, profile and addresses; points and the points shop (issues 14, 16). */
class ProfileEndpoints {

    static void register(BackendServer s) {
    }
}
