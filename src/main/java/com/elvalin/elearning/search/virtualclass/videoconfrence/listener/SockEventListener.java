/*
 * Callbacks reporting socket connection outcomes, from the first connect and its error or timeout
 * through the reconnect attempts and their failure.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

public interface SockEventListener {
    public void onConnect();
    public void onConnectError();
    public void onConnectTimeOut();
    public void onReconnect();
    public void onReconnecting();
    public void onReconnectAttempt();
    public void onReconnectErorr();
    public void onReconnectFailed();

}
