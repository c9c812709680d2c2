/*
 * Callbacks for a socket session in a tree-based virtual class. They cover connection and
 * reconnection states, the shared board, PDF viewing, screen sharing, camera and speak requests,
 * and clients joining, leaving or being kicked out. They also cover messages, file shares, polls
 * and ICE server settings. Most events carry an ObjInforClient for the client involved, and
 * several pass the raw JSONObject payload, leaving field extraction to the implementer.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjInforUser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjMetadata;

import org.json.JSONObject;

public interface SocketTreeListener {
    /**
     * Connection lifecycle callbacks; only onConnectError carries a reason, and the others take no
     * arguments.
     */
    public void onConnect();

    public void onConnectError(String error);

    public void onReconnect();

    public void onReconnectAttempt();

    public void onReconnectErorr();

    public void onReconnectFailed();

    public void onReconnecting();

    public void onConnectTimeOut();

    /**
     * Board events: drawing carries an int action code with the raw JSON payload, and opening adds
     * a message string.
     */
    public void onDrawCBoard(int action, ObjInforClient objInforClient, JSONObject jsonObject);

    public void onOpenCBoard(ObjInforClient objInforClient, String msg, JSONObject object);

    public void onCloseCBoard(ObjInforClient objInforClient);

    public void onKickoutClass(JSONObject jsonObject);

    public void onAcceptViewCam(ObjInforClient objInforClient);

    /**
     * PDF viewing events; all except onStopViewPDF pass the raw JSON payload.
     */
    public void onGotoPagePDF(JSONObject jsonObject);

    public void onStartViewPDF(JSONObject jsonObject);

    public void onStopViewPDF();

    public void onLimitDownloadPDF(JSONObject jsonObject);

    public void onAllowDownloadPDF(JSONObject jsonObject);

    /**
     * Starting and cancelling a screen share use the same signature: the client plus toongle, role
     * and media strings.
     */
    public void onCancelClientShareScreen(ObjInforClient objInforClient, String toongle, String role, String media);

    public void onNewClientShareScreen(ObjInforClient objInforClient, String toongle, String role, String media);

    public void onReadyForView(ObjInforClient objInforClient);

    public void onStartView(ObjInforClient objInforClient);

    public void onStopView(ObjInforClient objInforClient);

    public void onUserWantViewCam(ObjInforClient objInforClient);

    public void onUserWantSpeak(ObjInforClient objInforClient);

    /**
     * Gives the new client's info along with separate name_id and client_id strings.
     */
    public void onNewCliect(ObjInforClient objInforClient, String name_id, String client_id);

    public void onJoin(String idRoom, String idTree);

    public void onAcceptSpeakOK(ObjInforClient objInforClient);

    public void onStopSpeak(ObjInforClient objInforClient);

    public void onStopTree(ObjInforClient objInforClient);

    public void onRoomFull();

    /**
     * The room id comes with the message payload, as it does in onNewPollListener.
     */
    public void onNewMessage(JSONObject jsonObject, String idRoom);

    public void onNewShareFile(ObjMetadata objMetadata, ObjInforUser objInforUser);

    public void onUserRemove(String idClient);

    public void onNewPollListener(String idRoom,JSONObject jsonObject);

    public void onToogleCamera(JSONObject jsonObject);

    public void onToogleAudio(JSONObject jsonObject);

    /**
     * Supplies a STUN/TURN address with the relay user name and credential.
     */
    public void onAddIceServer(String stunTurn, String userRelay, String credentialRelay);
}
