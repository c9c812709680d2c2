// Stand-in for the NUBOMEDIA Kurento tree client (TreeListener): the callbacks of KurentoTreeAPI, all run on
// its LooperExecutor thread. The existing app code calls none of them (their user, the virtual-class screen,
// is missing): they are shaped after the tree requests of the KurentoTreeAPI stand-in.
package fi.vtt.nubomedia.kurentotreeclientandroid;

public interface TreeListener {
    void onTreeConnected();

    void onTreeDisconnected();

    void onTreeResponse(TreeResponse response);

    void onTreeError(String method, String treeId, String message);
}
