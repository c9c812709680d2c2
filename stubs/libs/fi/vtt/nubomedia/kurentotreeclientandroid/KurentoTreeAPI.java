// Stand-in for the NUBOMEDIA Kurento tree client (KurentoTreeAPI): no network and no media server. The
// "web socket" is only a connected flag; each tree request is answered the way the media server would,
// with generated ids and a small answer SDP text, through the TreeListener on the LooperExecutor thread.
// Requests made while not connected get onTreeError. The certificate calls are accepted and unused.
// Members called by the existing app code: the constructor, addTrustedCertificate,
// useSelfSignedCertificate, isWebSocketConnected, connectWebSocket; the tree requests and
// disconnectWebSocket are for the virtual-class screen (missing from the existing code).
package fi.vtt.nubomedia.kurentotreeclientandroid;

import org.webrtc.IceCandidate;

import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor;

public class KurentoTreeAPI {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final LooperExecutor executor;
    private final String uri;
    private final TreeListener listener;
    private volatile boolean connected;

    public KurentoTreeAPI(LooperExecutor executor, String uri, TreeListener listener) {
        this.executor = executor;
        this.uri = uri;
        this.listener = listener;
    }

    public void addTrustedCertificate(String alias, Certificate certificate) {
    }

    public void useSelfSignedCertificate(boolean use) {
    }

    public boolean isWebSocketConnected() {
        return connected;
    }

    public void connectWebSocket() {
        connected = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onTreeConnected();
            }
        });
    }

    public void disconnectWebSocket() {
        connected = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onTreeDisconnected();
            }
        });
    }

    /** treeId null: the server chooses the id. */
    public void createTree(String treeId) {
        respond("createTree", treeId != null ? treeId : "tree-" + NEXT_ID.getAndIncrement(), null, null);
    }

    public void releaseTree(String treeId) {
        respond("releaseTree", treeId, null, null);
    }

    /** The presenter's offer; the answer takes its media and sends none back. */
    public void setTreeSource(String treeId, String offerSdp) {
        respond("setTreeSource", treeId, null, answer(treeId, false));
    }

    /** A viewer's offer; the answer carries the tree's stream, labelled with the tree id. */
    public void addTreeSink(String treeId, String offerSdp) {
        respond("addTreeSink", treeId, "sink-" + NEXT_ID.getAndIncrement(), answer(treeId, true));
    }

    public void removeTreeSink(String treeId, String sinkId) {
        respond("removeTreeSink", treeId, sinkId, null);
    }

    /** sinkId null: a candidate of the tree source. */
    public void addIceCandidate(String treeId, String sinkId, IceCandidate candidate) {
        respond("addIceCandidate", treeId, sinkId, null);
    }

    private String answer(String treeId, boolean withStream) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(NEXT_ID.getAndIncrement()).append(" 1 IN IP4 no-media\r\n");
        sdp.append("s=answer\r\n");
        sdp.append("t=0 0\r\n");
        if (withStream) {
            sdp.append("a=msid:").append(treeId).append("\r\n");
            sdp.append("a=track:audio ").append(treeId).append("a0\r\n");
            sdp.append("a=track:video ").append(treeId).append("v0\r\n");
        }
        return sdp.toString();
    }

    private void respond(final String method, final String treeId, final String sinkId, final String sdpAnswer) {
        final boolean wasConnected = connected;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (wasConnected) {
                    listener.onTreeResponse(new TreeResponse(method, treeId, sinkId, sdpAnswer));
                } else {
                    listener.onTreeError(method, treeId, "WebSocket is not connected");
                }
            }
        });
    }
}
