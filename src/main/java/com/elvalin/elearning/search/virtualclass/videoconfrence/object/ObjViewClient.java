/*
 * Pairs a client id with the WebRTC renderer callbacks that draw that client's video. Both fields
 * stay null until their setters are called.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.object;

import org.webrtc.VideoRenderer;

public class ObjViewClient {
    private String idClient;
    private VideoRenderer.Callbacks videoCall;

    public VideoRenderer.Callbacks getVideoCall() {
        return videoCall;
    }

    public void setVideoCall(VideoRenderer.Callbacks videoCall) {
        this.videoCall = videoCall;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }
}
