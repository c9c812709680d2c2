package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

/**
 * The sender of a chat entry or a shared file: socket id, name and avatar.
 */
public class ObjInforUser {
    private String userId = "";
    private String userName = "";
    private String userAvata = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvata() {
        return userAvata;
    }

    public void setUserAvata(String userAvata) {
        this.userAvata = userAvata;
    }
}
