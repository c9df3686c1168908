package backend;

/** Log in, register, reset the password; settings, language, help, about, recommend (issues 7, 17). */
class AccountEndpoints {

    static void register(BackendServer s) {
    }
}
