package com.elvalin.elearning;

import com.elvalin.elearning.common.object.UserInfo;

/**
 * The app singleton: holds the session of the signed-in user.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public String access_token;
    public UserInfo currentUser;
    public String cookie;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
