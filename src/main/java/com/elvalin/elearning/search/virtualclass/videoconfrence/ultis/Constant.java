package com.elvalin.elearning.search.virtualclass.videoconfrence.ultis;

public class Constant {

    // Shared preference keys of the remembered login.
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";

    // Broadcast action sent by SocketRoom when a new client shares its screen.
    public static final String INTENT_FINTER_NEW_CLIENT_SCREEN = "INTENT_FINTER_NEW_CLIENT_SCREEN";

    // Values of ObjMetadata.getDownloadState().
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
}
