/*
 * A Response subtype that carries the UserInfo from a login in one field, exposed through a getter
 * and setter.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.UserInfo;

public class LoginResponse extends Response {

    private UserInfo UserInfo;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.UserInfo = userInfo;
    }
}
