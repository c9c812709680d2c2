// Stand-in for the WebRTC library (org.webrtc): a PeerConnection without media or network; only the
// members the app calls. createOffer/createAnswer give a small SDP text describing the local streams,
// tracks and data channels; set*Description store the description and call the observer back; a remote
// description that names streams (a=msid lines) reports them through onAddStream; once both descriptions
// are set the connection reports CONNECTED and its data channels open. addIceCandidate only stores.
// Callbacks run synchronously on the caller's thread; no local ICE candidates are gathered.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Only setRemoteDescription and setLocalDescription drive the observer here, through onAddStream
 * and onIceConnectionChange; every other observer callback is never called, unlike WebRTC, which
 * reports signaling-state changes through onSignalingChange and asks for renegotiation through
 * onRenegotiationNeeded after addStream or createDataChannel.
 */
public class PeerConnection {
    /**
     * SignalingState and IceGatheringState have no constants in this stub, whereas WebRTC defines
     * states such as STABLE or NEW, so no value of these types can be named.
     */
    public enum SignalingState {
    }

    public enum IceConnectionState {
        CONNECTED, DISCONNECTED
    }

    public enum IceGatheringState {
    }

    public enum TcpCandidatePolicy {
        DISABLED
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        REQUIRE
    }

    public enum KeyType {
        ECDSA
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final String sessionId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()));
    private int sdpVersion;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final List<DataChannel> dataChannels = new ArrayList<DataChannel>();
    private final List<String> remoteStreamLabels = new ArrayList<String>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        dataChannels.add(channel);
        if (connected) {
            channel.setState(DataChannel.State.OPEN);
        }
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe("offer")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("createAnswer: no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe("answer")));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        connectIfNegotiated();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        addRemoteStreams(sdp.description);
        connectIfNegotiated();
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteCandidates.add(candidate);
    }

    public void dispose() {
        connected = false;
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.CLOSED);
        }
    }

    private String describe(String kind) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 no-media\r\n");
        sdp.append("s=").append(kind).append("\r\n");
        sdp.append("t=0 0\r\n");
        for (MediaStream stream : localStreams) {
            sdp.append("a=msid:").append(stream.label()).append("\r\n");
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("a=track:audio ").append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("a=track:video ").append(track.id()).append("\r\n");
            }
        }
        for (DataChannel channel : dataChannels) {
            sdp.append("a=datachannel:").append(channel.label()).append("\r\n");
        }
        return sdp.toString();
    }

    private void addRemoteStreams(String description) {
        MediaStream stream = null;
        List<MediaStream> added = new ArrayList<MediaStream>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("a=msid:")) {
                String label = line.substring("a=msid:".length()).trim();
                stream = null;
                if (!remoteStreamLabels.contains(label)) {
                    remoteStreamLabels.add(label);
                    stream = new MediaStream(label);
                    added.add(stream);
                }
            } else if (stream != null && line.startsWith("a=track:audio ")) {
                stream.addTrack(new AudioTrack(line.substring("a=track:audio ".length()).trim()));
            } else if (stream != null && line.startsWith("a=track:video ")) {
                stream.addTrack(new VideoTrack(line.substring("a=track:video ".length()).trim()));
            }
        }
        for (MediaStream remote : added) {
            observer.onAddStream(remote);
        }
    }

    private void connectIfNegotiated() {
        if (connected || localDescription == null || remoteDescription == null) {
            return;
        }
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        for (DataChannel channel : dataChannels) {
            channel.setState(DataChannel.State.OPEN);
        }
    }
}
