/*
 * Carries the local camera's video settings as public final fields. They are set once in the
 * constructor and cannot change afterwards.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

/**
 * Video settings of the local camera stream, read as public fields.
 */
public class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final boolean videoCodecHwAcceleration;

    /**
     * Arguments follow the field order. Width, height and fps are adjacent ints, so they are easy
     * to swap without an error.
     */
    public PeerConnectionParameters(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps,
                                    boolean videoCodecHwAcceleration) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }
}
