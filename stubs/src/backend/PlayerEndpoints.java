package backend;

/** The video player: comments, likes, collections, labels; comment, reply, bookmark, screenshot, share (issues 9, 10). */
class PlayerEndpoints {

    static void register(BackendServer s) {
    }
}
