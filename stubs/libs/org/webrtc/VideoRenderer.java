// Stand-in for the WebRTC library (org.webrtc): no frames are drawn; only the members the app calls
// (the app only holds a VideoRenderer.Callbacks).
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }
}
