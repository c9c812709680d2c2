// Stand-in for the WebRTC library (org.webrtc): no microphone is opened; only the members the app calls.
package org.webrtc;

public class AudioSource {
}
