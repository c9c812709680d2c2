package com.elvalin.elearning.common.utils;

/**
 * Values shared by the screens and the server: content and document types, question types,
 * notification codes, broadcast actions and local storage settings.
 */
public final class Constants {

    // folder under external storage that holds downloads and offline lessons
    public static final String PATH_NAME = "ELearning";
    // AES key (16 bytes) of the files stored for offline learning
    public static final String KEY_FILE = "eLearningKey2019";

    // content types of a lesson (compared in lower case)
    public static final String content_Video = "video";
    public static final String content_document = "document";
    public static final String content_hinhanh = "image";
    public static final String content_khaosat = "survey";
    public static final String content_link = "link";
    public static final String content_SCORM = "scorm";
    public static final String content_textHtml = "texthtml";
    public static final String content_thi_kiemtra = "test";
    public static final String content_TinCan = "tincan";
    public static final String content_zip = "zip";
    public static final String content_offline = "offline";

    // document types (compared in upper case)
    public static final String document_document = "DOCUMENT";
    public static final String document_image = "IMAGE";
    public static final String document_scorm = "SCORM";
    public static final String document_textHtml = "TEXTHTML";
    public static final String document_video = "VIDEO";
    public static final String document_zip = "ZIP";

    // question types of a test
    public static final String THI_ONE_CHOICE = "ONE_CHOICE";
    public static final String THI_MULTI_CHOICE = "MULTI_CHOICE";
    public static final String THI_FILL_BLANK = "FILL_BLANK";
    public static final String THI_MATCHING = "MATCHING";
    public static final String THI_PULLDOWN_MENU = "PULLDOWN_MENU";
    public static final String THI_SUB_QUESTION = "SUB_QUESTION";
    public static final String THI_TRUE_FALSE = "TRUE_FALSE";
    public static final String THI_YES_NO = "YES_NO";

    // question types of a survey
    public static final String khaosat_chon_mot = "ONE_CHOICE";
    public static final String khaosat_chon_nhieu = "MULTI_CHOICE";

    // form of a class
    public static final String HINHTHUC_TUHOC = "1";
    public static final String HINHTHUC_ONLINE = "2";
    public static final String HINHTHUC_OFFLINE = "3";
    public static final String HINHTHUC_KETHOP = "4";

    // how users register to a class
    public static final String HINHTHUC_DANGKY_TUDO = "1";
    public static final String HINHTHUC_DANGKY_COKIEMDUYET = "2";
    public static final String HINHTHUC_DANGKY_KHONGCHODANGKY = "3";

    // state of a virtual class
    public static final String VIRTUALCLASS_CHUADIENRA = "0";
    public static final String VIRTUALCLASS_DANGDIENRA = "1";

    // notification codes
    public static final String Noti1 = "Noti1";
    public static final String Noti2 = "Noti2";
    public static final String Noti3 = "Noti3";
    public static final String Noti4 = "Noti4";
    public static final String Noti5 = "Noti5";
    public static final String Noti6 = "Noti6";
    public static final String Noti7 = "Noti7";
    public static final String Noti8 = "Noti8";
    public static final String Noti9 = "Noti9";
    public static final String Noti10 = "Noti10";
    public static final String Noti11 = "Noti11";
    public static final String Noti12 = "Noti12";
    public static final String Noti13 = "Noti13";
    public static int NOTIFICATION_ID = 1;

    // clock of a test: hours, minutes, seconds
    public static final String TEMPLATE_CLOCK_NORMAL = "<font color='#FFFFFF'>%02d:%02d:%02d</font>";
    public static final String TEMPLATE_CLOCK_WARNING = "<font color='#FFD54F'>%02d:%02d:%02d</font>";

    // request code of the discussion screens
    public static final int REFRESH_DISCUSS = 2000;

    // broadcast actions and their extras
    public static final String BROADCAST_SEARCH = "com.elvalin.elearning.BROADCAST_SEARCH";
    public static final String BROADCAST_SEARCH_MY_CLASS = "com.elvalin.elearning.BROADCAST_SEARCH_MY_CLASS";
    public static final String KEYWORD_SEARCH_MY_CLASS = "KEYWORD_SEARCH_MY_CLASS";
    public static final String GOTO_MYCLASS = "com.elvalin.elearning.GOTO_MYCLASS";
    public static final String UPDATE_NOTIFICATION = "com.elvalin.elearning.UPDATE_NOTIFICATION";
    public static final String DELETE_NOTIFICATION = "com.elvalin.elearning.DELETE_NOTIFICATION";
    public static final String REGISTER_CLASS_STATE = "com.elvalin.elearning.REGISTER_CLASS_STATE";
    public static final String APPROVED_AFTER_REGISTER = "APPROVED_AFTER_REGISTER";
    public static final String DOWNLOAD_FILE_OFFLINE_DONE = "com.elvalin.elearning.DOWNLOAD_FILE_OFFLINE_DONE";
    public static final String UPDATE_TEST_QUESTIONTIME = "com.elvalin.elearning.UPDATE_TEST_QUESTIONTIME";
    public static final String UPDATE_TEST_TOTALTIME = "com.elvalin.elearning.UPDATE_TEST_TOTALTIME";
    public static final String START_RECEIVED_SLIDESHOW = "com.elvalin.elearning.START_RECEIVED_SLIDESHOW";
    public static final String CHANGE_PAGE_RECEIVED_SLIDESHOW = "com.elvalin.elearning.CHANGE_PAGE_RECEIVED_SLIDESHOW";
    public static final String STOP_RECEIVED_SLIDESHOW = "com.elvalin.elearning.STOP_RECEIVED_SLIDESHOW";
    public static final String ALLOW_DOWNLOAD = "com.elvalin.elearning.ALLOW_DOWNLOAD";
}
