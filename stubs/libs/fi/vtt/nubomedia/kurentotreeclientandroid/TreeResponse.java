// Stand-in for the NUBOMEDIA Kurento tree client: the answer to one tree request, given to
// TreeListener.onTreeResponse. getSinkId is set for addTreeSink, getSdpAnswer for setTreeSource and
// addTreeSink; otherwise they are null.
package fi.vtt.nubomedia.kurentotreeclientandroid;

public class TreeResponse {
    private final String method;
    private final String treeId;
    private final String sinkId;
    private final String sdpAnswer;

    TreeResponse(String method, String treeId, String sinkId, String sdpAnswer) {
        this.method = method;
        this.treeId = treeId;
        this.sinkId = sinkId;
        this.sdpAnswer = sdpAnswer;
    }

    public String getMethod() {
        return method;
    }

    public String getTreeId() {
        return treeId;
    }

    public String getSinkId() {
        return sinkId;
    }

    public String getSdpAnswer() {
        return sdpAnswer;
    }
}
