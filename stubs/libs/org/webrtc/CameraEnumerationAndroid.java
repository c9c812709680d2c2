// Stand-in for the WebRTC library (org.webrtc): reports one front camera that gives no frames;
// only the members the app calls.
package org.webrtc;

public class CameraEnumerationAndroid {
    private static final String FRONT_CAMERA = "Camera 0, Facing front, Orientation 0";

    public static int getDeviceCount() {
        return 1;
    }

    public static String getDeviceName(int index) {
        return index == 0 ? FRONT_CAMERA : null;
    }

    public static String getNameOfFrontFacingDevice() {
        return FRONT_CAMERA;
    }
}
