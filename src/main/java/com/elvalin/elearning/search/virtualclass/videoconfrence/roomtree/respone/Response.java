package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone;

/**
 * Base of the login-server answers: isSuccess is "0" when the request succeeded.
 */
public class Response {
    private String isSuccess;

    public String isSuccess() {
        return isSuccess;
    }
}
