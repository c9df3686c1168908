package backend;

/** The Me tab and the user's lists: sign-in, collections, subscriptions, messages, feedback, bookmarks, comments, screenshots (issue 13). */
class MeEndpoints {

    static void register(BackendServer s) {
    }
}
