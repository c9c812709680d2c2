/*
 * Keeps one Socket.IO connection to the room signalling server, joins a named room on each
 * connect, and routes every incoming "message" event by its type field to a SocketTreeListener
 * callback. Peers are tracked in maps keyed by sender id: clientTree records which senders have
 * been seen, inforClients holds their profile and presenter/view flags, and mRoomStreams holds the
 * share-screen room each sender announced. Joining seeds clientTree from the server's client list
 * and then broadcasts this user's details as connectPeer. A peer that sees an unknown sender
 * replies directly with its own connectPeer, so each side learns the other once. Outgoing
 * signalling goes through the sendMessage overloads, and share-screen streams use a second
 * connection owned by a SocKetJoinRoomStream created on demand.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SocketTreeListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjClientTree;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjInforUser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjMetadata;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SocKetJoinRoomStream;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.WebRtcClient;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketRoom {
    private String LOG_TAG = SocketRoom.class.getSimpleName();
    /**
     * Built in the constructor by joining the host and port_socket_tree string resources with no
     * separator between them.
     */
    private String SERVER_LINK = "";
    /**
     * Created once in getSocket; every emit in this class goes through it, so sending methods rely
     * on the constructor having built it.
     */
    private Socket client;
    /**
     * Second connection for share-screen streams, taken from joinRoomStream; null until
     * createNewConToRoomStream runs.
     */
    private Socket clientStream;
    /**
     * Becomes true once the local user broadcasts readyForView; while true, each newly seen sender
     * also gets a directed readyForView.
     */
    private boolean readyView = false;
    /**
     * Tree id advertised in connectPeer payloads; stays empty until sendMessage is called with
     * readyForView, which copies myID into it.
     */
    private String treemyID = "";
    /**
     * Passed through unchanged as the maxClient field of the broadcast connectPeer.
     */
    private String maxClient;
    /**
     * Chooses the join role: true sends "m", false sends "p".
     */
    private boolean defaultRole;

    /**
     * Returns the list itself, which joinRoon clears and refills on every successful join ack.
     */
    public List<ObjClientTree> getListClientTree() {
        return objClients;
    }

    /**
     * Clients reported by the join ack, one per key of its clients object, each with the role
     * given for that key.
     */
    private List<ObjClientTree> objClients = new ArrayList<>();
    /**
     * Profile of each peer keyed by its sender id, filled from connectPeer. Lookups return null
     * for senders that have not sent one, and that null is passed on to listener callbacks as is.
     */
    private HashMap<String, ObjInforClient> inforClients = new HashMap<>();
    /**
     * Every sender id seen so far, from the join ack or from any message; membership decides
     * whether a connectPeer reply is sent.
     */
    private HashMap<String, ObjClientTree> clientTree = new HashMap<>();
    private SocketTreeListener mSocketListener;
    private Activity mActivity;
    private String roomName = "";
    private String roomCode;
    private String myID;
    private String myRole;
    private String userName;
    private String strb64Avata;

    private SocKetJoinRoomStream.joiRoomStreamListener roomStreamListener;
    private SocKetJoinRoomStream joinRoomStream;
    /**
     * Address handed to SocKetJoinRoomStream when the share-screen connection is created.
     */
    private String mSocketStreamAdd;
    /**
     * Maps a sender id to the room name from its latest screenSharingOn; the entry is removed on
     * screenSharingOff.
     */
    private HashMap<String, String> mRoomStreams = new HashMap<>();

    /**
     * Opens the connection during construction, so the EVENT_CONNECT handler and its join can fire
     * once the socket connects. The fields that handler reads (roomName, defaultRole, userName,
     * avatar, maxClient) are assigned before getSocket is called; the stream address and listener
     * are set afterwards, as only createNewConToRoomStream uses them.
     */
    public SocketRoom(String maxClient, boolean defaultRole, String roomName, SocketTreeListener socketListener, String userName, String strb64Avata, Activity mActivity, String mSocketStreamAdd, SocKetJoinRoomStream.joiRoomStreamListener roomStreamListener) {
        this.mSocketListener = socketListener;
        this.mActivity = mActivity;
        this.roomName = roomName;
        this.userName = userName;
        this.strb64Avata = strb64Avata;
        this.defaultRole = defaultRole;
        this.maxClient = maxClient;
        SERVER_LINK = mActivity.getResources().getString(R.string.host) + mActivity.getResources().getString(R.string.port_socket_tree);
        getSocket(SERVER_LINK);
        this.roomName = roomName;
        this.mSocketStreamAdd = mSocketStreamAdd;
        this.roomStreamListener = roomStreamListener;
    }

    /**
     * Builds the socket and registers its handlers only the first time, then connects it if it is
     * not connected and returns it. Later calls skip registration, so handlers are not added
     * twice. forceNew gives this socket its own manager instead of sharing one with other
     * IO.socket calls to the same address. reconnection lets the library retry after a drop, and
     * each retry fires the reconnect events handled below.
     */
    public Socket getSocket(String link) {
        if (client == null) {
            try {
                SSLContext mySSLContext = SSLContext.getInstance("TLS");
                // null trust managers: the platform's default certificate validation is used
                mySSLContext.init(null, null, new java.security.SecureRandom());
                // Also installs the context as the library-wide default, which affects other
                // IO.socket calls in the process that do not pass their own.
                IO.setDefaultSSLContext(mySSLContext);
                IO.Options opts = new IO.Options();
                opts.forceNew = true;
                opts.reconnection = true;
                opts.secure = true;
                opts.sslContext = mySSLContext;
                client = IO.socket(link, opts);

                // EVENT_CONNECT fires on the first connect and again after each successful
                // reconnection, so the room is re-joined every time the link comes back.
                client.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_CONNECT");
                        mSocketListener.onConnect();
                        joinRoon();
                    }

                }).on("message", onMessage)
                        .on("stunservers", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                Log.d(LOG_TAG, "EVENT_stunservers");
                                // Expects a JSON array as the first argument.
                                JSONArray json = (JSONArray) args[0];
                                try {
                                    // Each of url, username and credential is optional and
                                    // defaults to an empty string, so an entry with only url is
                                    // added with empty credentials. A JSONException on any entry
                                    // ends the loop and skips the remaining entries.
                                    if (json.length() > 0) {
                                        for (int i = 0; i < json.length(); i++) {
                                            String username = "", password = "";
                                            String host = "";

                                            JSONObject jObject = json.getJSONObject(i);
                                            if (jObject.has("url")) {
                                                host = jObject.getString("url");
                                            }
                                            if (jObject.has("username")) {
                                                username = jObject.getString("username");
                                            }
                                            if (jObject.has("credential")) {
                                                password = jObject.getString("credential");
                                            }
                                            Log.d("Json ", username + " " + host);
                                            mSocketListener.onAddIceServer(host, username, password);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).on("turnservers", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_turnservers");
                        JSONArray json = (JSONArray) args[0];
                        if (json != null) {
                            try {
                                if (json.length() > 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        String host = "";
                                        String username = "", password = "";

                                        JSONObject jObject = json.getJSONObject(i);
                                        // A TURN entry is forwarded only when it has urls,
                                        // username and credential, and only the first element of
                                        // urls is used. For example, two urls give one server with
                                        // the first as host, and an empty urls array gives host
                                        // "".
                                        if (jObject.has("urls") && jObject.has("username") && jObject.has("credential")) {
                                            username = jObject.getString("username");
                                            password = jObject.getString("credential");
                                            JSONArray urls = jObject.getJSONArray("urls");
                                            if (urls != null && urls.length() > 0) {
                                                host = urls.getString(0);
                                            }
                                            Log.d("Json ", username + " " + host);
                                            mSocketListener.onAddIceServer(host, username, password);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).on("full", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // The same onRoomFull callback is also reached from the join ack in
                        // joinRoon.
                        mSocketListener.onRoomFull();
                    }
                }).on("remove", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "onUserRemove");
                        Log.d(LOG_TAG, args.toString());
                        // When the payload lacks id, onUserRemove receives an empty string.
                        JSONObject json = (JSONObject) args[0];
                        String idUserRemove = "";
                        try {
                            if (json.has("id")) {
                                idUserRemove = json.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mSocketListener.onUserRemove(idUserRemove);
                    }
                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_DISCONNECT");
                        // A disconnect goes through the same onConnectError callback as a connect
                        // error and is told apart only by the string argument.
                        mSocketListener.onConnectError("EVENT_DISCONNECT");

                    }
                }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_CONNECT_ERROR");
                        mSocketListener.onConnectError("EVENT_CONNECT_ERROR");
                    }
                }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_CONNECT_TIMEOUT");
                        mSocketListener.onConnectTimeOut();
                    }
                }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT");
                        mSocketListener.onReconnect();
                    }
                }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_ERROR");
                        mSocketListener.onReconnectErorr();
                    }
                }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_FAILED");
                        mSocketListener.onReconnectFailed();
                    }
                }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_ATTEMPT");
                        mSocketListener.onReconnectAttempt();
                    }
                }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECTING");
                        mSocketListener.onReconnecting();
                    }
                });

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
        // Runs on every call, so calling getSocket on an existing but disconnected socket starts a
        // new connect.
        if (!client.connected()) {
            Log.d(LOG_TAG, "Connecting with Socket...");
            client.connect();
        } else {
            Log.d(LOG_TAG, "Socket Connected client");

        }
        return client;
    }

    /**
     * Checks the incoming type in a fixed order. Types checked before the handshake block mostly
     * forward to a listener method and return at once. wantToView, acceptViewCam, startView,
     * stopView and stopTree do not return, so they pass through the handshake block, as do every
     * type checked after it and any unknown type. Any JSONException ends the rest of the handling.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];
            // from and type default to empty strings, so a message without type matches no handler
            // but still reaches the handshake block.
            String from = "";
            String type = "";
            JSONObject payload;
            try {
                // Messages are dropped entirely while this static flag of VirtualClassActivity is
                // false.
                if (!VirtualClassActivity.isRunningMainVideoActivitys)
                    return;

                if (data.has("from")) {
                    from = data.getString("from");
                }
                if (data.has("type")) {
                    type = data.getString("type");
                }

                if (type.equals("text")) {
                    // Each forwarding branch catches every exception from its callback, so a
                    // failing listener only prints a stack trace and the message still counts as
                    // handled.
                    try {
                        String name = "";
                        // A sender with no stored connectPeer gets an empty name.
                        if (inforClients.get(from) != null)
                            name = inforClients.get(from).getUserName();
                        mSocketListener.onNewMessage((JSONObject) args[0], name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("startpoll")) {
                    try {
                        // startpoll and closepoll share one callback, told apart by the type
                        // string passed with the whole message.
                        mSocketListener.onNewPollListener(type, (JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("closepoll")) {
                    try {
                        mSocketListener.onNewPollListener(type, (JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("pdf_start")) {
                    try {
                        mSocketListener.onStartViewPDF((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("pdf_page")) {
                    try {
                        mSocketListener.onGotoPagePDF((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("pdf_stop")) {
                    try {
                        mSocketListener.onStopViewPDF();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("pdf_allow")) {
                    try {
                        mSocketListener.onAllowDownloadPDF((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("pdf_limit")) {
                    try {
                        mSocketListener.onLimitDownloadPDF((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("kickout")) {
                    try {
                        mSocketListener.onKickoutClass((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("toogleMic")) {
                    try {
                        mSocketListener.onToogleAudio((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("toogleCamera")) {
                    try {
                        mSocketListener.onToogleCamera((JSONObject) args[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (type.equals("wantToSpeak")) {
                    Log.d(LOG_TAG, "MESS_WANT_TO_SPEAK" + data);
                    if (data.has("payload")) {
                        payload = data.getJSONObject("payload");
                        if (payload.has("treeId")) {
                            String treeId = payload.getString("treeId");
                            // The listener gets the client stored under the payload's treeId, or
                            // null when no sender id matches it.
                            mSocketListener.onUserWantSpeak(inforClients.get(treeId));
                        }
                    }
                    return;
                }

                if (type.equals("wantToView")) {
                    // This branch and the four after it continue into the handshake block after
                    // their handler runs.
                    reciverRequestViewCam(data);
                }

                if (type.equals("acceptViewCam")) {
                    reciverAcceptViewCam(data);
                }

                if (type.equals("startView")) {
                    reciverStartView(data);
                }

                if (type.equals("stopView")) {
                    reciverStopView(data);
                }

                if (type.equals("stopTree")) {
                    reciverStopTree(data);
                }

                if (type.equals("cboardOn")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_ON" + data);
                    if (data.has("payload")) {
                        payload = data.getJSONObject("payload");
                        String mSize = "";
                        if (payload.has("size")) {
                            mSize = payload.getString("size");
                        }
                        // size defaults to an empty string when absent, and the whole payload is
                        // passed along with it.
                        mSocketListener.onOpenCBoard(inforClients.get(from), mSize, payload);
                    }
                    return;
                }

                if (type.equals("cboardOff")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_OFF" + data);
                    mSocketListener.onCloseCBoard(inforClients.get(from));
                    return;
                }

                if (type.equals("cboardDrawing")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_DRAW" + data);
                    // The first argument of onDrawCBoard encodes the action picked by these four
                    // branches: 1 draw, 2 undo, 3 redo, 4 clear.
                    mSocketListener.onDrawCBoard(1, inforClients.get(from), data);
                    return;
                }

                if (type.equals("cboardDrawingUndo")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_UNDO" + data);
                    mSocketListener.onDrawCBoard(2, inforClients.get(from), data);
                    return;
                }

                if (type.equals("cboardDrawingRedo")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_REDO" + data);
                    mSocketListener.onDrawCBoard(3, inforClients.get(from), data);
                    return;
                }

                if (type.equals("cboardDrawingClear")) {
                    Log.d(LOG_TAG, "MESS_CBOARD_CLEAR" + data);
                    mSocketListener.onDrawCBoard(4, inforClients.get(from), data);
                    return;
                }

                if (type.equals("acceptSpeak")) {
                    Log.d(LOG_TAG, "MESS_ACCEPT_SPEAK" + data);
                    if (data.has("payload")) {
                        payload = data.getJSONObject("payload");
                        if (payload.has("peerId")) {
                            String idUser = payload.getString("peerId");
                            // When the peer is this user, a fresh ObjInforClient named "Me" is
                            // passed and no stored flags change. Otherwise every stored client
                            // loses presenter status first, so at most one stored client is
                            // presenter. If the peer is unknown, all flags are still cleared but
                            // no callback is made.
                            if (idUser.equals(myID)) {
                                ObjInforClient ob = new ObjInforClient();
                                ob.setUserId(idUser);
                                ob.setUserName("Me");
                                mSocketListener.onAcceptSpeakOK(ob);
                            } else {
                                for (String key : inforClients.keySet()) {
                                    if (inforClients.get(key) != null)
                                        inforClients.get(key).setPresenter(false);
                                }

                                if (inforClients.get(idUser) != null) {
                                    inforClients.get(idUser).setPresenter(true);
                                    mSocketListener.onAcceptSpeakOK(inforClients.get(idUser));
                                }
                            }
                        }
                    }
                    return;
                }

                if (type.equals("stopSpeak")) {
                    Log.d(LOG_TAG, "MESS_STOP_SPEAK" + data);
                    if (data.has("payload")) {
                        payload = data.getJSONObject("payload");
                        if (payload.has("peerId")) {
                            String idUser = payload.getString("peerId");
                            // For another peer, both the presenter and readyForView flags are
                            // cleared. The callback is skipped when the peer is unknown.
                            if (idUser.equals(myID)) {
                                ObjInforClient ob = new ObjInforClient();
                                ob.setUserId(idUser);
                                ob.setUserName("Me");
                                mSocketListener.onStopSpeak(ob);
                            } else {
                                if (inforClients.get(idUser) != null) {
                                    inforClients.get(idUser).setPresenter(false);
                                    inforClients.get(idUser).setReadyForView(false);
                                    mSocketListener.onStopSpeak(inforClients.get(idUser));
                                }

                            }
                        }
                    }
                    return;
                }

                // On first contact with a sender, its id is recorded so this runs once per sender.
                // A directed connectPeer is then sent back with this user's name, avatar, tree id,
                // role and presenter flag as "1" or "0". Senders listed in the join ack are
                // already in clientTree, so a newcomer's broadcast gets one reply from each
                // existing peer, and those replies do not trigger replies in turn.
                ObjInforClient oFromUser = null;
                if (!clientTree.containsKey(from)) {
                    ObjClientTree otd = new ObjClientTree();
                    otd.setId(from);
                    clientTree.put(from, otd);
                    try {
                        JSONObject userNameTo = new JSONObject();
                        userNameTo.put("username", userName);
                        userNameTo.put("avatar", strb64Avata);
                        userNameTo.put("treeId", treemyID);
                        userNameTo.put("role", myRole);
                        if (isPresenter) {
                            userNameTo.put("isPresenter", "1");
                        } else {
                            userNameTo.put("isPresenter", "0");
                        }

                        JSONObject objInfor = new JSONObject();
                        objInfor.put("to", from);
                        objInfor.put("type", "connectPeer");
                        objInfor.put("payload", userNameTo);
                        client.emit("message", objInfor);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A newcomer missed the earlier readyForView broadcast, so it gets a direct
                    // copy here.
                    if (readyView) {
                        try {
                            JSONObject paHaveVideo = new JSONObject();
                            paHaveVideo.put("treeId", treemyID);
                            paHaveVideo.put("role", myRole);
                            sendMessage(from, "readyForView", paHaveVideo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // name, link and fileSize are required. fileSize is a decimal string trimmed
                // before parsing, so " 2048 " gives 2048. A non-numeric size raises
                // NumberFormatException, which the JSONException catch does not cover.
                if (type.equals("sendFile")) {
                    JSONObject js = (JSONObject) args[0];
                    JSONObject json = js.getJSONObject("payload");
                    ObjMetadata metadata = new ObjMetadata();
                    metadata.setFileName(json.getString("name"));
                    metadata.setLink(json.getString("link"));
                    metadata.setFileSize(Integer.parseInt(json.getString("fileSize").trim()));
                    oFromUser = inforClients.get(from);
                    // The user always carries the sender id, and carries its name only when a
                    // connectPeer has been stored for that sender.
                    ObjInforUser user = new ObjInforUser();
                    if (oFromUser != null)
                        user.setUserName(oFromUser.getUserName());
                    user.setUserId(from);
                    mSocketListener.onNewShareFile(metadata, user);
                    return;
                }
                // username, avatar and treeId are required; a missing one ends handling through
                // the outer catch before anything is stored. role and isPresenter are optional,
                // and a missing isPresenter is reported to the listener as "0". Any earlier entry
                // for the sender is replaced.
                if (type.equals("connectPeer")) {
                    ObjInforClient inforClient = new ObjInforClient();
                    ObjClientTree otd = new ObjClientTree();
                    JSONObject paHaveVideo = data.getJSONObject("payload");
                    String userName = paHaveVideo.getString("username");
                    String avatar = paHaveVideo.getString("avatar");
                    String role = "";
                    String mPresenter = "0";

                    if (paHaveVideo.has("role")) {
                        role = paHaveVideo.getString("role");
                        inforClient.setUserRole(role);
                        otd.setRole(role);
                    }

                    if (paHaveVideo.has("isPresenter")) {
                        mPresenter = paHaveVideo.getString("isPresenter");
                        if (mPresenter.equals("1"))
                            inforClient.setPresenter(true);
                        else inforClient.setPresenter(false);
                    }

                    String treeID = paHaveVideo.getString("treeId");
                    inforClient.setUserAvata(avatar);
                    inforClient.setTreeID(treeID);
                    inforClient.setUserId(from);
                    inforClient.setUserName(userName);
                    inforClients.put(from, inforClient);
                    mSocketListener.onNewCliect(inforClient, mPresenter, "connectPeer");
                    otd.setId(from);
                    clientTree.put(from, otd);
                }
                // Marks a known sender as ready and updates its tree id and role, both of which
                // are required. A sender without a stored connectPeer is not updated and gets no
                // callback.
                if (type.equals("readyForView")) {
                    if (inforClients.containsKey(from)) {
                        ObjInforClient inforClient = inforClients.get(from);
                        JSONObject paHaveVideo = data.getJSONObject("payload");
                        String role = paHaveVideo.getString("role");
                        String treeId = paHaveVideo.getString("treeId");
                        inforClient.setTreeID(treeId);
                        inforClient.setUserRole(role);
                        inforClient.setReadyForView(true);
                        inforClients.put(from, inforClient);
                        mSocketListener.onReadyForView(inforClient);
                    }

                    //Sharescreen
                    if (isShareScreen) {
                        // While this user is sharing, a peer that becomes ready is told directly
                        // which room to join, using myID as the room name and the last roomType
                        // sent, and a broadcast intent tells the app about the new viewer. Because
                        // the type is screenSharingOn, sending it keeps isShareScreen true.
                        JSONObject paShareScreen = new JSONObject();
                        paShareScreen.put("room", myID);
                        sendMessageShareScreenTo(from, "screenSharingOn", paShareScreen, mRoomType);
                        Intent intentShareScreen = new Intent(Constant.INTENT_FINTER_NEW_CLIENT_SCREEN);
                        mActivity.sendBroadcast(intentShareScreen);
                    }
                }

                // The room is stored per sender and roomType defaults to an empty string. A
                // missing from, payload or room ends this branch without a callback, and the
                // message still counts as handled.
                if (type.equals("screenSharingOn")) {
                    try {
                        String idShareScreen = data.getString("from");
                        String nameRoomShFileScreen = data.getJSONObject("payload").getString("room");
                        String roomType = "";
                        if (data.has("roomType"))
                            roomType = data.getString("roomType");
                        mRoomStreams.put(idShareScreen, nameRoomShFileScreen);
                        mSocketListener.onNewClientShareScreen(inforClients.get(from), nameRoomShFileScreen, idShareScreen, roomType);
                    } catch (JSONException e) {
                    }
                    return;
                }

                if (type.equals("screenSharingOff")) {
                    try {
                        String idShareScreen = data.getString("from");
                        String nameRoomShFileScreen = data.getJSONObject("payload").getString("room");
                        // The mapping is removed before the callback runs, so the listener already
                        // sees mRoomStreams without this sender.
                        mRoomStreams.remove(idShareScreen);
                        String roomType = "";
                        if (data.has("roomType"))
                            roomType = data.getString("roomType");
                        mSocketListener.onCancelClientShareScreen(inforClients.get(from), nameRoomShFileScreen, idShareScreen, roomType);
                    } catch (JSONException e) {
                    }
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public Socket getClient() {
        return client;
    }

    /**
     * Emits join with the room name and role, then handles the ack. The ack's second argument is
     * either the string "full" or an object whose clients field maps client ids to roles. The
     * third and fourth arguments are this client's id and role. An ack with too few arguments is
     * treated as a full room.
     */
    private void joinRoon() {
        String role = defaultRole ? "m" : "p";
        client.emit("join", roomName, role, new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(LOG_TAG, args.toString());
                try {
                    // The "full" case returns before onJoin and before the connectPeer broadcast.
                    if (args[1].equals("full")) {
                        mSocketListener.onRoomFull();
                        return;
                    }
                    // myID must be set before acceptSpeak and stopSpeak messages can be recognised
                    // as addressed to this user.
                    myID = (String) args[2];
                    myRole = (String) args[3];

                    JSONObject clienObj = (JSONObject) args[1];
                    if (clienObj.has("clients")) {
                        try {
                            JSONObject jObjectclients = clienObj.getJSONObject("clients");
                            Iterator<String> iterator = jObjectclients.keys();
                            // The list is rebuilt on each join, while clientTree keeps older
                            // entries and only has these ids overwritten.
                            objClients.clear();
                            while (iterator.hasNext()) {
                                String idClient = iterator.next();
                                ObjClientTree otd = new ObjClientTree();
                                otd.setId(idClient);
                                String role = jObjectclients.getString(idClient);
                                otd.setRole(role);
                                objClients.add(otd);
                                clientTree.put(otd.getId(), otd);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    mSocketListener.onRoomFull();
                }

                // onJoin needs a non-empty id; without one the room is reported full.
                if (myID != null && myID.length() > 0)
                    mSocketListener.onJoin(myID, myRole);
                else {
                    mSocketListener.onRoomFull();
                }
                // Runs for every ack except the "full" string, announcing this user to the peers
                // already in the room.
                sendMessageInforUser();
            }
        });
    }

    /**
     * Broadcasts this user's profile with no to field, adding maxClient and the room name as code.
     * Peers store it as a connectPeer and answer directly. treeId is empty here unless
     * readyForView was already sent.
     */
    private void sendMessageInforUser() {
        try {
            JSONObject userNameTo = new JSONObject();
            userNameTo.put("username", userName);
            userNameTo.put("avatar", strb64Avata);
            userNameTo.put("treeId", treemyID);
            userNameTo.put("role", myRole);
            userNameTo.put("maxClient", maxClient);
            userNameTo.put("code", roomName);
            JSONObject objInfor = new JSONObject();
            objInfor.put("type", "connectPeer");
            objInfor.put("payload", userNameTo);
            client.emit("message", objInfor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast form. Sending readyForView marks this client ready, so later newcomers get a
     * directed copy, and sets treemyID to myID for every later connectPeer.
     */
    public void sendMessage(String type, JSONObject payload) {
        if (type.equals("readyForView")) {
            readyView = true;
            treemyID = myID;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("payload", payload);
            client.emit("message", message);
            Log.d("LOG_SEND_SOCKET", "TYPE=" + type + ", MESSAGE=" + message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Directed form, where to is the receiving peer's sender id; offer and answer are tagged with
     * roomType video.
     */
    public void sendMessage(String idReceiver, String type, JSONObject payload) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("to", idReceiver);
        message.put("type", type);
        message.put("payload", payload);
        if (type.equals("offer") || type.equals("answer")) {
            message.put("roomType", "video");
        }
        client.emit("message", message);
    }

    /**
     * Same as the JSONObject overload, but carries an array payload.
     */
    public void sendMessage(String idReceiver, String type, JSONArray payload) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("to", idReceiver);
        message.put("type", type);
        message.put("payload", payload);
        if (type.equals("offer") || type.equals("answer")) {
            message.put("roomType", "video");
        }
        client.emit("message", message);
    }

    /**
     * Resolves the requester by the payload's treeId when present, otherwise by the message
     * sender. A message without payload gets no callback, and an unmatched id passes null to the
     * listener.
     */
    private void reciverRequestViewCam(JSONObject data) {
        try {
            Log.d(LOG_TAG, "MESS_WANT_TO_VIEWCAM" + data);
            if (data.has("payload")) {
                JSONObject payload = data.getJSONObject("payload");
                if (payload.has("treeId")) {
                    String treeId = payload.getString("treeId");
                    mSocketListener.onUserWantViewCam(inforClients.get(treeId));
                } else {
                    if (data.has("from")) {
                        String idFrom = data.getString("from");
                        mSocketListener.onUserWantViewCam(inforClients.get(idFrom));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as reciverRequestViewCam, forwarded to onAcceptViewCam.
     */
    private void reciverAcceptViewCam(JSONObject data) {
        try {
            Log.d(LOG_TAG, "MESS_ACCEPT_VIEWCAM" + data);
            if (data.has("payload")) {
                JSONObject payload = data.getJSONObject("payload");
                if (payload.has("treeId")) {
                    String treeId = payload.getString("treeId");
                    mSocketListener.onAcceptViewCam(inforClients.get(treeId));
                } else {
                    if (data.has("from")) {
                        String idFrom = data.getString("from");
                        mSocketListener.onAcceptViewCam(inforClients.get(idFrom));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as reciverRequestViewCam, forwarded to onStartView.
     */
    private void reciverStartView(JSONObject data) {
        try {
            Log.d(LOG_TAG, "MESS_START_VIEW" + data);
            if (data.has("payload")) {
                JSONObject payload = data.getJSONObject("payload");
                if (payload.has("treeId")) {
                    String treeId = payload.getString("treeId");
                    mSocketListener.onStartView(inforClients.get(treeId));
                } else {
                    if (data.has("from")) {
                        String idFrom = data.getString("from");
                        mSocketListener.onStartView(inforClients.get(idFrom));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as reciverRequestViewCam, forwarded to onStopView.
     */
    private void reciverStopView(JSONObject data) {
        try {
            Log.d(LOG_TAG, "MESS_STOP_VIEW" + data);
            if (data.has("payload")) {
                JSONObject payload = data.getJSONObject("payload");
                if (payload.has("treeId")) {
                    String treeId = payload.getString("treeId");
                    mSocketListener.onStopView(inforClients.get(treeId));
                } else {
                    if (data.has("from")) {
                        String idFrom = data.getString("from");
                        mSocketListener.onStopView(inforClients.get(idFrom));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as reciverRequestViewCam, forwarded to onStopTree.
     */
    private void reciverStopTree(JSONObject data) {
        try {
            Log.d(LOG_TAG, "MESS_STOP_TREE" + data);
            if (data.has("payload")) {
                JSONObject payload = data.getJSONObject("payload");
                if (payload.has("treeId")) {
                    String treeId = payload.getString("treeId");
                    mSocketListener.onStopTree(inforClients.get(treeId));
                } else {
                    if (data.has("from")) {
                        String idFrom = data.getString("from");
                        mSocketListener.onStopTree(inforClients.get(idFrom));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while this user shares a screen; read by the readyForView handler to invite new
     * viewers.
     */
    private boolean isShareScreen = false;

    /**
     * roomType of the last share-screen message sent, reused when inviting a new viewer.
     */
    private String mRoomType = "";

    /**
     * Broadcasts a share-screen message. Any type other than screenSharingOff sets isShareScreen,
     * so sending screenSharingOn and then offer keeps it true, and only screenSharingOff clears
     * it. For offer and answer, the roomType argument is overwritten with video.
     */
    public void sendMessageShareScreen(String type, JSONObject data, String roomType) throws JSONException {
        mRoomType = roomType;
        if (type.equals("screenSharingOff")) {
            isShareScreen = false;
        } else isShareScreen = true;
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("roomType", roomType);
        message.put("payload", data);
        if (type.equals("offer") || type.equals("answer")) {
            message.put("roomType", "video");
        }
        client.emit("message", message);
    }

    /**
     * Directed variant that follows the same flag and roomType rules.
     */
    public void sendMessageShareScreenTo(String toId, String type, JSONObject data, String roomType) throws JSONException {
        mRoomType = roomType;
        if (type.equals("screenSharingOff")) {
            isShareScreen = false;
        } else isShareScreen = true;
        JSONObject message = new JSONObject();
        message.put("to", toId);
        message.put("type", type);
        message.put("roomType", roomType);
        message.put("payload", data);
        if (type.equals("offer") || type.equals("answer")) {
            message.put("roomType", "video");
        }
        client.emit("message", message);
    }

    /**
     * Closes the main socket, then the stream socket and its owner when they exist. Any exception
     * is shown as a short toast instead of being thrown.
     */
    public void disconnect() {
        try {
            client.disconnect();
            if (clientStream != null && clientStream.connected())
                clientStream.disconnect();

            if (joinRoomStream != null)
                joinRoomStream.disConnect();
        } catch (Exception e) {
            Toast.makeText(mActivity, "Lỗi ngắt kết nối!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Points joinRoomStream and clientStream at a new stream connection for the given room.
     */
    public void createNewConToRoomStream(String idRoomStream) {
        joinRoomStream = new SocKetJoinRoomStream(idRoomStream, mSocketStreamAdd, mActivity, roomStreamListener);
        clientStream = joinRoomStream.getSocket();
    }

    /**
     * Switches the existing stream connection to the new room, or creates the connection on the
     * first call.
     */
    public void changeRoomShareScreen(String idRoomStream) {
        if (clientStream != null) {
            joinRoomStream.changeRoon(idRoomStream);
        } else createNewConToRoomStream(idRoomStream);
    }

    /**
     * Local presenter flag, sent as "1" or "0" in directed connectPeer replies and changed only
     * through setIsPresenter.
     */
    private boolean isPresenter = false;

    public boolean isPresenter() {
        return isPresenter;
    }

    public void setIsPresenter(boolean isPresenter) {
        this.isPresenter = isPresenter;
    }

    /**
     * Makes userId the only stored presenter by clearing every flag first. An unknown id leaves no
     * stored client as presenter.
     */
    public void setUserIsPresenter(String userId) {
        for (String key : inforClients.keySet()) {
            if (inforClients.get(key) != null)
                inforClients.get(key).setPresenter(false);
        }
        if (inforClients.get(userId) != null)
            inforClients.get(userId).setPresenter(true);
    }

    /**
     * Does nothing for an id with no stored connectPeer.
     */
    public void setUserIsReadyForView(String userId, boolean readieView) {
        if (inforClients.get(userId) != null)
            inforClients.get(userId).setReadyForView(readieView);
    }


    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return false;
        }
    }
}
