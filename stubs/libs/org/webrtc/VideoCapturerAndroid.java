// Stand-in for the WebRTC library (org.webrtc): a camera capturer that opens no camera; only the members
// the app calls.
package org.webrtc;

public class VideoCapturerAndroid {
    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
    }

    private final String deviceName;
    private boolean front = true;

    private VideoCapturerAndroid(String deviceName) {
        this.deviceName = deviceName;
    }

    public static VideoCapturerAndroid create(String deviceName) {
        if (deviceName == null) {
            return null;
        }
        return new VideoCapturerAndroid(deviceName);
    }

    public void switchCamera(CameraSwitchHandler handler) {
        front = !front;
        if (handler != null) {
            handler.onCameraSwitchDone(front);
        }
    }
}
