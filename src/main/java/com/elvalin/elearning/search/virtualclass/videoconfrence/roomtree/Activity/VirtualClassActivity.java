/*
 * Runs one participant's side of a live class. SocketRoom callbacks drive room membership, chat,
 * polls, floor control, the whiteboard and the slideshow. KurentoTreeAPI callbacks carry the
 * WebRTC offer and answer exchange for publishing this client's camera tree and watching other
 * trees. Publishing needs both onJoin, which supplies myID, and onTreeConnected, in either order:
 * startTreeSource checks both conditions and is reached from each callback. View requests made
 * before the tree server connects wait in pendingSinks and are replayed in onTreeConnected. The
 * tree bookkeeping (myTreeId and the sink maps) is guarded by synchronized methods or blocks,
 * iceServers by its own lock, and every screen change made from a callback is posted with
 * runOnUiThread.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Path;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.library.customview.ViewPDFOnlineActivity;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.MessageAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.UserOnlineAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.AlertListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.ChooseUserListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.CreatePollListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.DownloadFileListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.SetPollListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.ShareScreenListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.object.Message;
import com.elvalin.elearning.search.virtualclass.videoconfrence.object.UserOnlineObj;
import com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils.AlertPopup;
import com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils.CreatePollPopup;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters.ClientAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Instances.Instance;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ChooseClientListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ReciveInforDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SendInforDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SocketTreeListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.ParserJson.JsonParser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.SocketRoom;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar.BoardActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar.CTBoardActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjInforUser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjMetadata;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SaveToFile;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SocKetJoinRoomStream;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.vtt.nubomedia.kurentotreeclientandroid.KurentoTreeAPI;
import fi.vtt.nubomedia.kurentotreeclientandroid.TreeListener;
import fi.vtt.nubomedia.kurentotreeclientandroid.TreeResponse;

/**
 * The virtual classroom (TREE mode). Extras: IS_MASTER (boolean) and MAX_CLIENT (String); the room
 * code is SaveShareReferent "KEY_ROONAME", the user "KEY_USERNAME".
 * <p>
 * Signalling goes through SocketRoom ("message" events {to?, type, payload}); media through the
 * Kurento tree: whoever presents (the master, or a participant given the floor) creates a tree named
 * by its socket id, sets its camera stream as the tree source and announces "readyForView"; the
 * others add themselves as sinks of that tree.
 * <p>
 * Messages sent here (payload in braces):
 * text {message, username}; a poll vote is a "text" to the poll's owner {pollId, answer};
 * wantToSpeak {treeId: my id}; acceptSpeak / stopSpeak {peerId} (master);
 * startpoll {pollId, poll: "Yes|No"} and closepoll {pollId, poll: "Yes: 2|No: 1"} (master);
 * to one client: kickout {peerId}, toogleMic / toogleCamera {peerId, enable} (master);
 * stopTree {treeId} when a presenter stops.
 * Board (see initBoard): cboardOn {size: "w,h"} / cboardOff (master), cboardDrawing {ObjOnDraw fields},
 * cboardDrawingUndo / Redo / Clear {}; screenSharingOn / Off {room: my id} for BoardActivity's frames;
 * pdf_start / pdf_allow / pdf_limit {url}, pdf_page {pageNumber}, pdf_stop {} (master's slideshow).
 */
