package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

/**
 * A peer of the mesh room with the media it sends: screen, video and audio.
 */
public class ObjClient {
    private String id = "";
    private boolean screen = false;
    private boolean video = false;
    private boolean audio = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScreen(boolean screen) {
        this.screen = screen;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }
}
