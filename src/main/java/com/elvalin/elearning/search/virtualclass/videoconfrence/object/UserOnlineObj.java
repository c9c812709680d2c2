package com.elvalin.elearning.search.virtualclass.videoconfrence.object;

import org.webrtc.VideoRenderer;

/**
 * A user in the online list: avatar (Base64, may carry a JPEG data-URI prefix), nick name, the
 * renderer of the user's camera (null when no camera is shown) and the screen-sharing flag.
 */
public class UserOnlineObj {
    private String avatar = "";
    private String nickName = "";
    private VideoRenderer.Callbacks remoteRender;
    private boolean shareScreen = false;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public VideoRenderer.Callbacks getRemoteRender() {
        return remoteRender;
    }

    public void setRemoteRender(VideoRenderer.Callbacks remoteRender) {
        this.remoteRender = remoteRender;
    }

    public boolean isShareScreen() {
        return shareScreen;
    }

    public void setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
    }
}
