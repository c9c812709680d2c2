/*
 * Holds base addresses for the learning portal and its file, SCORM and player endpoints, plus the
 * live-class servers for tree signalling, document sharing and screen sharing. The portal values
 * are non-final statics that code may repoint at runtime; the live-class values are final.
 */
package com.elvalin.elearning.common.connecting;

public class ServerPath {
    //kurento server tree
    public static final String SERVER_KURENTO_TREE = "https://live-server.example:8890/kurento-tree/websocket";

    public static String SERVER_PATH = "https://lms-portal.example:8082";
    public static String ENDPOINT_SCORM = "&endpoint=https%3A%2F%2Flms-portal.example:8082%2Felearning.lms.api%2Fapi%2Fv1";
    public static String SERVER_VIEW_FILE =  "https://lms-portal.example:8082/elearning.file.api/uploads/";
    /**
     * A String.format pattern with six %s slots, filled in order: learning id, user name, type,
     * file, content id and title.
     */
    public static String URL_SCORM = "https://lms-portal.example:8082/elearning.file.api/tincan/player.html?learning_id=%s&username=%s&type=%s&file=%s&content_id=%s&title=%s";

    // share document server
    public static final String LINK_SHARE_PDF = "https://live-server.example:8302";
    public static final String SERVER_UPLOAD_FILESHARE = "https://live-server.example:8301/api/upload";
    public static final String SERVER_DOWNLOAD_FILESHARE = "https://live-server.example:8301";

    // share screen
    public static final String SERVER_SOCKET_SHARE_SCREE = "https://live-server.example:8432";
}
