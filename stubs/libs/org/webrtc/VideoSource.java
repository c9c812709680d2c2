// Stand-in for the WebRTC library (org.webrtc): no camera frames, so start/stop change nothing;
// only the members the app calls.
package org.webrtc;

public class VideoSource {
    VideoSource() {
    }

    public void stop() {
    }

    public void restart() {
    }

    public void dispose() {
    }
}
