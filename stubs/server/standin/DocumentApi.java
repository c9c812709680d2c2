package standin;

/** Routes of the LMS stand-in for one area of the app (see LmsServer). */
class DocumentApi {

    static void register(LmsServer s) {
    }
}
