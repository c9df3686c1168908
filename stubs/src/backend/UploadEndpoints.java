package backend;

/** My videos and the upload of a recorded or chosen video, with the LeCloud upload calls (issue 15). */
class UploadEndpoints {

    static void register(BackendServer s) {
    }
}
