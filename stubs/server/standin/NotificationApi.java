package standin;

/** Routes of the LMS stand-in for one area of the app (see LmsServer). */
class NotificationApi {

    static void register(LmsServer s) {
    }
}