public class VirtualClassActivity extends AppCompatActivity implements SocketTreeListener, TreeListener,
        ChooseClientListener, ChooseUserListener, CreatePollListener, DownloadFileListener, SetPollListener,
        ShareScreenListener, AlertListener, SocKetJoinRoomStream.joiRoomStreamListener, SendInforDraw {
    private static final String TAG = "VirtualClassActivity";

    /**
     * SocketRoom drops every room message while this is false.
     */
    public static boolean isRunningMainVideoActivitys = false;
    /**
     * The open CTBoardActivity, which receives the board strokes of the others.
     */
    public static ReciveInforDraw reciveInforDraw;
    /**
     * The TREE whiteboard kept between BoardActivity openings.
     */
    public static List<Paint> myPaintListsTreeBoard = new ArrayList<>();
    public static List<Path> myPathListsTreeBoard = new ArrayList<>();
    /**
     * The history pointer kept with the two static board lists, so it survives between activity
     * instances just as they do.
     */
    public static int myHistoryPointerTreeBoard = 0;

    public static List<Paint> getMyPaintListsTreeBoard() {
        return myPaintListsTreeBoard;
    }

    public static List<Path> getMyPathListsTreeBoard() {
        return myPathListsTreeBoard;
    }

    public static int getMyHistoryPointerTreeBoard() {
        return myHistoryPointerTreeBoard;
    }

    /**
     * Read from the IS_MASTER extra. It decides which buttons are shown, whether polls and master
     * actions are honoured, and whether this client starts publishing as soon as it joins.
     */
    private boolean isMaster;
    /**
     * Passed to SocketRoom. It is never null: a missing MAX_CLIENT extra becomes "".
     */
    private String maxClient;
    private String roomName;
    private String userName;
    /**
     * The socket id given in onJoin; null until then. wantToSpeak and startTreeSource do nothing
     * while it is null. It also names this client's tree, its poll ids and its share-screen room.
     */
    private String myID;
    /**
     * "m" for the master and "p" otherwise, replaced by the role onJoin reports when that role is
     * not null. It is sent with readyForView.
     */
    private String myRole = "";
    /**
     * True while this client is meant to publish a tree: the master from onJoin, and a participant
     * from acceptSpeak until stopSpeak. onTreeConnected reads it to start a publish that was
     * waiting for the tree server.
     */
    private boolean isPresenter = false;

    private SocketRoom socketRoom;
    private KurentoTreeAPI kurentoTreeAPI;
    /**
     * Written by the tree server callbacks and read inside synchronized methods. It is volatile
     * because onTreeDisconnected writes it without taking the lock.
     */
    private volatile boolean treeConnected = false;

    private TextView tvRoomName, tvStatus, tvMainVideo;
    private ImageView btnLeave, btnMic, btnCamera, btnHand, btnPoll, imvShareScreen;
    private EditText edtMessage;

    /**
     * Participants known from the room, at most one per user id, because onNewCliect replaces a
     * known id in place instead of adding it again. It is changed only inside runOnUiThread
     * blocks.
     */
    private final List<ObjInforClient> lstClients = new ArrayList<>();
    private ClientAdapter clientAdapter;
    /**
     * One entry per received tree stream. onTreeStream adds entries; stopViewTree removes entries
     * whose nick name matches the presenter's user name.
     */
    private final List<UserOnlineObj> lstStreams = new ArrayList<>();
    private UserOnlineAdapter userOnlineAdapter;
    private final List<Message> mMessages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private RecyclerView rcMessage;

    // media
    private PeerConnectionFactory factory;
    private MediaStream localStream;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private boolean micOn = true;
    private boolean cameraOn = true;
    /**
     * STUN and TURN entries from onAddIceServer. Each new PeerConnection copies the list when it
     * is created, so servers added later apply only to later connections.
     */
    private final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    /**
     * The connection that pushes localStream into this client's own tree. It is non-null only from
     * the createTree reply until stopTreeSource.
     */
    private PeerConnection sourcePeer;
    /**
     * Id of the tree this client publishes, always equal to myID, or null. It is set before
     * createTree is requested, so a second startTreeSource call returns early and onTreeResponse
     * can ignore replies for other trees.
     */
    private String myTreeId;
    /**
     * Trees this client views, by tree id: the sink connection, the sink id and the presenter.
     */
    private final Map<String, PeerConnection> sinkPeers = new HashMap<>();
    /**
     * Filled only when addTreeSink is answered. A tree in sinkPeers with no entry here is still
     * waiting for that answer; ICE candidates gathered meanwhile go out with a null sink id.
     */
    private final Map<String, String> sinkIds = new HashMap<>();
    /**
     * The presenter of each viewed tree. It is used to label the stream row when media arrives and
     * to find that row again when viewing stops.
     */
    private final Map<String, ObjInforClient> sinkClients = new HashMap<>();
    /**
     * Clients whose trees were asked for before the tree server connected. onTreeConnected drains
     * the list once.
     */
    private final List<ObjInforClient> pendingSinks = new ArrayList<>();

    // polls (master side: the open poll and its votes by voter id)
    private String currentPollId;
    /**
     * The poll text split at "|"; the result string keeps this order.
     */
    private String[] currentPollOptions;
    /**
     * The latest answer of each voter id, so a repeated vote replaces the earlier one instead of
     * counting twice. LinkedHashMap keeps the voters in arrival order.
     */
    private final Map<String, String> pollVotes = new LinkedHashMap<>();
    /**
     * Owner (socket id) of each poll received, to send the vote to.
     */
    private final Map<String, String> pollOwners = new HashMap<>();

    // board and slideshow
    private static final int REQUEST_BOARD = 41;
    private static final int REQUEST_PDF = 42;
    /**
     * The participant given the word on the shared board (master side), "" when none.
     */
    private String boardSpeakerId = "";

    /**
     * initMedia builds localStream before the tree and socket clients are created, so the stream
     * exists before any of their callbacks can try to publish it. SocketRoom is constructed last,
     * after every view, adapter and board hook is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_class);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set before SocketRoom is created so its room messages are not dropped; onDestroy clears
        // it again.
        isRunningMainVideoActivitys = true;

        isMaster = getIntent().getBooleanExtra("IS_MASTER", false);
        maxClient = getIntent().getStringExtra("MAX_CLIENT");
        // A missing MAX_CLIENT extra becomes "", so SocketRoom never receives null.
        if (maxClient == null) {
            maxClient = "";
        }
        roomName = SaveShareReferent.getString("KEY_ROONAME", this);
        userName = SaveShareReferent.getString("KEY_USERNAME", this);
        // The default role until onJoin reports one.
        myRole = isMaster ? "m" : "p";

        initView();
        initBoard();
        initMedia();

        // This activity serves both as the context and as the TreeListener that receives
        // onTreeConnected and the tree replies.
        kurentoTreeAPI = Instance.instanseKTree(ServerPath.SERVER_KURENTO_TREE, this, this);
        // The host and port_stream resources are joined exactly as stored, with nothing inserted
        // between them.
        String mSocketStreamAdd = getResources().getString(R.string.host) + getResources().getString(R.string.port_stream);
        // The avatar travels as a JPEG data URI, or as "" when no avatar is stored.
        socketRoom = new SocketRoom(maxClient, isMaster, roomName, this, userName, avatarBase64(), this, mSocketStreamAdd, this);
    }

    /**
     * Binds the views and wires one shared click handler. Only the master sees the poll button;
     * only participants see the raise-hand button.
     */
    private void initView() {
        tvRoomName = (TextView) findViewById(R.id.tvRoomName);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvMainVideo = (TextView) findViewById(R.id.tvMainVideo);
        imvShareScreen = (ImageView) findViewById(R.id.imvShareScreen);
        btnLeave = (ImageView) findViewById(R.id.btnLeave);
        btnMic = (ImageView) findViewById(R.id.btnMic);
        btnCamera = (ImageView) findViewById(R.id.btnCamera);
        btnHand = (ImageView) findViewById(R.id.btnHand);
        btnPoll = (ImageView) findViewById(R.id.btnPoll);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        rcMessage = (RecyclerView) findViewById(R.id.rcMessage);
        ListView lvClient = (ListView) findViewById(R.id.lvClient);
        ListView lvStream = (ListView) findViewById(R.id.lvStream);

        tvRoomName.setText(roomName);
        tvStatus.setText(R.string.status_connecting);
        // the master presents and runs the polls; the others ask for the floor
        btnPoll.setVisibility(isMaster ? View.VISIBLE : View.GONE);
        btnHand.setVisibility(isMaster ? View.GONE : View.VISIBLE);

        clientAdapter = new ClientAdapter(lstClients, this, this);
        clientAdapter.setMatter(isMaster);
        lvClient.setAdapter(clientAdapter);
        userOnlineAdapter = new UserOnlineAdapter(lstStreams, this, this);
        lvStream.setAdapter(userOnlineAdapter);
        messageAdapter = new MessageAdapter(this, mMessages, this, this);
        rcMessage.setLayoutManager(new LinearLayoutManager(this));
        rcMessage.setAdapter(messageAdapter);

        // A single listener that branches on the view id. A new button therefore needs both a
        // branch here and a setOnClickListener call below.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btnSend) {
                    sendChat();
                } else if (id == R.id.btnLeave) {
                    onBackPressed();
                } else if (id == R.id.btnMic) {
                    // The mic and camera buttons flip the current state. The same setters apply
                    // the master's remote toggles.
                    setMic(!micOn);
                } else if (id == R.id.btnCamera) {
                    setCamera(!cameraOn);
                } else if (id == R.id.btnHand) {
                    wantToSpeak();
                } else if (id == R.id.btnPoll) {
                    new CreatePollPopup(VirtualClassActivity.this, VirtualClassActivity.this).openPopup();
                }
            }
        };
        findViewById(R.id.btnSend).setOnClickListener(click);
        btnLeave.setOnClickListener(click);
        btnMic.setOnClickListener(click);
        btnCamera.setOnClickListener(click);
        btnHand.setOnClickListener(click);
        btnPoll.setOnClickListener(click);
    }

    /**
     * Compresses the stored avatar to JPEG at quality 80 and Base64-encodes it without line breaks
     * behind a data:image/jpeg prefix. Returns "" when no avatar is stored.
     */
    private String avatarBase64() {
        Bitmap avatar = SaveShareReferent.getBitmapAvata(this);
        if (avatar == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // ------------------------------------------------------------------ leaving

    @Override
    public void onBackPressed() {
        // Back and the leave button only open a confirmation popup; the activity finishes in
        // onConfirmAlert.
        new AlertPopup(this, getResources().getString(R.string.message_leave_class), this).openPopup();
    }

    @Override
    public void onConfirmAlert() {
        finish();
    }

    @Override
    public void onChangeAvatar(boolean type) {
    }

    /**
     * Teardown order matters. This client's own tree is released first, and stopTree is sent while
     * the room socket is still up. Every viewed tree is closed next. Only then are the room socket
     * and the tree server connection closed.
     */
    @Override
    protected void onDestroy() {
        // Cleared first so SocketRoom drops any room message that arrives during teardown.
        isRunningMainVideoActivitys = false;
        if (sourcePeer != null) {
            stopTreeSource();
        }
        // Iterates over a copy of the keys, because stopViewTree removes entries from sinkPeers
        // while the loop runs.
        for (String treeId : new ArrayList<>(sinkPeers.keySet())) {
            stopViewTree(treeId);
        }
        if (socketRoom != null) {
            socketRoom.disconnect();
        }
        if (kurentoTreeAPI != null) {
            kurentoTreeAPI.disconnectWebSocket();
        }
        super.onDestroy();
    }

    /**
     * Posts to the UI thread, so the download and upload threads and the socket callbacks can all
     * call it.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VirtualClassActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setStatus(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(resId);
            }
        });
    }

    /**
     * The builder is finished on the UI thread. The position it takes is the list size at the
     * moment of insertion, which is the index notified next; for example, with 3 messages the new
     * one gets position 3 and is notified at index 3.
     */
    private void addMessage(final Message.Builder builder) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessages.add(builder.position(mMessages.size()).build());
                messageAdapter.notifyItemInserted(mMessages.size() - 1);
                rcMessage.scrollToPosition(mMessages.size() - 1);
            }
        });
    }

    /**
     * A linear search by user id that returns null when no client matches.
     */
    private ObjInforClient findClient(String id) {
        for (ObjInforClient client : lstClients) {
            if (client.getUserId().equals(id)) {
                return client;
            }
        }
        return null;
    }

    private void refreshClients() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clientAdapter.notifyDataSetChanged();
            }
        });
    }

    // ------------------------------------------------------------------ chat

    private void sendChat() {
        // Text that is empty after trimming is dropped. After sending, this client's own row is
        // added locally and marked isMe.
        String text = edtMessage.getText().toString().trim();
        if (text.length() == 0 || socketRoom == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("message", text);
            payload.put("username", userName);
            socketRoom.sendMessage("text", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The field is cleared even when building the JSON failed.
        edtMessage.setText("");
        addMessage(new Message.Builder(Message.TYPE_MESSAGE).username(userName).userId(myID).message(text).isMe(true));
    }

    /**
     * Chat messages and poll votes both arrive here. A payload carrying pollId is a vote and is
     * never shown. The master records a vote only for the poll still open, keyed by sender so each
     * voter counts once. Any other message is a chat line whose sender name falls back to the
     * payload's username.
     */
    @Override
    public void onNewMessage(JSONObject jsonObject, String name) {
        try {
            JSONObject payload = jsonObject.getJSONObject("payload");
            String from = jsonObject.optString("from");
            if (payload.has("pollId")) {
                // a vote for the poll this master runs
                if (isMaster && payload.getString("pollId").equals(currentPollId)) {
                    pollVotes.put(from, payload.getString("answer"));
                }
                return;
            }
            if (name == null || name.length() == 0) {
                name = payload.optString("username");
            }
            addMessage(new Message.Builder(Message.TYPE_MESSAGE).username(name).userId(from)
                    .message(payload.optString("message")).isMe(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ raise hand / floor

    private void wantToSpeak() {
        // Does nothing before onJoin. The request carries this client's id as the tree it would
        // publish.
        if (myID == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("treeId", myID);
            socketRoom.sendMessage("wantToSpeak", payload);
            toast(getResources().getString(R.string.message_sent_want_speak));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Master only. The request is passed to an open shared board with code 1 and listed in the
     * chat as a want-speak row.
     */
    @Override
    public void onUserWantSpeak(ObjInforClient objInforClient) {
        if (!isMaster || objInforClient == null) {
            return;
        }
        if (reciveInforDraw != null) {
            reciveInforDraw.onActionSpeakToBoard(1, objInforClient);
        }
        addMessage(new Message.Builder(Message.TYPE_WANTSPEAK).username(objInforClient.getUserName())
                .userId(objInforClient.getUserId()).message(getResources().getString(R.string.message_want_speak)));
    }

    /**
     * The master tapped a raise-hand entry: that client gets the floor.
     */
    @Override
    public void onAcceptSpeak(String userID, String userName) {
        // The room is told first. SocketRoom.setUserIsPresenter is then called with the id, and
        // the client list is redrawn.
        sendFloor("acceptSpeak", userID);
        socketRoom.setUserIsPresenter(userID);
        refreshClients();
    }

    /**
     * Shared by acceptSpeak and stopSpeak. The payload carries only the peer id and goes to the
     * whole room.
     */
    private void sendFloor(String type, String peerId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("peerId", peerId);
            socketRoom.sendMessage(type, payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every client receives this, but only the one named starts publishing. Its tree id is its own
     * id, which is set on the client object before an open shared board is given code 3.
     */
    @Override
    public void onAcceptSpeakOK(ObjInforClient objInforClient) {
        if (objInforClient.getUserId().equals(myID)) {
            isPresenter = true;
            socketRoom.setIsPresenter(true);
            toast(getResources().getString(R.string.message_you_are_presenter));
            startTreeSource();
            if (reciveInforDraw != null) {
                objInforClient.setTreeID(myID);
                reciveInforDraw.onActionSpeakToBoard(3, objInforClient);
            }
        }
        refreshClients();
    }

    /**
     * For the named client, publishing stops and an open board gets code 5. Every other client
     * drops its view of that client's tree.
     */
    @Override
    public void onStopSpeak(ObjInforClient objInforClient) {
        if (objInforClient.getUserId().equals(myID)) {
            isPresenter = false;
            socketRoom.setIsPresenter(false);
            toast(getResources().getString(R.string.message_stop_presenter));
            stopTreeSource();
            if (reciveInforDraw != null) {
                reciveInforDraw.onActionSpeakToBoard(5, objInforClient);
            }
        } else {
            stopViewTree(objInforClient.getTreeID());
        }
        refreshClients();
    }

    // ------------------------------------------------------------------ master's controls

    /**
     * From a participant row of ClientAdapter: 3 kick out, 4 give/take the floor, 5 mic, 6 camera
     * (the adapter has already flipped the client's flag), 7 watch the client's stream.
     */
    @Override
    public void onChooseUser(int action, ObjInforClient objInforClient, int position) {
        String peerId = objInforClient.getUserId();
        try {
            JSONObject payload = new JSONObject();
            payload.put("peerId", peerId);
            switch (action) {
                case 3:
                    // kickout, toogleMic and toogleCamera go to this one peer. The peerId in the
                    // payload lets the receiver check that the message is meant for it.
                    socketRoom.sendMessage(peerId, "kickout", payload);
                    break;
                case 4:
                    // Action 4 toggles the floor. A presenter loses it and the master stops
                    // viewing its tree; anyone else is given the floor through onAcceptSpeak.
                    if (objInforClient.isPresenter()) {
                        sendFloor("stopSpeak", peerId);
                        objInforClient.setPresenter(false);
                        stopViewTree(objInforClient.getTreeID());
                    } else {
                        onAcceptSpeak(peerId, objInforClient.getUserName());
                    }
                    refreshClients();
                    break;
                case 5:
                    // Sends the flag the adapter has already flipped, so the peer is set to the
                    // new state rather than toggled a second time.
                    payload.put("enable", objInforClient.isToongleAudio());
                    socketRoom.sendMessage(peerId, "toogleMic", payload);
                    break;
                case 6:
                    payload.put("enable", objInforClient.isToongleCamera());
                    socketRoom.sendMessage(peerId, "toogleCamera", payload);
                    break;
                case 7:
                    viewTree(objInforClient);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onKickoutClass(JSONObject jsonObject) {
        JSONObject payload = jsonObject.optJSONObject("payload");
        // Leaves when the payload names this client, or when there is no payload or peerId at all.
        // A kickout naming another peer is ignored.
        if (payload != null && payload.has("peerId") && !payload.optString("peerId").equals(myID)) {
            return;
        }
        toast(getResources().getString(R.string.message_kickout));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onToogleAudio(JSONObject jsonObject) {
        JSONObject payload = jsonObject.optJSONObject("payload");
        // A missing payload or enable value flips the current state; for example, micOn true with
        // no enable gives false.
        final boolean enable = payload != null ? payload.optBoolean("enable", !micOn) : !micOn;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMic(enable);
            }
        });
    }

    @Override
    public void onToogleCamera(JSONObject jsonObject) {
        JSONObject payload = jsonObject.optJSONObject("payload");
        final boolean enable = payload != null ? payload.optBoolean("enable", !cameraOn) : !cameraOn;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCamera(enable);
            }
        });
    }

    /**
     * Must run on the UI thread because it changes the button. The track is only enabled or
     * disabled, so every connection carrying the stream stays up.
     */
    private void setMic(boolean on) {
        micOn = on;
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(on);
        }
        btnMic.setImageResource(on ? R.drawable.audio_on : R.drawable.audio_off);
    }

    /**
     * Same pattern as setMic. Without a camera track, only the flag and the icon change.
     */
    private void setCamera(boolean on) {
        cameraOn = on;
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(on);
        }
        btnCamera.setImageResource(on ? R.drawable.camera_on : R.drawable.ic_videocam_off);
    }

    // ------------------------------------------------------------------ polls

    @Override
    public void onCreatPollListener(String strPoll) {
        // A new poll replaces any open one: it gets a new id, the options are split at "|"
        // ("Yes|No" gives two), and earlier votes are cleared. Votes still arriving for the old id
        // no longer match and are ignored.
        currentPollId = myID + "_" + System.currentTimeMillis();
        currentPollOptions = strPoll.split("\\|");
        pollVotes.clear();
        try {
            JSONObject payload = new JSONObject();
            payload.put("pollId", currentPollId);
            payload.put("poll", strPoll);
            socketRoom.sendMessage("startpoll", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the open poll and sends its result: each option with its number of votes.
     */
    @Override
    public void onClosePollListener() {
        if (currentPollId == null) {
            return;
        }
        // For each option, counts the votes equal to it. For example, options Yes|No with votes
        // Yes, No, Yes give "Yes: 2|No: 1". A vote that matches no option is not counted.
        StringBuilder result = new StringBuilder();
        for (String option : currentPollOptions) {
            int count = 0;
            for (String answer : pollVotes.values()) {
                if (answer.equals(option)) {
                    count++;
                }
            }
            if (result.length() > 0) {
                result.append("|");
            }
            result.append(option).append(": ").append(count);
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("pollId", currentPollId);
            payload.put("poll", result.toString());
            socketRoom.sendMessage("closepoll", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The master shows its own result row. The message is the poll id, "|", then the result,
        // the same shape as the closepoll rows other clients build in onNewPollListener.
        addMessage(new Message.Builder(Message.TYPE_CLOSEPOLL).username(userName).userId(myID)
                .message(currentPollId + "|" + result).isMe(true));
        // Cleared last, so from here on late votes for this poll are ignored.
        currentPollId = null;
    }

    /**
     * A startpoll records who sent the poll, so a vote can later go straight to that peer. Any
     * other type is treated as the close and forgets the owner, so later votes for that poll are
     * not sent. The owner's name comes from the client list, or is "" when unknown.
     */
    @Override
    public void onNewPollListener(String type, JSONObject jsonObject) {
        try {
            JSONObject payload = jsonObject.getJSONObject("payload");
            String from = jsonObject.optString("from");
            String pollId = payload.getString("pollId");
            ObjInforClient owner = findClient(from);
            String ownerName = owner != null ? owner.getUserName() : "";
            if (type.equals("startpoll")) {
                pollOwners.put(pollId, from);
                addMessage(new Message.Builder(Message.TYPE_STARTPOLL).username(ownerName).userId(from)
                        .message(pollId + "|" + payload.getString("poll")));
            } else {
                pollOwners.remove(pollId);
                addMessage(new Message.Builder(Message.TYPE_CLOSEPOLL).username(ownerName).userId(from)
                        .message(pollId + "|" + payload.getString("poll")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A participant chose an option: the vote goes to the poll's owner as a "text" message.
     */
    @Override
    public void onSetPollListener(String pollId, String answer) {
        // A poll never received through startpoll, or one already closed, has no owner here, and
        // the vote is dropped.
        String owner = pollOwners.get(pollId);
        if (owner == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("pollId", pollId);
            payload.put("answer", answer);
            socketRoom.sendMessage(owner, "text", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ shared files

    @Override
    public void onNewShareFile(ObjMetadata objMetadata, ObjInforUser objInforUser) {
        // Shared files are only listed in the chat; the download starts from the row through
        // onDownloadFileListener.
        addMessage(new Message.Builder(Message.TYPE_SENDFILE).username(objInforUser.getUserName())
                .userId(objInforUser.getUserId()).objMetadata(objMetadata).objInforUser(objInforUser).isMe(false));
    }

    /**
     * Downloads a shared file (link absolute, or relative to the file-share server) into
     * TriNamFiles, showing the progress on the chat row.
     */
    @Override
    public void onDownloadFileListener(final ObjMetadata metadata, ObjInforUser objInforUser, final int position) {
        // A second tap while the file is downloading is ignored. The state and percent are reset
        // and the row redrawn before the worker thread starts.
        if (metadata.getDownloadState() == Constant.DOWNLOADING) {
            return;
        }
        metadata.setDownloadState(Constant.DOWNLOADING);
        metadata.setDowloadPercen(0);
        messageAdapter.notifyItemChanged(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    String link = metadata.getLink();
                    // Relative links are joined to the file-share server with exactly one slash,
                    // so "a.pdf" and "/a.pdf" both give SERVER_DOWNLOAD_FILESHARE/a.pdf.
                    if (!link.startsWith("http")) {
                        link = ServerPath.SERVER_DOWNLOAD_FILESHARE + (link.startsWith("/") ? "" : "/") + link;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                    // The Content-Length header is used when positive; otherwise the metadata's
                    // size is used. When neither is positive, no percent is shown.
                    int total = connection.getContentLength() > 0 ? connection.getContentLength() : metadata.getFileSize();
                    InputStream in = connection.getInputStream();
                    // The whole file is held in memory until SaveToFile writes it.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    int lastPercent = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        if (total > 0) {
                            // Computed in long so out.size() * 100 cannot overflow int past about
                            // 21 million bytes, then capped at 100. For example, 524288 of 2097152
                            // bytes gives 25. A row update is posted only when the whole percent
                            // changes.
                            int percent = (int) Math.min(100, out.size() * 100L / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                metadata.setDowloadPercen(percent);
                                notifyRow(position);
                            }
                        }
                    }
                    in.close();
                    connection.disconnect();
                    // Only the last path element of getFileName is passed as the name. Success is
                    // whatever SaveToFile returns.
                    ok = SaveToFile.saveFile(out.toByteArray(), new File(metadata.getFileName()).getName());
                } catch (Exception e) {
                    Log.e(TAG, "download", e);
                }
                // Any exception leaves ok false. The state is then set to 0, the row is redrawn
                // and an error toast is shown.
                metadata.setDownloadState(ok ? Constant.DOWNLOADED : 0);
                notifyRow(position);
                if (!ok) {
                    toast(getResources().getString(R.string.err_download));
                }
            }
        }).start();
    }

    /**
     * Posts row updates from the download thread to the UI thread, using the position captured
     * when the row was tapped.
     */
    private void notifyRow(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyItemChanged(position);
            }
        });
    }

    // ------------------------------------------------------------------ room membership

    @Override
    public void onConnect() {
        // The socket connection callbacks only change the status line. Reconnect attempts,
        // reconnect errors and reconnecting show the reconnecting text; connect errors, final
        // reconnect failures and timeouts show the error text.
        setStatus(R.string.status_connected);
    }

    @Override
    public void onConnectError(String error) {
        Log.d(TAG, "onConnectError " + error);
        setStatus(R.string.connect_error);
    }

    @Override
    public void onReconnect() {
        setStatus(R.string.status_connected);
    }

    @Override
    public void onReconnectAttempt() {
        setStatus(R.string.status_reconnecting);
    }

    @Override
    public void onReconnectErorr() {
        setStatus(R.string.status_reconnecting);
    }

    @Override
    public void onReconnectFailed() {
        setStatus(R.string.connect_error);
    }

    @Override
    public void onReconnecting() {
        setStatus(R.string.status_reconnecting);
    }

    @Override
    public void onConnectTimeOut() {
        setStatus(R.string.connect_error);
    }

    /**
     * myID comes from the join. The master asks to publish at once; if the tree server is not
     * connected yet, startTreeSource returns, and onTreeConnected starts it later because
     * isPresenter is already true.
     */
    @Override
    public void onJoin(String idRoom, String role) {
        myID = idRoom;
        if (role != null) {
            myRole = role;
        }
        if (isMaster) {
            isPresenter = true;
            socketRoom.setIsPresenter(true);
            startTreeSource();
        }
    }

    @Override
    public void onRoomFull() {
        // A full room shows a message and closes the activity on the UI thread.
        toast(getResources().getString(R.string.message_room_full));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread so the list and its adapter change together. A client already known by
     * user id is replaced at the same index, so its row keeps its place.
     */
    @Override
    public void onNewCliect(final ObjInforClient objInforClient, String name_id, String client_id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjInforClient old = findClient(objInforClient.getUserId());
                if (old != null) {
                    lstClients.set(lstClients.indexOf(old), objInforClient);
                } else {
                    lstClients.add(objInforClient);
                }
                clientAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Also stops viewing the tree named by the departing client's id. This relies on tree ids
     * being the socket ids of their owners, as startTreeSource makes them.
     */
    @Override
    public void onUserRemove(final String idClient) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjInforClient old = findClient(idClient);
                if (old != null) {
                    lstClients.remove(old);
                    clientAdapter.notifyDataSetChanged();
                }
                stopViewTree(idClient);
            }
        });
    }

    /**
     * A newly ready tree is viewed automatically only when its owner's role is "m" or it holds the
     * floor. Other trees can still be opened from the client list with action 7.
     */
    @Override
    public void onReadyForView(ObjInforClient objInforClient) {
        if (objInforClient != null && (objInforClient.getUserRole().equals("m") || objInforClient.isPresenter())) {
            viewTree(objInforClient);
        }
        refreshClients();
    }

    @Override
    public void onStartView(ObjInforClient objInforClient) {
        refreshClients();
    }

    @Override
    public void onStopView(ObjInforClient objInforClient) {
        refreshClients();
    }

    @Override
    public void onUserWantViewCam(ObjInforClient objInforClient) {
        refreshClients();
    }

    @Override
    public void onAcceptViewCam(ObjInforClient objInforClient) {
        // The client's tree is viewed once viewing of its camera is accepted.
        if (objInforClient != null) {
            viewTree(objInforClient);
        }
    }

    @Override
    public void onStopTree(ObjInforClient objInforClient) {
        // The stopped presenter's tree is closed on this side; viewTree can open it again later.
        if (objInforClient != null) {
            stopViewTree(objInforClient.getTreeID());
        }
    }

    /**
     * Guarded by the same lock createPeer uses when it copies the list.
     */
    @Override
    public void onAddIceServer(String stunTurn, String userRelay, String credentialRelay) {
        synchronized (iceServers) {
            iceServers.add(new PeerConnection.IceServer(stunTurn, userRelay, credentialRelay));
        }
    }

    /**
     * Only the caption changes, naming the chosen stream.
     */
    @Override
    public void onChooseUser(UserOnlineObj userOnlineObj) {
        tvMainVideo.setText(getResources().getString(R.string.status_watching, userOnlineObj.getNickName()));
    }

    // ------------------------------------------------------------------ board and slideshow

    @Override
    public void onDrawCBoard(int action, ObjInforClient objInforClient, JSONObject jsonObject) {
        // Strokes go only to an open shared board; with none open they are dropped. A missing
        // payload is parsed as an empty object.
        if (reciveInforDraw != null) {
            JSONObject payload = jsonObject.optJSONObject("payload");
            reciveInforDraw.onReciveDraw(action, new JsonParser().jsonDrawParser(payload != null ? payload : new JSONObject()), objInforClient);
        }
    }

    @Override
    public void onCloseCBoard(ObjInforClient objInforClient) {
        // The master's cboardOff closes the shared board open on this client, if any.
        if (reciveInforDraw != null) {
            reciveInforDraw.onCLoseBoard();
        }
    }

    /**
     * Participants open the shared board when the master's cboardOn arrives, with msg as the
     * master's size. The master ignores it, since it opened its own board.
     */
    @Override
    public void onOpenCBoard(ObjInforClient objInforClient, final String msg, JSONObject object) {
        if (isMaster) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openCBoard(msg, "0");
            }
        });
    }

    /**
     * The board screens send through this activity. The master's buttons: the board (BoardActivity, its canvas
     * streamed as frames to the room), the shared board (CTBoardActivity) and the slideshow (a PDF uploaded to
     * the share server and shown in ViewPDFOnlineActivity, whose page and download choice go to the room).
     */
    private void initBoard() {
        // The three board screens send their events back through these statics, so they reach the
        // VirtualClassActivity created last.
        BoardActivity.sendInforDraw = this;
        CTBoardActivity.sendInforDraw = this;
        ViewPDFOnlineActivity.sendInforDraw = this;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnBoard) {
                    Intent board = new Intent(VirtualClassActivity.this, BoardActivity.class);
                    board.putExtra("KEY_MYID", myID);
                    board.putExtra("TYPE_ROOM", "TREE");
                    startActivityForResult(board, REQUEST_BOARD);
                } else if (v.getId() == R.id.btnCBoard) {
                    openCBoard(null, "1");
                } else {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("application/pdf");
                    startActivityForResult(pick, REQUEST_PDF);
                }
            }
        };
        // Only the master sees the board, shared-board and slideshow buttons. Any tap that is
        // neither btnBoard nor btnCBoard opens the PDF picker.
        for (int id : new int[]{R.id.btnBoard, R.id.btnCBoard, R.id.btnSlide}) {
            findViewById(id).setOnClickListener(click);
            findViewById(id).setVisibility(isMaster ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The shared board: the master's without a size (it sends its own in cboardOn), a participant's with the
     * master's size "w,h".
     */
    private void openCBoard(String size, String master) {
        // SPEAKING is always "0" and ARRAY_DRAW always "" here. ID_PEAKING carries the board
        // speaker the master last chose, or "".
        Intent board = new Intent(this, CTBoardActivity.class);
        board.putExtra("BOAR_SIZE", size);
        board.putExtra("TYPE_ROOM", "TREE");
        board.putExtra("SPEAKING", "0");
        board.putExtra("IS_MASTER", master);
        board.putExtra("ID_PEAKING", boardSpeakerId);
        board.putExtra("ARRAY_DRAW", "");
        startActivity(board);
    }

    /**
     * Any return from BoardActivity, whatever its result code, sends screenSharingOff to end the
     * sharing announced in onSendDrawReady. The PDF is uploaded only on RESULT_OK with a Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOARD) {
            sendShareScreen("screenSharingOff");
        } else if (requestCode == REQUEST_PDF && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadSlideshow(data.getData());
        }
    }

    /**
     * The payload names this client's id as the room in which the board frames are streamed.
     */
    private void sendShareScreen(String type) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("room", myID);
            socketRoom.sendMessageShareScreen(type, payload, "board");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the chosen PDF to the share server (multipart, part "file"; answer {link}), then shows it and
     * starts the slideshow in the room with its address under LINK_SHARE_PDF.
     */
    private void uploadSlideshow(final Uri uri) {
        // Runs on its own thread and builds the multipart body by hand: the boundary and part
        // headers, the file bytes streamed from the content resolver, then the closing boundary.
        // The filename is the Uri's last path segment. Any failure ends in a log entry and an
        // error toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String boundary = "----" + System.currentTimeMillis();
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerPath.SERVER_UPLOAD_FILESHARE).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = connection.getOutputStream();
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + uri.getLastPathSegment() + "\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = getContentResolver().openInputStream(uri);
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    InputStream response = connection.getInputStream();
                    while ((read = response.read(buffer)) != -1) {
                        answer.write(buffer, 0, read);
                    }
                    response.close();
                    connection.disconnect();
                    // The server's link is appended to LINK_SHARE_PDF. A reply without link throws
                    // and ends in the catch block.
                    final String linkShare = ServerPath.LINK_SHARE_PDF + new JSONObject(answer.toString("UTF-8")).getString("link");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startSlideshow(uri.getPath(), linkShare);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "upload", e);
                    toast(getResources().getString(R.string.connect_error));
                }
            }
        }).start();
    }

    /**
     * Unregisters before registering, so a second slideshow cannot register the relay twice. The
     * relay unregisters itself when the stop arrives. The room is told through pdf_start after the
     * viewer is opened.
     */
    private void startSlideshow(String filePath, String linkShare) {
        IntentFilter filter = new IntentFilter("CHANGE_SLIDESHOW_PAGENUMBER");
        filter.addAction("TYPE_DOWNLOAD");
        filter.addAction("STOP_SLIDESHOW_PAGENUMBER");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideshowRelay);
        LocalBroadcastManager.getInstance(this).registerReceiver(slideshowRelay, filter);
        Intent intent = new Intent(this, ViewPDFOnlineActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("linkShare", linkShare);
        startActivity(intent);
        sendBoard("pdf_start", "url", linkShare);
    }

    /**
     * The master's slideshow screen (ViewPDFOnlineActivity) to the room: page, download choice and stop.
     */
    private final BroadcastReceiver slideshowRelay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than a page change or a download choice is treated as the stop.
            if (intent.getAction().equals("CHANGE_SLIDESHOW_PAGENUMBER")) {
                sendBoard("pdf_page", "pageNumber", intent.getStringExtra("pageNumber"));
            } else if (intent.getAction().equals("TYPE_DOWNLOAD")) {
                // type_download true sends pdf_allow; false or missing sends pdf_limit. Both carry
                // strUrl as url.
                sendBoard(intent.getBooleanExtra("type_download", false) ? "pdf_allow" : "pdf_limit", "url", intent.getStringExtra("strUrl"));
            } else {
                sendBoard("pdf_stop", null, null);
                LocalBroadcastManager.getInstance(VirtualClassActivity.this).unregisterReceiver(this);
            }
        }
    };

    /**
     * With a null key the payload is an empty object, which is what pdf_stop and cboardOff send.
     */
    private void sendBoard(String type, String key, String value) {
        try {
            JSONObject payload = new JSONObject();
            if (key != null) {
                payload.put(key, value);
            }
            socketRoom.sendMessage(type, payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room's slideshow to the open shared board.
     */
    private void sendSlideshow(String action, String key, String value, boolean isDownload) {
        // Room slideshow events are rebroadcast locally to whichever screen registered for them.
        // The stop carries a null urlPDF.
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        intent.putExtra("isDownload", isDownload);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStartViewPDF(JSONObject jsonObject) {
        sendSlideshow(Constants.START_RECEIVED_SLIDESHOW, "urlPDF", jsonObject.optJSONObject("payload").optString("url"), false);
    }

    @Override
    public void onGotoPagePDF(JSONObject jsonObject) {
        sendSlideshow(Constants.CHANGE_PAGE_RECEIVED_SLIDESHOW, "pageNumber", jsonObject.optJSONObject("payload").optString("pageNumber"), false);
    }

    @Override
    public void onStopViewPDF() {
        sendSlideshow(Constants.STOP_RECEIVED_SLIDESHOW, "urlPDF", null, false);
    }

    @Override
    public void onLimitDownloadPDF(JSONObject jsonObject) {
        // Limit and allow share the ALLOW_DOWNLOAD action; only isDownload tells them apart.
        sendSlideshow(Constants.ALLOW_DOWNLOAD, "urlDownload", jsonObject.optJSONObject("payload").optString("url"), false);
    }

    @Override
    public void onAllowDownloadPDF(JSONObject jsonObject) {
        sendSlideshow(Constants.ALLOW_DOWNLOAD, "urlDownload", jsonObject.optJSONObject("payload").optString("url"), true);
    }

    @Override
    public void onConfirmShareScreen() {
    }

    // the board screens to the room: 1 stroke, 2 undo, 3 redo, 4 clear

    @Override
    public void onSendDraw(int action, ObjOnDraw objOnDraw) {
        // Actions 1 to 4 map to the four message types by index action - 1. Only a stroke carries
        // data: its ObjOnDraw fields, turned into JSON with Gson.
        String[] types = {"cboardDrawing", "cboardDrawingUndo", "cboardDrawingRedo", "cboardDrawingClear"};
        try {
            socketRoom.sendMessage(types[action - 1], action == 1 ? new JSONObject(new Gson().toJson(objOnDraw)) : new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The master closing the shared board closes it for everyone.
     */
    @Override
    public void onDrawClose(List<Paint> listAllPaint, List<Path> listALlPah, int currentPosition) {
        // Only the master broadcasts cboardOff. The paint and path lists passed in are not kept
        // here.
        if (isMaster) {
            sendBoard("cboardOff", null, null);
        }
    }

    /**
     * BoardActivity is streaming (its stream room is this client's id): the room is told to watch it.
     */
    @Override
    public void onSendDrawReady(int width, int height) {
        // The width and height are not sent; viewers learn only the room to watch.
        sendShareScreen("screenSharingOn");
    }

    /**
     * The master's shared board is open, with its size "w,h": it opens on the participants.
     */
    @Override
    public void onSendCTDrawReady(int width, int height) {
        // The participants' boards also report ready here, but only the master's size is
        // broadcast, as "w,h" (for example "1080,1920").
        if (isMaster) {
            sendBoard("cboardOn", "size", width + "," + height);
        }
    }

    /**
     * From the shared board: 1 the master takes the word back, 2 the speaker gives it up, 3 a participant asks
     * for it, 4 the master gives it to objInforClient.
     */
    @Override
    public void onActonSpeakInBoard(int action, ObjInforClient objInforClient) {
        // Action 1 tells the room and clears boardSpeakerId. Action 4 records the new speaker
        // before granting the floor, so a later openCBoard passes that speaker on.
        if (action == 1) {
            sendFloor("stopSpeak", boardSpeakerId);
            boardSpeakerId = "";
        } else if (action == 2) {
            sendFloor("stopSpeak", myID);
        } else if (action == 3) {
            wantToSpeak();
        } else if (action == 4) {
            boardSpeakerId = objInforClient.getUserId();
            onAcceptSpeak(boardSpeakerId, objInforClient.getUserName());
        }
    }

    // ------------------------------------------------------------------ shared screen frames

    @Override
    public void onNewClientShareScreen(ObjInforClient objInforClient, String room, String role, String media) {
        // Points SocketRoom's share-screen stream at the room the sharer announced.
        socketRoom.changeRoomShareScreen(room);
    }

    @Override
    public void onCancelClientShareScreen(ObjInforClient objInforClient, String room, String role, String media) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imvShareScreen.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each call carries one encoded image. Bytes that do not decode are skipped; otherwise the
     * view shows the latest frame.
     */
    @Override
    public void onReciveScreen(byte[] data, String roomStream) {
        final Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imvShareScreen.setImageBitmap(frame);
                imvShareScreen.setVisibility(View.VISIBLE);
            }
        });
    }

    // ------------------------------------------------------------------ Kurento tree

    private void initMedia() {
        // Initialises WebRTC for audio and video with the hardware-acceleration flag off. It
        // builds one local stream that carries the front camera when one exists and always a
        // microphone track. This single stream is reused every time this client publishes a tree.
        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, false);
        factory = new PeerConnectionFactory();
        localStream = factory.createLocalMediaStream("ARDAMS");
        VideoCapturerAndroid capturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfFrontFacingDevice());
        // Without a front camera the stream is audio only, and the camera button changes only its
        // icon.
        if (capturer != null) {
            localVideoTrack = factory.createVideoTrack("ARDAMSv0", factory.createVideoSource(capturer, new MediaConstraints()));
            localStream.addTrack(localVideoTrack);
        }
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        localStream.addTrack(localAudioTrack);
    }

    /**
     * source marks the publishing connection. Its ICE candidates go out with a null sink id, while
     * a sink's use the id from sinkIds, which is null until addTreeSink is answered.
     */
    private PeerConnection createPeer(final String treeId, final boolean source) {
        List<PeerConnection.IceServer> servers;
        synchronized (iceServers) {
            // Copied under the lock so onAddIceServer can keep adding servers meanwhile.
            servers = new ArrayList<>(iceServers);
        }
        return factory.createPeerConnection(new PeerConnection.RTCConfiguration(servers), new MediaConstraints(),
                new PeerConnection.Observer() {
                    @Override
                    public void onSignalingChange(PeerConnection.SignalingState newState) {
                    }

                    @Override
                    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
                        Log.d(TAG, "tree " + treeId + " " + newState);
                    }

                    @Override
                    public void onIceConnectionReceivingChange(boolean receiving) {
                    }

                    @Override
                    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
                    }

                    @Override
                    public void onIceCandidate(IceCandidate candidate) {
                        kurentoTreeAPI.addIceCandidate(treeId, source ? null : sinkIds.get(treeId), candidate);
                    }

                    @Override
                    public void onAddStream(MediaStream stream) {
                        // Media arriving on any connection goes to onTreeStream, which returns for
                        // this client's own tree because that tree is never in sinkClients.
                        onTreeStream(treeId);
                    }

                    @Override
                    public void onRemoveStream(MediaStream stream) {
                    }

                    @Override
                    public void onDataChannel(DataChannel dataChannel) {
                    }

                    @Override
                    public void onRenegotiationNeeded() {
                    }
                });
    }

    /**
     * Publishes the camera: creates the tree named by this client's socket id and sets the camera
     * stream as its source (continued in onTreeResponse). Waits for both the join and the tree
     * server connection.
     */
    private synchronized void startTreeSource() {
        // Returns unless the tree server is connected, the join has supplied an id, and nothing is
        // being published yet.
        if (!treeConnected || myID == null || myTreeId != null) {
            return;
        }
        // Set before the request so onTreeResponse can match the createTree reply, and so a
        // repeated call returns above.
        myTreeId = myID;
        kurentoTreeAPI.createTree(myTreeId);
    }

    private synchronized void stopTreeSource() {
        if (myTreeId == null) {
            return;
        }
        // Releases the tree, disposes of the source connection and tells the room with stopTree.
        // Clearing myTreeId at the end lets a later startTreeSource publish again.
        kurentoTreeAPI.releaseTree(myTreeId);
        if (sourcePeer != null) {
            sourcePeer.dispose();
            sourcePeer = null;
        }
        try {
            JSONObject payload = new JSONObject();
            payload.put("treeId", myTreeId);
            socketRoom.sendMessage("stopTree", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myTreeId = null;
    }

    /**
     * Joins the tree of a presenter as a sink (continued in onTreeResponse).
     */
    private synchronized void viewTree(ObjInforClient client) {
        final String treeId = client.getTreeID();
        // Skips an empty tree id, this client's own tree, and a tree already viewed or being
        // joined.
        if (treeId == null || treeId.length() == 0 || treeId.equals(myTreeId) || sinkPeers.containsKey(treeId)) {
            return;
        }
        if (!treeConnected) {
            // Queued until the tree server connects; onTreeConnected replays the queue through
            // this method, so the checks above run again. A client queued twice is joined only
            // once, because the second replay finds it in sinkPeers.
            pendingSinks.add(client);
            return;
        }
        // The presenter and connection are stored before the offer, so onTreeResponse and
        // onTreeStream can find them when the reply and the media arrive.
        sinkClients.put(treeId, client);
        final PeerConnection peer = createPeer(treeId, false);
        sinkPeers.put(treeId, peer);
        MediaConstraints constraints = new MediaConstraints();
        // The offer asks only to receive audio and video; no local stream is added to a sink.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        peer.createOffer(new SdpAdapter() {
            @Override
            public void onCreateSuccess(final SessionDescription sdp) {
                peer.setLocalDescription(new SdpAdapter(), sdp);
                kurentoTreeAPI.addTreeSink(treeId, sdp.description);
            }
        }, constraints);
    }

    private synchronized void stopViewTree(String treeId) {
        if (treeId == null || !sinkPeers.containsKey(treeId)) {
            return;
        }
        // Entries are removed under the lock. The server sink is removed only if addTreeSink had
        // already been answered. The stream rows whose nick name equals the presenter's user name
        // are then dropped, and the caption is cleared when none remain.
        PeerConnection peer = sinkPeers.remove(treeId);
        String sinkId = sinkIds.remove(treeId);
        final ObjInforClient client = sinkClients.remove(treeId);
        if (sinkId != null) {
            kurentoTreeAPI.removeTreeSink(treeId, sinkId);
        }
        peer.dispose();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = lstStreams.size() - 1; i >= 0; i--) {
                    if (client != null && lstStreams.get(i).getNickName().equals(client.getUserName())) {
                        lstStreams.remove(i);
                    }
                }
                userOnlineAdapter.notifyDataSetChanged();
                if (lstStreams.isEmpty()) {
                    tvMainVideo.setText("");
                }
            }
        });
    }

    private void onTreeStream(String treeId) {
        // Returns for trees not viewed through viewTree. Otherwise it adds a stream row labelled
        // with the presenter's name and avatar, and the caption names that presenter.
        final ObjInforClient client = sinkClients.get(treeId);
        if (client == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserOnlineObj stream = new UserOnlineObj();
                stream.setNickName(client.getUserName());
                stream.setAvatar(client.getUserAvata());
                lstStreams.add(stream);
                userOnlineAdapter.notifyDataSetChanged();
                tvMainVideo.setText(getResources().getString(R.string.status_watching, client.getUserName()));
            }
        });
    }

    /**
     * The flag and the queue change under the lock, but the publish and the replays run after the
     * lock is released, and each takes it again itself.
     */
    @Override
    public void onTreeConnected() {
        List<ObjInforClient> pending;
        synchronized (this) {
            treeConnected = true;
            pending = new ArrayList<>(pendingSinks);
            pendingSinks.clear();
        }
        if (isPresenter) {
            startTreeSource();
        }
        for (ObjInforClient client : pending) {
            viewTree(client);
        }
    }

    @Override
    public void onTreeDisconnected() {
        // Only clears the flag. Existing connections are kept; until the next connect,
        // startTreeSource returns early and viewTree queues its requests.
        treeConnected = false;
    }

    /**
     * Continues both handshakes. The createTree reply for this client's tree creates the source
     * connection with localStream and sends its offer through setTreeSource. The setTreeSource
     * answer completes that connection, and readyForView tells the room this client's tree id and
     * role. An addTreeSink reply records the sink id and completes the viewer connection, unless
     * viewing stopped while the reply was on its way.
     */
    @Override
    public void onTreeResponse(TreeResponse response) {
        String method = response.getMethod();
        final String treeId = response.getTreeId();
        if (method.equals("createTree") && treeId != null && treeId.equals(myTreeId)) {
            final PeerConnection peer = createPeer(treeId, true);
            sourcePeer = peer;
            peer.addStream(localStream);
            peer.createOffer(new SdpAdapter() {
                @Override
                public void onCreateSuccess(SessionDescription sdp) {
                    peer.setLocalDescription(new SdpAdapter(), sdp);
                    kurentoTreeAPI.setTreeSource(treeId, sdp.description);
                }
            }, new MediaConstraints());
        } else if (method.equals("setTreeSource") && sourcePeer != null && treeId != null && treeId.equals(myTreeId)) {
            sourcePeer.setRemoteDescription(new SdpAdapter(),
                    new SessionDescription(SessionDescription.Type.ANSWER, response.getSdpAnswer()));
            try {
                JSONObject payload = new JSONObject();
                payload.put("treeId", myID);
                payload.put("role", myRole);
                socketRoom.sendMessage("readyForView", payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (method.equals("addTreeSink")) {
            PeerConnection peer;
            synchronized (this) {
                // The sink id is stored only for a view still open, so a reply after stopViewTree
                // leaves no stale entry behind.
                peer = sinkPeers.get(treeId);
                if (peer != null) {
                    sinkIds.put(treeId, response.getSinkId());
                }
            }
            if (peer != null) {
                peer.setRemoteDescription(new SdpAdapter(),
                        new SessionDescription(SessionDescription.Type.ANSWER, response.getSdpAnswer()));
            }
        }
    }

    @Override
    public void onTreeError(String method, String treeId, String message) {
        Log.e(TAG, "tree " + method + " " + treeId + ": " + message);
    }

    /**
     * An SdpObserver that does nothing except log failures. viewTree and onTreeResponse override
     * onCreateSuccess to pass their offers on.
     */
    private static class SdpAdapter implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            Log.e(TAG, "sdp " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "sdp " + error);
        }
    }
}
