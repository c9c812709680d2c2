/*
 * Runs a multi-party WebRTC video room for one device and uses a Socket.IO connection as the
 * signalling channel. The constructor builds the peer-connection factory and opens the socket. On
 * connect the client joins the room, creates one Peer for each listed client and offers to it,
 * while MessageHandler sends incoming offers, answers and candidates to Command objects and
 * handles chat, whiteboard, screen-share and file-offer messages inline. Each Peer returns its
 * created SDP and ICE candidates through sendMessage and reports stream and connection changes to
 * RtcListener. Files are announced over signalling, then sent in chunks on their own data channel,
 * which DcObserverFile reassembles and checks against a hash.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.SockEventListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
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
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRtcClient {
    private final static String TAG = WebRtcClient.class.getCanonicalName();
    /**
     * Size of the endpoint slot table. findEndPoint returns this value to mean no free slot, and
     * callers then create no peer.
     */
    private static final int MAX_PEER = 20;
    private static final String FIELD_TRIAL_AUTOMATIC_RESIZE = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";
    private static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    private static final String AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate";
    /**
     * One flag per slot. findEndPoint hands out the first index whose flag is false, and each
     * camera Peer records the index it was given.
     */
    private boolean[] endPoints = new boolean[MAX_PEER];
    private PeerConnectionFactory factory;
    /**
     * Live peers keyed by the remote socket id, or by that id plus "SCREEN" for a screen-share
     * receiver. Signalling commands look peers up here, and removePeer and a reconnect drop
     * entries.
     */
    private HashMap<String, Peer> peers = new HashMap<String, Peer>();
    /**
     * Starts with two STUN entries from the constructor and grows with the stunservers and
     * turnservers events. Each Peer passes this list when it builds its connection.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    /**
     * Shared constraints filled in the constructor and used for every camera peer's createOffer
     * and createAnswer. A screen-share receiver gets its own freshly built set in onMessage.
     */
    private MediaConstraints pcConstraints = new MediaConstraints();
    /**
     * Created by setCamera and null until start runs. Both addIce and the unknown-sender path in
     * onMessage attach it to new connections.
     */
    private MediaStream localMS;
    private VideoSource videoSource;
    private RtcListener mListener;
    private Socket client;
    private Socket clientStream;
    /**
     * Maps a sender id to the stream room named in its screenSharingOn message. screenSharingOff
     * removes the entry and a reconnect clears the whole map.
     */
    private HashMap<String, String> mRoomStreams = new HashMap<>();
    /**
     * Set by both share-screen send methods. It becomes true after any message type except
     * screenSharingOff.
     */
    private boolean isShareScreen = false;
    private SocKetJoinRoomStream joinRoomStream;
    /**
     * Room type last passed to sendMessageShareScreenToAll, reused by sendMessageShareScreenToOne.
     * It is empty until the first broadcast.
     */
    private String mRoomType = "";
    /**
     * Filled only from connectPeer messages. Many handlers call getUserName on the entry for a
     * sender, so a sender needs to have announced itself before it chats or draws.
     */
    private HashMap<String, ObjInforUser> inforUsers = new HashMap<>();
    /**
     * Clients listed in the latest join acknowledgement. The list is rebuilt on every join and
     * consumed by addIce.
     */
    private List<ObjClient> objClients = new ArrayList<>();
    /**
     * Files announced through readyShareFile. startSendFile searches them by name and size when a
     * peer accepts.
     */
    private List<ObjReadyShareFile> readyShareFiles = new ArrayList<>();
    private final String LOG_TAG = "LOG_TAG";
    // Video and Audio
    private VideoCapturerAndroid videoCapturer;
    /**
     * Set by setCamera. swithCamera switches only when this is at least two, and getVideoCapturer
     * prefers the front camera only when it exceeds one.
     */
    private int numberOfCameras;
    /**
     * Mirrors whether the first local audio track is enabled. onSwitchAudio flips it together with
     * the track.
     */
    public boolean stateAudio = true;
    /**
     * Last speakerphone state set by onSpeakerPhone. It starts false and is not read back from the
     * AudioManager.
     */
    public boolean stateSpeakerPhone = false;
    /**
     * Mirrors whether the first local video track is enabled. onOffCam flips it together with the
     * track.
     */
    public boolean stateCam = true;
    // Share Screen
    private SocKetJoinRoomStream.joiRoomStreamListener roomStreamListener;
    private Activity mActivity;
    private String roomName;
    // Chat
    private Emitter.Listener onTyping = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mListener.onTyping((JSONObject) args[0]);
        }
    };
    /**
     * Capture settings read by setCamera: whether video is on, the maximum frame size, and a frame
     * rate used as both minimum and maximum.
     */
    private PeerConnectionParameters pcParams;

    private Emitter.Listener onStopTyping = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mListener.onStopTyping((JSONObject) args[0]);
        }
    };
    private SockEventListener mSocketListener;
    private String userName;
    private String strb64Avata;
    /**
     * This client's id. It comes from the third join-ack argument or, failing that, from the to
     * field of the first addressed message. A non-null value at connect time marks the connect as
     * a reconnect.
     */
    private String myId;
    /**
     * Server address for the second, screen-share socket, passed to SocKetJoinRoomStream.
     */
    private String mSocketStreamAdd;

    /**
     * Stores every collaborator before getSocket runs, because the socket's connect callback uses
     * mListener, mSocketListener, roomName and userName. The avatar is stored as a JPEG data URL
     * by putting a prefix before the base64 text.
     */
    public WebRtcClient(Activity activity, RtcListener listener,
                        SocKetJoinRoomStream.joiRoomStreamListener roomListener, String host,
                        String hostStream, PeerConnectionParameters params,
                        String username, String roomName, String b64Ava,
                        SockEventListener socketListener) {
        this.mSocketListener = socketListener;
        mActivity = activity;
        userName = username;
        this.roomName = roomName;
        mSocketStreamAdd = hostStream;
        roomStreamListener = roomListener;
        strb64Avata = "data:image/jpeg;base64," + b64Ava;
        mListener = listener;
        pcParams = params;
        // Field trials and the Android globals are set up before the factory is constructed. Audio
        // and video are both initialised, and hardware codec use comes from params.
        PeerConnectionFactory.initializeFieldTrials(FIELD_TRIAL_AUTOMATIC_RESIZE);
        PeerConnectionFactory.initializeAndroidGlobals(activity, true, true,
                params.videoCodecHwAcceleration);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // A zero mask ignores no network adapter type when candidates are gathered.
        options.networkIgnoreMask = 0;
        factory = new PeerConnectionFactory();
        factory.setOptions(options);
        // Opens the signalling socket, or reuses it. Joining the room happens later, from the
        // socket's connect callback.
        getSocket(host);

        // Two fixed STUN servers go in first. Servers pushed over the socket are appended after
        // them.
        iceServers.add(new PeerConnection.IceServer("stun:23.21.150.121"));
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        // MediaConstraints
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));
        // With the pair above, each offer or answer asks to receive both audio and video. The
        // optional pairs turn on DTLS-SRTP key agreement and SCTP data channels, which the text
        // and file channels need.
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "DtlsSrtpKeyAgreement", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "internalSctpDataChannels", "true"));
    }

    public boolean isShareScreen() {
        return isShareScreen;
    }

    public void setIsShareScreen(boolean value) {
        isShareScreen = value;
    }

    public Socket getClient() {
        return client;
    }

    // ---------------------Messages--------------------------
    public void sendMessage(String to, String type, JSONObject payload)
            throws JSONException {
        // Builds the envelope the server relays: to, type and payload. SDP offers and answers are
        // tagged roomType video, so they are not taken for the screen-share offers that onMessage
        // answers with a separate peer.
        JSONObject message = new JSONObject();
        message.put("to", to);
        message.put("type", type);
        message.put("payload", payload);
        if (type.equals("offer") || type.equals("answer"))
            message.put("roomType", "video");
        client.emit("message", message);
    }

    /**
     * Same envelope with no to field. The message is emitted without a named recipient.
     */
    public void sendMessage(String type, JSONObject payload)
            throws JSONException {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("payload", payload);
        if (type.equals("offer") || type.equals("answer"))
            message.put("roomType", "video");
        client.emit("message", message);
    }

    // share screen
    public void sendMessageShareScreenToAll(String type, JSONObject payload,
                                            String vRoomType) throws JSONException {
        // Remembers the room type for later one-to-one sends before the message is built.
        mRoomType = vRoomType;
        // Any type other than screenSharingOff marks sharing as active. For example,
        // screenSharingOn sets the flag to true.
        if (type.equals("screenSharingOff"))
            isShareScreen = false;
        else
            isShareScreen = true;
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("roomType", vRoomType);
        message.put("payload", payload);
        // For offer and answer, the roomType put just above is overwritten with video.
        if (type.equals("offer") || type.equals("answer"))
            message.put("roomType", "video");
        client.emit("message", message);
    }

    public void sendMessageShareScreenToOne(String to, String type,
                                            JSONObject payload) throws JSONException {
        if (type.equals("screenSharingOff"))
            isShareScreen = false;
        else
            isShareScreen = true;
        JSONObject message = new JSONObject();
        message.put("to", to);
        message.put("type", type);
        // Uses the room type from the last broadcast, or an empty one if none was sent.
        message.put("roomType", mRoomType);
        message.put("payload", payload);
        if (type.equals("offer") || type.equals("answer"))
            message.put("roomType", "video");

        client.emit("message", message);
    }

    // -------------------------------------------------------------
    public void readyShareFile(String id, String path) {
        // Records the path and metadata so startSendFile can find the file when the peer accepts.
        // It then announces the file to that peer with a sendFile message carrying name and size.
        // The size is the file length cast to int, and a missing file has length 0.
        ObjReadyShareFile shareFile = new ObjReadyShareFile();
        ObjMetadata objMetadata = new ObjMetadata();
        File file = new File(path);
        objMetadata.setFileName(file.getName());
        objMetadata.setFileSize((int) file.length());
        shareFile.setObjMetadata(objMetadata);
        shareFile.setId(id);
        shareFile.setPathFile(path);
        readyShareFiles.add(shareFile);
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("name", objMetadata.getFileName());
            sendJson.put("fileSize", objMetadata.getFileSize());
            sendMessage(id, "sendFile", sendJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startSendFile(String fileName, String fileSize, String id) {
        // Matches on both name and size and compares the size as text, so fileSize "40000" matches
        // metadata size 40000. The first match starts one transfer to id. The match does not check
        // the id the file was first offered to.
        for (int i = 0; i < readyShareFiles.size(); i++) {
            if (fileName
                    .equals(readyShareFiles.get(i).getObjMetadata().getFileName())
                    && fileSize
                    .equals("" + readyShareFiles.get(i).getObjMetadata().getFileSize())) {
                sendFileAsynctack(id, readyShareFiles.get(i).getPathFile());
                break;
            }
        }
    }

    // asyntack send file
    public void sendFileAsynctack(String id, String path) {
        // set protocol
        DataChannel.Init initProtocol = new DataChannel.Init();
        // The protocol string is attached to the new file channel. onDataChannel routes incoming
        // channels by label, not by this protocol.
        initProtocol.protocol = "https://simplewebrtc.com/protocol/filetransfer#inband-v1";
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // These initialisers run when the task object is built, on the calling thread, so the
            // channel exists before doInBackground starts. Its label ends in a second-resolution
            // timestamp and still contains fileTransfer, which is what the receiving onDataChannel
            // checks. id must already be a key in peers.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentTime = sdf.format(new Date());
            DataChannel dataChannel = peers.get(id).pc.createDataChannel("fileTransfer" + currentTime, initProtocol);

            @Override
            protected Boolean doInBackground(Void... params) {
                // Reads the whole file into memory with one read call into an array sized by the
                // file length cast to int.
                File file = new File(path);
                byte[] bytes = new byte[(int) file.length()];
                BufferedInputStream bufferedInputStream;
                DataChannel.Buffer buffer;
                try {
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                    bufferedInputStream.read(bytes, 0, bytes.length);
                    bufferedInputStream.close();
                    // Metadata goes first, with name, size and hash. DcObserverFile treats the
                    // first buffer it gets as this JSON and every later buffer as file bytes.
                    sendMetadataFile(dataChannel, file.getName(), bytes.length, SaveToFile.SHAsum(bytes));
                    // Files up to 16 KiB go out in one binary buffer. Larger ones are cut into 16
                    // KiB chunks.
                    if (bytes.length > 16 * 1024) {
                        int chunkSize = 16 * 1024;
                        int j = 1;
                        int from = 0;
                        int to = 16 * 1024;
                        // Full chunks are sent while j*chunkSize still fits, and the rest is sent
                        // below. For 40000 bytes, [0,16384) and [16384,32768) are sent and j
                        // becomes 3. Since 49152 > 40000 the loop ends, and the tail [32768,40000)
                        // of 7232 bytes follows.
                        while (j * chunkSize <= bytes.length) {
                            byte[] chunk = Arrays.copyOfRange(bytes, from, to);
                            buffer = new DataChannel.Buffer(ByteBuffer.wrap(chunk), true);
                            // Backpressure: while more than 10,000,000 bytes are queued on the
                            // channel, the thread sleeps 500 ms and checks again. This keeps the
                            // file from being queued on the channel all at once.
                            while (dataChannel.bufferedAmount() > 10 * 1000 * 1000) {
                                try {
                                    Thread.sleep(500);
                                    Log.d(TAG, "sleep" + dataChannel.bufferedAmount());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "sleep catch" + dataChannel.bufferedAmount());
                                }
                            }

                            // A refused send ends the transfer with false. Chunks already sent
                            // stay sent, and the receiver keeps what it has gathered.
                            boolean check = dataChannel.send(buffer);
                            j++;
                            // from takes the old to, and to moves one chunk further, so
                            // consecutive chunks are contiguous.
                            from = to;
                            to = j * chunkSize;
                            if (!check) {
                                Log.d(TAG, "sendFile " + check);
                                dataChannel.bufferedAmount();
                                Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
                                return false;
                            }
                        }
                        // Sends whatever remains after the last full chunk, after waiting on the
                        // same buffered-amount limit.
                        byte[] chunk = Arrays.copyOfRange(bytes, from, bytes.length);
                        buffer = new DataChannel.Buffer(ByteBuffer.wrap(chunk), true);
                        while (dataChannel.bufferedAmount() > 10 * 1000 * 1000) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        boolean check = dataChannel.send(buffer);
                        Log.d(TAG, "sendEnd " + check);
                        if (!check) {
                            Log.d(TAG, "sendFile " + check);
                            dataChannel.bufferedAmount();
                            Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
                            return false;
                        }
                        Log.d(TAG, "" + check);
                    } else {
                        // Small file: one buffer holds all of its bytes.
                        buffer = new DataChannel.Buffer(ByteBuffer.wrap(bytes), true);
                        boolean check = dataChannel.send(buffer);
                        if (!check) {
                            Log.d(TAG, "sendFile " + check);
                            Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
                            return false;
                        }
                        Log.d(TAG, "" + check);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Read and hashing exceptions are only logged above, so the result is false only
                // when the channel refuses a send.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread and hands the outcome to the listener.
                mListener.onSendFile(result);
            }
        };
        // From HONEYCOMB on, the task runs on the thread pool, so several transfers can proceed in
        // parallel rather than queue on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    // senMetada file
    public void sendMetadataFile(DataChannel dataChannel, String fileName,
                                 int fileSize, String strHash) {
        // Encodes name, hash and size as UTF-8 JSON and sends it as a non-binary buffer. flip sets
        // the limit to the written length and the position to 0, so send reads the whole payload.
        // The send result is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", fileName);
            jsonObject.put("hash", strHash);
            jsonObject.put("size", fileSize);
            byte[] raw = jsonObject.toString()
                    .getBytes(Charset.forName("UTF-8"));
            ByteBuffer buffer = ByteBuffer.allocateDirect(raw.length);
            buffer.put(raw);
            buffer.flip();
            boolean check = dataChannel.send(new DataChannel.Buffer(buffer,
                    false));
            Log.d("LOG_TAG", "send " + check);
        } catch (JSONException e) {
            Log.d("LOG_TAG", "Unable to encode fileName to JSON");
        }
    }

    // ----------------------------- peers

    private Peer addPeer(String id, int endPoint) {
        // Constructing a Peer creates its connection and text channel and reports CONNECTING. The
        // map entry replaces any earlier peer with the same id.
        Peer peer = new Peer(id, endPoint);
        peers.put(id, peer);
        return peer;
    }

    private void removePeer(String id) {
        // The listener is told to drop the remote stream even when no peer is stored for the id.
        // The map entry is then removed. This method does not dispose the connection.
        Peer peer = peers.get(id);
        mListener.onRemoveRemoteStream(id, inforUsers.get(id));
        if (peer != null)
            peers.remove(peer.id);
    }

    /**
     * For each client from the join ack, takes a slot, creates a peer that carries the local
     * stream and starts an offer, which Peer.onCreateSuccess sends out. It also sends a
     * connectPeer message with this user's name and avatar so the other side can fill its user
     * table. Clients beyond the free slots are skipped.
     */
    private void addIce() {
        for (int i = 0; i < objClients.size(); i++) {
            int endPoint = findEndPoint();
            if (endPoint != MAX_PEER) {
                Peer peer = addPeer(objClients.get(i).getId(), endPoint);
                peer.pc.addStream(localMS);
                peer.pc.createOffer(peer, pcConstraints);
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("username", userName);
                    payload.put("avatar", strb64Avata);
                    payload.put("type", "video");
                    JSONObject json = new JSONObject();
                    json.put("to", objClients.get(i).getId());
                    json.put("type", "connectPeer");
                    json.put("payload", payload);
                    client.emit("message", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Emits join with the room name and handles the server's acknowledgement. args[1] is either
     * the string full or an object whose clients map lists who is already present. args[2], when
     * present, is this client's id.
     */
    private void joinRoon() {
        Object[] ob = {this.roomName};
        client.emit("join", ob, new Ack() {
            @Override
            public void call(Object... args) {
                try {
                    // An acknowledgement with fewer than two arguments throws
                    // ArrayIndexOutOfBoundsException here, and the outer catch reports that as a
                    // full room.
                    if (args[1].equals("full")) {
                        mListener.onRoomFull();
                    } else {
                        try {
                            // An ack with exactly two arguments throws on args[2]. This inner
                            // catch absorbs that, so the client list is still processed.
                            if (args.length >= 2 && args[2] != null) {
                                myId = (String) args[2];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject jsonObject = (JSONObject) args[1];
                        if (jsonObject.has("clients")) {
                            try {
                                jsonObject = jsonObject.getJSONObject("clients");
                                // Each key of clients is a peer id. Its screen, video and audio
                                // values are parsed from strings, so anything other than true,
                                // ignoring case, becomes false.
                                Iterator<?> keysArray = jsonObject.keys();
                                // The list is rebuilt from scratch for each acknowledgement.
                                objClients.clear();
                                while (keysArray.hasNext()) {
                                    String key = (String) keysArray.next();
                                    ObjClient objClient = new ObjClient();
                                    objClient.setId(key);
                                    JSONObject keyObject = jsonObject
                                            .getJSONObject(key);

                                    if (keyObject.has("screen")) {
                                        objClient.setScreen(Boolean
                                                .parseBoolean(keyObject
                                                        .getString("screen")));
                                    }

                                    if (keyObject.has("video")) {
                                        objClient.setVideo(Boolean
                                                .parseBoolean(keyObject
                                                        .getString("video")));
                                    }

                                    if (keyObject.has("audio")) {
                                        objClient.setAudio(Boolean
                                                .parseBoolean(keyObject
                                                        .getString("audio")));
                                    }
                                    objClients.add(objClient);
                                }
                                // Offers go out only after the whole list is parsed. A JSON error
                                // anywhere in it skips addIce for every client.
                                addIce();
                            } catch (JSONException e) {
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    mListener.onRoomFull();
                }
            }
        });
    }

    // ------------------Socket-----------------------------
    public Socket getSocket(String host) {

        // Builds the socket once. Later calls reuse it and connect only if it is not connected.
        if (client == null) {
            try {
                MessageHandler messageHandler = new MessageHandler();
                // TLS context with the default key and trust managers, from the null arguments,
                // and a fresh SecureRandom. It is also installed as the default for new socket.io
                // connections.
                SSLContext mySSLContext = SSLContext.getInstance("TLS");
                mySSLContext.init(null, null, new SecureRandom());
                IO.setDefaultSSLContext(mySSLContext);

                // Replace the default hostname verifier
                HttpsURLConnection.setDefaultHostnameVerifier(new RelaxedHostNameVerifier());

                // Set DefaultHostnameVerifier and SSLContext
                IO.Options opts = new IO.Options();
                // forceNew gives this client its own manager rather than a shared cached one.
                // reconnection lets the library retry, and each successful reconnect fires
                // EVENT_CONNECT again.
                opts.forceNew = true;
                opts.reconnection = true;
                opts.secure = true;
                opts.sslContext = mySSLContext;

                client = IO.socket(host, opts);
                // The first connect joins the room. A later connect, with myId known, clears the
                // UI, asks the server to remove the old id, empties the local peer, stream-room
                // and client tables and joins again, so every peer is rebuilt from the new ack.
                // onCallReady fires in both cases.
                client.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_CONNECT");
                        mSocketListener.onConnect();
                        if (myId == null) {
                            joinRoon();
                        } else {
                            mListener.onRemveAll();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("id", myId);
                                client.emit("removeClient", json);
                                peers.clear();
                                mRoomStreams.clear();
                                objClients.clear();
                                joinRoon();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mListener.onCallReady("");
                    }
                }).on("message", messageHandler.onMessage)
                        .on( "share_screen", messageHandler.onMessage)
                        .on("stunservers", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_stunservers");
                        // Only the first entry of the array is read, and only if it has a url
                        // field.
                        JSONArray jsonArray = (JSONArray) args[0];
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.has("url")) {
                                String url = jsonObject.getString("url");
                                Log.d("Json ", url);
                                iceServers.add(new PeerConnection.IceServer(url));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).on("turnservers", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_turnservers");
                        JSONArray jsonArray = (JSONArray) args[0];
                        JSONObject jsonObject;
                        // Each entry with urls, username and credential becomes an ICE server.
                        // Only the first url of its urls array is used.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.has("urls")
                                            && jsonObject.has("username")
                                            && jsonObject.has("credential")) {
                                        String username = jsonObject
                                                .getString("username");
                                        String credential = jsonObject
                                                .getString("credential");
                                        JSONArray urls = jsonObject
                                                .getJSONArray("urls");
                                        String stringURL = "";
                                        if (urls != null && urls.length() > 0) {
                                            stringURL = urls.getString(0);
                                        }
                                        Log.d("Json ", username + " " + stringURL);
                                        iceServers
                                                .add(new PeerConnection.IceServer(
                                                        stringURL, username,
                                                        credential));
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
                        // A full event has the same effect as a full join acknowledgement.
                        mListener.onRoomFull();
                    }
                }).on("remove", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "onUserRemove");
                        Log.d(LOG_TAG, args.toString());
                        {
                            // Passes the removed client's id, or an empty string when the field is
                            // missing. Peers are not touched here; removal is left to the
                            // listener.
                            JSONObject jsonObject = (JSONObject) args[0];
                            String id = "";
                            try {
                                if (jsonObject.has("id")) {
                                    id = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mListener.onUserRemove(id);
                        }
                    }
                }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_DISCONNECT");
                    }
                }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_CONNECT_ERROR");
                    }
                }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Only a connect timeout is reported to the listener. Connect errors,
                        // disconnects and reconnect outcomes are just logged.
                        Log.d(LOG_TAG, "EVENT_CONNECT_TIMEOUT");
                        mListener.onConnectError();

                    }
                }).on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT");
                    }
                }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_ERROR");
                    }
                }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_FAILED");
                    }
                }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECT_ATTEMPT");

                    }
                }).on( "reconnecting", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(LOG_TAG, "EVENT_RECONNECTING");
                        // Tells the socket listener a reconnect is under way. The rejoin itself
                        // happens in the connect handler.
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
        // Connects only when not already connected, so a repeated call does not start a second
        // connection.
        if (!client.connected()) {
            Log.d(LOG_TAG, "Connecting with Socket...");
            client.connect();
        } else
            Log.d(LOG_TAG, "Socket Connected client");
        return client;
    }

    /**
     * Stops capture while paused, and onResume restarts the same source. Both do nothing when no
     * video source exists, for example before start or with video disabled.
     */
    public void onPause() {
        if (videoSource != null)
            videoSource.stop();
    }

    public void onResume() {
        if (videoSource != null)
            videoSource.restart();
    }

    /**
     * Disposes each peer connection before the video source and the factory that created them,
     * then disconnects and closes the socket. The factory cannot be used after this.
     */
    public void onDestroy() {
        for (Peer peer : peers.values()) {
            peer.pc.dispose();
        }
        videoSource.dispose();
        factory.dispose();
        client.disconnect();
        client.close();

    }

    /**
     * Linear scan of the 20 slot flags. It returns the first free index, or MAX_PEER as a sentinel
     * when none is free, and callers test for that before creating a peer.
     */
    private int findEndPoint() {
        for (int i = 0; i < MAX_PEER; i++)
            if (!endPoints[i])
                return i;
        return MAX_PEER;
    }

    /**
     * Builds the local stream first, so it exists before readyToStream tells the server that this
     * client can stream under the given name.
     */
    public void start(String name) {
        setCamera();
        try {
            JSONObject message = new JSONObject();
            message.put("name", name);
            client.emit("readyToStream", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least two cameras and a capturer. No completion handler is passed to switchCamera.
     */
    public void swithCamera() {
        if (numberOfCameras >= 2) {
            if (videoCapturer != null) {
                videoCapturer.switchCamera(null);
            }
        }
    }

    /**
     * Set up the local media stream with camera and microphone tracks.
     */
    private void setCamera() {
        // video
        numberOfCameras = CameraEnumerationAndroid.getDeviceCount();
        videoCapturer = getVideoCapturer();
        // A random lowercase UUID labels the stream. The track ids are built from it with the v0
        // and a0 suffixes.
        String streamLabel = UUID.randomUUID().toString().toLowerCase();
        localMS = factory.createLocalMediaStream(streamLabel);

        // The video track is added only when video is enabled, but the capturer is opened either
        // way. With height 720, width 1280 and 30 fps, the mandatory constraints are maxHeight
        // 720, maxWidth 1280 and minimum and maximum frame rate both 30, which pins the rate.
        if (pcParams.videoCallEnabled) {
            MediaConstraints videoConstraints = new MediaConstraints();
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "maxHeight", Integer.toString(pcParams.videoHeight)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "maxWidth", Integer.toString(pcParams.videoWidth)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "maxFrameRate", Integer.toString(pcParams.videoFps)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                    "minFrameRate", Integer.toString(pcParams.videoFps)));
            videoSource = factory.createVideoSource(videoCapturer,
                    videoConstraints);
            VideoTrack videoTrack = factory
                    .createVideoTrack(streamLabel + "v0", videoSource);
            localMS.addTrack(videoTrack);
        }

        // Set audio input
        AudioSource audioSource = factory
                .createAudioSource(new MediaConstraints());
        // The audio track is added unconditionally, so audioTracks.get(0) in onSwitchAudio finds
        // it once the stream exists.
        AudioTrack audioTrack = factory.createAudioTrack(streamLabel + "a0",
                audioSource);
        localMS.addTrack(audioTrack);

        // The listener gets the stream to render locally. Peers created after this receive it
        // through addStream.
        mListener.onLocalStream(localMS);
    }

    // Use the front-facing camera when more than one camera is available,
    // otherwise the first camera.
    private VideoCapturerAndroid getVideoCapturer() {
        // Starts from device 0 and switches to the named front camera only when more than one
        // camera exists and a front one is reported. numberOfCameras must already be set, which
        // setCamera does just before calling this.
        String frontCameraDeviceName = CameraEnumerationAndroid
                .getDeviceName(0);
        String frontCameraFacing = CameraEnumerationAndroid
                .getNameOfFrontFacingDevice();
        if (numberOfCameras > 1 && frontCameraFacing != null) {
            frontCameraDeviceName = frontCameraFacing;
        }
        Log.d(TAG, "Opening camera: " + frontCameraDeviceName);
        VideoCapturerAndroid videoCapturer = (VideoCapturerAndroid) VideoCapturerAndroid
                .create(frontCameraDeviceName);
        if (videoCapturer == null) {
            return null;
        }
        return videoCapturer;
    }

    /**
     * Does nothing before start. Otherwise it flips the flag and enables or disables the first
     * audio track, which mutes what peers receive without renegotiation.
     */
    public void onSwitchAudio(Context context) {
        if (localMS == null)
            return;
        if (stateAudio) {
            stateAudio = false;
            Toast.makeText(context, "Mic off", Toast.LENGTH_SHORT).show();
            localMS.audioTracks.get(0).setEnabled(false);
        } else {
            stateAudio = true;
            localMS.audioTracks.get(0).setEnabled(true);
            Toast.makeText(context, "Mic on", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts audio into in-call mode on every call, then flips the speakerphone. The toggle starts
     * from the stored flag, not from the device's current routing.
     */
    public void onSpeakerPhone(Context context) {

        AudioManager audioManager = ((AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE));
        if (audioManager == null)
            return;
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        if (stateSpeakerPhone) {
            stateSpeakerPhone = false;
            Toast.makeText(context, "Speakerphone off", Toast.LENGTH_SHORT).show();
            audioManager.setSpeakerphoneOn(false);
        } else {
            stateSpeakerPhone = true;
            audioManager.setSpeakerphoneOn(true);
            Toast.makeText(context, "Speakerphone on", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same toggle as onSwitchAudio, applied to the first video track. setCamera adds that track
     * only when video calls are enabled.
     */
    public void onOffCam(Context context) {
        if (localMS == null)
            return;
        if (stateCam) {
            stateCam = false;
            Toast.makeText(context, "Cam off", Toast.LENGTH_SHORT).show();
            localMS.videoTracks.get(0).setEnabled(false);
        } else {
            stateCam = true;
            localMS.videoTracks.get(0).setEnabled(true);
            Toast.makeText(context, "cam on", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops capture, forgets all peers, and disconnects the signalling socket and, if connected,
     * the screen-share socket. Unlike onDestroy, it disposes no connection, source or factory.
     */
    public void disConnect() {
        videoSource.stop();
        peers.clear();
        client.disconnect();
        if (clientStream != null && clientStream.connected())
            clientStream.disconnect();
    }

    //get my id
    public String getMyId() {
        return myId;
    }

    // ---------------------ShareScreen--------------------------

    public void createNewConToRoomStream(String vRoomName) {
        // Opens a second socket for the screen-share room through SocKetJoinRoomStream and keeps
        // both the helper and its socket.
        Log.d("ShareScreen", "createNewConToRoomStream roomName = " + vRoomName);
        joinRoomStream = new SocKetJoinRoomStream(vRoomName, mSocketStreamAdd, mActivity, roomStreamListener);
        clientStream = joinRoomStream.getSocket();
    }

    /**
     * Switches rooms on the existing stream socket when one exists. Otherwise it creates the
     * socket for the given room.
     */
    public void changeRoomShareScreen(String vRoomName) {
        if (clientStream != null) {
            joinRoomStream.changeRoon(vRoomName);
        } else
            createNewConToRoomStream(vRoomName);
    }

    /**
     * Moves the payload type of codec to the front of the first m=audio or m=video line, so it
     * becomes the preferred format. The input is returned unchanged when either that line or the
     * codec's rtpmap is missing. The codec name goes into the regex as given.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        String mediaDescription = "m=video ";
        if (isAudio)
            mediaDescription = "m=audio ";
        // The loop stops once both the media line and the rtpmap are found. The media line itself
        // is never tested against the rtpmap pattern.
        for (int i = 0; (i < lines.length)
                && (mLineIndex == -1 || codecRtpMap == null); i++) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
                continue;
            }
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
            }
        }
        if (mLineIndex == -1) {
            Log.w(TAG, "No " + mediaDescription + " line, so can't prefer "
                    + codec);
            return sdp;
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec);
            return sdp;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at "
                + lines[mLineIndex]);
        // Example: m=video 9 UDP/TLS/RTP/SAVPF 96 97 100 with codec payload 100 becomes m=video 9
        // UDP/TLS/RTP/SAVPF 100 96 97. The first three fields are kept, and the chosen type is
        // removed from its old place.
        String[] origLineParts = lines[mLineIndex].split(" ");
        // Three fields or fewer means there is no format list, so the line is logged and left as
        // it is.
        if (origLineParts.length > 3) {
            StringBuilder newMLine = new StringBuilder();
            int origPartIndex = 0;
            // Format is: m=<media> <port> <proto> <fmt> ...
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(origLineParts[origPartIndex++]).append(" ");
            newMLine.append(codecRtpMap);
            for (; origPartIndex < origLineParts.length; origPartIndex++) {
                if (!origLineParts[origPartIndex].equals(codecRtpMap)) {
                    newMLine.append(" ").append(origLineParts[origPartIndex]);
                }
            }
            lines[mLineIndex] = newMLine.toString();
            Log.d(TAG, "Change media description: " + lines[mLineIndex]);
        } else {
            Log.e(TAG, "Wrong SDP media description format: "
                    + lines[mLineIndex]);
        }
        // Lines are rejoined with a CRLF after each one, so the rebuilt text ends in CRLF.
        StringBuilder newSdpDescription = new StringBuilder();
        for (String line : lines) {
            newSdpDescription.append(line).append("\r\n");
        }
        return newSdpDescription.toString();
    }

    /**
     * Adds a start bitrate for codec to the SDP, either appended to the codec's existing a=fmtp
     * line or as a new fmtp line right after its rtpmap. Video uses
     * VIDEO_CODEC_PARAM_START_BITRATE in kbps. Audio uses AUDIO_CODEC_PARAM_BITRATE in bps, so
     * bitrateKbps 32 becomes 32000.
     */
    private static String setStartBitrate(String codec, boolean isVideoCodec,
                                          String sdpDescription, int bitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        // Search for codec rtpmap in format
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        // Only the first matching rtpmap line is used, and its index decides where a new fmtp line
        // goes.
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Log.w(TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        Log.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at "
                + lines[rtpmapLineIndex]);

        // Check if a=fmtp string already exist in remote SDP for this codec and
        // update it with new bitrate parameter.
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        // The fmtp pattern needs at least one key=number parameter right after the payload type.
        // a=fmtp:96 apt=100 matches. a=fmtp:96 foo=bar does not, and a new line is added instead.
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Log.d(TAG, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    // Appended after a semicolon. For 1000 kbps video, a=fmtp:96 apt=100 becomes
                    // a=fmtp:96 apt=100; followed by the video start-bitrate parameter set to
                    // 1000.
                    lines[i] += "; " + VIDEO_CODEC_PARAM_START_BITRATE + "="
                            + bitrateKbps;
                } else {
                    lines[i] += "; " + AUDIO_CODEC_PARAM_BITRATE + "="
                            + (bitrateKbps * 1000);
                }
                Log.d(TAG, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line after the rtpmap line if no such line exist for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                // Reached only when no fmtp line was updated. For payload 96 and 1000 kbps video,
                // the inserted line is a=fmtp:96 followed by the start-bitrate parameter set to
                // 1000.
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " "
                            + VIDEO_CODEC_PARAM_START_BITRATE + "="
                            + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " "
                            + AUDIO_CODEC_PARAM_BITRATE + "="
                            + (bitrateKbps * 1000);
                }
                Log.d(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }

        }
        return newSdpDescription.toString();
    }

    /**
     * Callbacks into the UI layer. Most are invoked from socket callbacks or WebRTC observers
     * rather than the main thread, so implementations should not assume the main thread.
     */
    public interface RtcListener {
        void onCallReady(String callId);

        /**
         * Called with CONNECTING when a camera peer is built, then with CONNECTED or DISCONNECTED
         * from ICE state changes.
         */
        void onStatusChanged(String id, String newStatus, ObjInforUser inforUser);

        void onLocalStream(MediaStream localStream);

        /**
         * endPoint here receives the peer's map key, not its slot number.
         */
        void onAddRemoteStream(MediaStream remoteStream, String endPoint, ObjInforUser inforUser);

        void onRemoveRemoteStream(String endPoint, ObjInforUser inforUser);

        void onRoomFull();

        void onUserRemove(String id);

        void onRemveAll();

        void onConnectError();

        /**
         * Raised for a sendFile announcement. An acceptFile reply from this side is what makes the
         * sender run startSendFile.
         */
        void onNewShareFile(ObjMetadata objMetadata, ObjInforUser inforUser);

        void onSendFile(Boolean check);

        void onReceviFilebefor(ObjMetadata objMetadata);

        void onReceviMessDataChannel(String message);

        /**
         * Receives the total number of bytes gathered so far, not a percentage.
         */
        void onReceviFiling(int processing);

        /**
         * Receives text built from the sender id and the file name after a verified save.
         */
        void onReceviFiled(String path);

        void onNewClientShareScreen(ObjInforUser inforUser, String vNameRooms, String vId, String roomType);

        void onCancelClientShareScreen(ObjInforUser inforUser, String vNameRooms, String vId, String roomType);

        void onNewMessage(JSONObject json, String userName);

        void onTyping(JSONObject json);

        void onStopTyping(JSONObject json);

        /**
         * length is the size string from the cboardOn payload.
         */
        void onOpenCBoard(ObjInforClient inforClient, String length, JSONObject payload);

        void onCloseCBoard(ObjInforClient inforClient);

        /**
         * action is 1 for drawing, 2 for undo, 3 for redo and 4 for clear. The payload is the
         * whole message JSON, not only its payload field.
         */
        void onDrawCBoard(int action, ObjInforClient inforClient, JSONObject payload);

        void onShareDataChannel(Bitmap bitmap);

    }

    /**
     * One remote participant. It owns its PeerConnection, observes the offers and answers it
     * creates, and observes the connection to relay candidates, streams and incoming data
     * channels.
     */
    private class Peer implements SdpObserver, PeerConnection.Observer {
        private PeerConnection pc;
        private DataChannel dataChannelSend;
        private String id;
        private DcObserverMess observerMess;
        private DcObserverFile observerFile;
        /**
         * Slot index from findEndPoint. The screen-share constructor leaves it at 0.
         */
        private int endPoint;

        /**
         * Sends the created offer or answer through signalling, then applies it locally. The
         * trailing SCREEN is stripped so a screen-share peer's answer goes to the sender's real
         * id: key abcSCREEN sends to abc.
         */
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("type", sdp.type.canonicalForm());
                payload.put("sdp", sdp.description);
                sendMessage(id.replaceFirst("SCREEN$", ""), sdp.type.canonicalForm(), payload);
                pc.setLocalDescription(Peer.this, sdp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
            Log.d("onSetSuccess", "onSetSuccess");
        }

        /**
         * Failures are only logged. No listener call or retry follows.
         */
        @Override
        public void onCreateFailure(String error) {
            Log.d("onCreateFailure", error);

        }

        @Override
        public void onSetFailure(String error) {
            Log.d("onSetFailure", error);
        }

        @Override
        public void onSignalingChange(
                PeerConnection.SignalingState signalingState) {
        }

        /**
         * DISCONNECTED drops the peer through removePeer, which also reports stream removal, and
         * then reports the status. CONNECTED is reported. Other states are ignored.
         */
        @Override
        public void onIceConnectionChange(
                PeerConnection.IceConnectionState iceConnectionState) {
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                Log.d("DISCONNECTED", id);
                removePeer(id);
                mListener.onStatusChanged(id, "DISCONNECTED", inforUsers.get(id));
            } else if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                mListener.onStatusChanged(id, "CONNECTED", inforUsers.get(id));
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        @Override
        public void onIceGatheringChange(
                PeerConnection.IceGatheringState iceGatheringState) {

        }

        /**
         * Each local candidate is sent as soon as it appears, with the same SCREEN stripping as
         * the SDP. The field names match what AddIceCandidateCommand reads on receipt.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            try {
                JSONObject payload = new JSONObject();
                JSONObject object = new JSONObject();
                object.put("sdpMLineIndex", candidate.sdpMLineIndex);
                object.put("sdpMid", candidate.sdpMid);
                object.put("candidate", candidate.sdp);
                payload.put("candidate", object);
                sendMessage(id.replaceFirst("SCREEN$", ""), "candidate", payload);
                Log.d("candidate", payload.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The remote stream goes to the listener keyed by peer id, together with user info if a
         * connectPeer has arrived.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            Log.d(TAG, "onAddStream " + stream.label());
            mListener.onAddRemoteStream(stream, id, inforUsers.get(id));
        }

        /**
         * Losing the remote stream removes the whole peer entry.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            Log.d(TAG, "onRemoveStream " + stream.label());
            removePeer(id);
        }

        /**
         * Routes channels opened by the remote side. The screen-share label is ignored, and
         * textChannel gets a message observer. Any label containing fileTransfer gets a new file
         * observer, which replaces this peer's previous one. Other labels get no observer.
         */
        @Override
        public void onDataChannel(DataChannel dc) {
            if (dc.label().equals("screenSharering"))
                return;
            Log.d(TAG, "onDataChannel");
            String label = dc.label();
            if (label.equals("textChannel")) {
                observerMess = new DcObserverMess(dc);
                dc.registerObserver(observerMess);
            } else if (label.contains("fileTransfer")) {
                observerFile = new DcObserverFile(dc, id);
                dc.registerObserver(observerFile);
            }
            Log.d(TAG, "lable DataChannel");
        }

        @Override
        public void onRenegotiationNeeded() {

        }

        /**
         * Camera peer: builds the connection from the shared ICE list and constraints, with TCP
         * candidates off, all media bundled on one transport, RTCP multiplexed and ECDSA
         * certificates. It then opens its own outgoing textChannel.
         */
        public Peer(String id, int endPoint) {
            Log.d(TAG, "new Peer: " + id + " " + endPoint);
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
            config.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            config.keyType = PeerConnection.KeyType.ECDSA;
            pc = factory.createPeerConnection(config, pcConstraints, this);
            this.id = id;
            this.endPoint = endPoint;

            // set protocol
            DataChannel.Init initProtocol = new DataChannel.Init();
            initProtocol.protocol = "trinam_msg_protocol";
            // send text

            dataChannelSend = pc.createDataChannel("textChannel", initProtocol);

            // Reported once the connection exists. The user info is null if no connectPeer has
            // been received for this id yet.
            mListener.onStatusChanged(id, "CONNECTING", inforUsers.get(id));
        }

        /**
         * Screen-share receiver: uses the ICE list and the caller's constraints directly. It opens
         * no data channel, adds no local stream and reports no CONNECTING status.
         */
        public Peer(String id, MediaConstraints pcConstraints) {
            Log.d(TAG, "new Peer: " + id + " " + endPoint);
            this.pc = factory.createPeerConnection(iceServers, pcConstraints,
                    this);
            this.id = id;
        }

    }

    /**
     * Handles answer by applying the remote SDP to the existing peer. The peer must already be in
     * the map.
     */
    private class SetRemoteSDPCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload)
                throws JSONException {
            Log.d(TAG, "SetRemoteSDPCommand");
            Peer peer = peers.get(peerId);
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(payload
                            .getString("type")), payload.getString("sdp"));
            peer.pc.setRemoteDescription(peer, sdp);
        }
    }

    /**
     * Applies a received candidate only once the remote description is set. Earlier candidates are
     * not stored, so they are not applied later.
     */
    private class AddIceCandidateCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload)
                throws JSONException {
            Log.d(TAG, "AddIceCandidateCommand");
            PeerConnection pc = peers.get(peerId).pc;
            if (pc.getRemoteDescription() != null) {
                IceCandidate candidate = new IceCandidate(payload
                        .getJSONObject("candidate").getString("sdpMid"),
                        payload.getJSONObject("candidate").getInt(
                                "sdpMLineIndex"), payload.getJSONObject(
                        "candidate").getString("candidate"));
                pc.addIceCandidate(candidate);
                Log.d(" AddIceCandidateCommand", payload.toString());
            }
        }
    }

    // Send an offer to a peer
    private class CreateOfferCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload)
                throws JSONException {
            Log.d(TAG, "CreateOfferCommand");
            Peer peer = peers.get(peerId);
            // The offer reaches the peer through Peer.onCreateSuccess. The payload is null for
            // init and is not read.
            peer.pc.createOffer(peer, pcConstraints);
        }
    }

    // Send Answer to a peer
    private class CreateAnswerCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload)
                throws JSONException {
            Log.d(TAG, "CreateAnswerCommand");
            Peer peer = peers.get(peerId);
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(payload
                            .getString("type")), payload.getString("sdp"));
            // The remote offer is applied before createAnswer, because the answer is generated
            // against the current remote description. The answer then goes out through
            // onCreateSuccess.
            peer.pc.setRemoteDescription(peer, sdp);

            peer.pc.createAnswer(peer, pcConstraints);
        }
    }

    /**
     * One signalling step, looked up by message type in MessageHandler.commandMap.
     */
    private interface Command {
        void execute(String peerId, JSONObject payload) throws JSONException;
    }

    private class MessageHandler {
        private HashMap<String, Command> commandMap;

        /**
         * init starts an offer, offer produces an answer, answer completes a local offer, and
         * candidate adds a remote candidate. Any other type that reaches dispatch finds no entry.
         */
        private MessageHandler() {
            this.commandMap = new HashMap<String, Command>();
            commandMap.put("init", new CreateOfferCommand());
            commandMap.put("offer", new CreateAnswerCommand());
            commandMap.put("answer", new SetRemoteSDPCommand());
            commandMap.put("candidate", new AddIceCandidateCommand());
        }

        private Emitter.Listener onId = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

            }
        };

        /**
         * Central dispatcher for message and share_screen events. Chat, typing, file, whiteboard,
         * connectPeer and screen-share notices are handled inline and return. The remaining types
         * are signalling and go to a Command, after a peer is created for an unknown sender.
         */
        private Emitter.Listener onMessage = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject json = (JSONObject) args[0];
                String from;
                JSONObject payload;
                String type = "";
                try {
                    // If join gave no id, the first addressed message supplies it.
                    if (json.has("to")) {
                        if (myId == null || myId.length() == 0) {
                            myId = json.getString("to");
                        }
                    }
                    from = json.getString("from");
                    type = json.getString("type");
                    Log.d(LOG_TAG, type);
                    // mute and unmute are accepted and dropped. text goes to the listener with the
                    // sender's name.
                    if (type.equals("mute") || type.equals("unmute")
                            || type.equals("text")) {
                        if (type.equals("text")) {
                            mListener.onNewMessage((JSONObject) args[0],
                                    inforUsers.get(from).getUserName());
                        }
                        return;
                    }
                    // typing mess
                    else if (type.equals("typing")) {
                        mListener.onTyping((JSONObject) args[0]);
                        return;
                    } else if (type.equals("stop typing")) {
                        mListener.onStopTyping((JSONObject) args[0]);
                        return;
                    }
                    // share file
                    else if (type.equals("sendFile")) {
                        payload = ((JSONObject) args[0]).getJSONObject(
                                "payload");
                        ObjMetadata objMetadata = new ObjMetadata();
                        objMetadata.setFileName(payload.getString("name"));
                        objMetadata.setLink(payload.optString("link"));
                        // fileSize may arrive as a number or as text. getString turns either into
                        // text before trimming and parsing, so 40000 and " 40000 " both give
                        // 40000.
                        objMetadata.setFileSize(Integer.parseInt(payload
                                .getString("fileSize").toString().trim()));
                        mListener.onNewShareFile(objMetadata, inforUsers.get(from));
                        return;
                    } else if (type.equals("acceptFile")) {
                        // The accepting peer's reply starts the transfer to that sender. Malformed
                        // replies are skipped without logging.
                        try {
                            payload = ((JSONObject) args[0]).getJSONObject(
                                    "payload");
                            String name = payload.getString("name");
                            String size = payload.getString("fileSize");
                            startSendFile(name, size, from);
                        } catch (JSONException e) {
                        }
                        return;
                    } else if (type.equals("cboardOn")) {
                        // cboardOn forwards the size string and the payload. The sender's name and
                        // id come from its connectPeer entry, as in the other whiteboard branches.
                        Log.d(LOG_TAG, "MESS_CBOARD_ON" + json);
                        if (json.has("payload")) {
                            payload = json.getJSONObject("payload");
                            String size = payload.getString("size");
                            ObjInforClient inforClient = new ObjInforClient();
                            inforClient.setUserName(inforUsers.get(from)
                                    .getUserName());
                            inforClient.setUserId(inforUsers.get(from)
                                    .getUserId());
                            mListener.onOpenCBoard(inforClient, size, payload);
                        }
                        return;
                    } else if (type.equals("cboardOff")) {
                        Log.d(LOG_TAG, "MESS_CBOARD_OFF" + json);
                        ObjInforClient inforClient = new ObjInforClient();
                        inforClient.setUserName(inforUsers.get(from)
                                .getUserName());
                        inforClient.setUserId(inforUsers.get(from).getUserId());
                        mListener.onCloseCBoard(inforClient);
                        return;
                    } else if (type.equals("cboardDrawing")) {
                        Log.d(LOG_TAG, "MESS_CBOARD_DRAW" + json);
                        ObjInforClient inforClient = new ObjInforClient();
                        inforClient.setUserName(inforUsers.get(from)
                                .getUserName());
                        inforClient.setUserId(inforUsers.get(from).getUserId());
                        mListener.onDrawCBoard(1, inforClient, json);
                        return;
                    } else if (type.equals("cboardDrawingUndo")) {
                        Log.d(LOG_TAG, "MESS_CBOARD_UNDO" + json);
                        ObjInforClient inforClient = new ObjInforClient();
                        inforClient.setUserName(inforUsers.get(from)
                                .getUserName());
                        inforClient.setUserId(inforUsers.get(from).getUserId());
                        mListener.onDrawCBoard(2, inforClient, json);
                        return;
                    } else if (type.equals("cboardDrawingRedo")) {
                        Log.d(LOG_TAG, "MESS_CBOARD_REDO" + json);
                        ObjInforClient inforClient = new ObjInforClient();
                        inforClient.setUserName(inforUsers.get(from)
                                .getUserName());
                        inforClient.setUserId(inforUsers.get(from).getUserId());
                        mListener.onDrawCBoard(3, inforClient, json);
                        return;
                    } else if (type.equals("cboardDrawingClear")) {
                        Log.d(LOG_TAG, "MESS_CBOARD_CLEAR" + json);
                        ObjInforClient inforClient = new ObjInforClient();
                        inforClient.setUserName(inforUsers.get(from)
                                .getUserName());
                        inforClient.setUserId(inforUsers.get(from).getUserId());
                        mListener.onDrawCBoard(4, inforClient, json);
                        return;
                    } else if (type.equals("connectPeer")) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        try {
                            from = jsonObject.getString("from");
                            payload = jsonObject.getJSONObject("payload");
                            String userName = payload.getString("username");
                            String b64Ava = payload.getString("avatar");
                            ObjInforUser inforUser = new ObjInforUser();
                            inforUser.setUserId(from);
                            inforUser.setUserName(userName);
                            inforUser.setUserAvata(b64Ava);
                            inforUsers.put(from, inforUser);
                        } catch (JSONException e) {
                        }
                        return;
                    } else if (type.equals("screenSharingOn")) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        try {
                            from = jsonObject.getString("from");
                            payload = jsonObject.getJSONObject("payload");
                            // Stores the sender's stream room and notifies the listener with the
                            // message's roomType, which is empty when absent.
                            String streamRoom = payload.getString("room");
                            String roomType = "";
                            if (jsonObject.has("roomType")) {
                                roomType = jsonObject.getString("roomType");
                            }

                            mRoomStreams.put(from, streamRoom);
                            mListener.onNewClientShareScreen(inforUsers.get(from), streamRoom, from, roomType);

                        } catch (JSONException e) {
                        }
                        return;
                    } else if (type.equals("screenSharingOff")) {
                        JSONObject jsonObject = (JSONObject) args[0];
                        try {
                            from = jsonObject.getString("from");
                            payload = jsonObject.getJSONObject("payload");
                            String streamRoom = payload.getString("room");

                            // Forgets the sender's stream room. The notice still carries the room
                            // name from the payload.
                            mRoomStreams.remove(from);
                            String roomType = "";
                            if (jsonObject.has("roomType")) {
                                roomType = jsonObject.getString("roomType");
                            }
                            mListener.onCancelClientShareScreen(inforUsers.get(from), streamRoom, from, roomType);

                        } catch (JSONException e) {
                        }
                        return;
                    } else
                        payload = null;

                    // init carries no payload to read. Every other signalling type must have one,
                    // or the JSONException ends handling.
                    if (!type.equals("init"))
                        payload = json.getJSONObject("payload");

                    // a screen-share offer gets its own peer (key: the sender's id + "SCREEN"; its answer and
                    // candidates go to the sender's id), which answers it; an unknown peer is added
                    if (json.has("roomType")
                            && json.getString("roomType").equals("screen")
                            && type.equals("offer")) {
                        // These constraints are built fresh here rather than taken from the shared
                        // pcConstraints. The peer is put in the map directly and takes no slot.
                        MediaConstraints pcConstraints = new MediaConstraints();
                        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                                "OfferToReceiveAudio", "true"));
                        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                                "OfferToReceiveVideo", "true"));
                        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                                "DtlsSrtpKeyAgreement", "true"));
                        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                                "internalSctpDataChannels", "true"));
                        String peerId = from + "SCREEN";
                        Peer peer = new Peer(peerId, pcConstraints);

                        peers.put(peerId, peer);
                        SessionDescription sdp = new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(payload
                                        .getString("type")), payload
                                .getString("sdp"));
                        peer.pc.setRemoteDescription(peer, sdp);
                        peer.pc.createAnswer(peer, pcConstraints);
                    } else if (!peers.containsKey(from)) {
                        // if max peer is reach, ignore incomming call
                        int endPoint = findEndPoint();
                        if (endPoint != MAX_PEER) {

                            // The new peer carries the local stream, and a connectPeer reply goes
                            // out before the command runs so the sender gets this user's info. For
                            // example, an offer from an unknown id creates the peer, then
                            // CreateAnswerCommand answers it.
                            addPeer(from, endPoint).pc.addStream(localMS);
                            try {
                                JSONObject payloadBack = new JSONObject();
                                payloadBack.put("username", userName);
                                payloadBack.put("avatar", strb64Avata);
                                payloadBack.put("type", "video");
                                JSONObject jsonBack = new JSONObject();
                                jsonBack.put("to", from);
                                jsonBack.put("type", "connectPeer");
                                jsonBack.put("payload", payloadBack);
                                client.emit("message", jsonBack);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            commandMap.get(type).execute(from, payload);
                        }

                    } else {
                        // Known sender: the command runs on the existing peer.
                        commandMap.get(type).execute(from, payload);
                    }
                } catch (JSONException e) {
                    // A parse error anywhere skips the message and logs the type read so far.
                    e.printStackTrace();
                    Log.d(LOG_TAG, type);
                }
            }
        };

    }

    /**
     * Receives text messages sent over a data channel.
     */
    private class DcObserverMess implements DataChannel.Observer {
        String lable;
        String type;
        DataChannel mDataChannel;
        String message = "";

        public DcObserverMess(DataChannel dataChannel) {
            lable = dataChannel.label();
            mDataChannel = dataChannel;
        }

        @Override
        public void onBufferedAmountChange(long arg0) {

        }

        /**
         * Copies the remaining bytes and decodes them with the default charset. The text must be
         * JSON with type and message fields, and only message is passed on. Any failure is logged
         * and the buffer is dropped.
         */
        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            ByteBuffer data = buffer.data;
            byte[] bytesReceive = new byte[data.remaining()];
            data.get(bytesReceive);
            String receivedText = new String(bytesReceive);
            try {
                JSONObject jsonObject = new JSONObject(receivedText);
                type = jsonObject.getString("type");

                message = jsonObject.getString("message");
                mListener.onReceviMessDataChannel(message);
            }
            catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + receivedText
                        + "\"");
            }
        }

        /**
         * Only logs the new channel state.
         */
        @Override
        public void onStateChange() {
            mDataChannel.state().toString();
            Log.d(TAG, "DataChannel: onStateChange: "
                    + mDataChannel.state());
        }
    }

    /**
     * Receives one file per channel. The first buffer is metadata JSON and every later buffer is
     * appended. The file is checked and saved when the byte count reaches the announced size.
     */
    private class DcObserverFile implements DataChannel.Observer {
        String lable;
        String idSend;
        ObjMetadata objMetadata;
        byte[] bytesFile;
        DataChannel mDataChannel;

        public DcObserverFile(DataChannel dataChannel, String id) {
            lable = dataChannel.label();
            mDataChannel = dataChannel;
            idSend = id;
        }

        @Override
        public void onBufferedAmountChange(long arg0) {

        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // objMetadata stays null if the first buffer is not valid JSON, so the next buffer is
            // tried as metadata again.
            if (objMetadata == null) {
                ByteBuffer data = buffer.data;
                byte[] bytesReceive = new byte[data.remaining()];
                data.get(bytesReceive);
                String receivedText = new String(bytesReceive);
                try {
                    JSONObject jsonObject = new JSONObject(receivedText);
                    objMetadata = new ObjMetadata();
                    objMetadata.setFileName(jsonObject.getString("name"));
                    objMetadata.setFileSize(Integer.parseInt(jsonObject
                            .getString("size")));
                    objMetadata.setStrSHA(jsonObject.getString("hash"));
                    bytesFile = new byte[0];
                    mListener.onReceviFilebefor(objMetadata);
                }
                catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + receivedText
                            + "\"");
                }
            } else {
                ByteBuffer data = buffer.data;
                byte[] dataReceive = new byte[data.remaining()];
                data.get(dataReceive);
                try {
                    // Each chunk copies the bytes received so far into a new array with the chunk
                    // appended. After two 16384-byte chunks, bytesFile holds 32768 bytes.
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    b.write(bytesFile);
                    b.write(dataReceive);
                    bytesFile = b.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Completion needs an exact match. A 40000-byte file completes on its third data
                // buffer, after 16384 and 32768 have been reported as progress.
                if (bytesFile.length == objMetadata.getFileSize()) {
                    String strSHA;
                    try {
                        strSHA = SaveToFile.SHAsum(bytesFile);
                        // Saved only when the SHA string from SaveToFile.SHAsum equals the
                        // sender's hash. The name is cut to its last path segment before saving,
                        // then progress and completion are reported. A mismatch reports nothing.
                        if (objMetadata.getStrSHA() != null
                                && objMetadata.getStrSHA().equals(strSHA)) {
                            SaveToFile.saveFile(
                                    bytesFile, new File(objMetadata.getFileName()).getName());
                            Log.d(TAG, "Save file" + bytesFile.length);
                            mListener.onReceviFiling(bytesFile.length);
                            mListener.onReceviFiled(idSend
                                    + "sended file: "
                                    + objMetadata.getFileName());
                        }
                    } catch (NoSuchAlgorithmException e) {

                    }
                } else
                    mListener.onReceviFiling(bytesFile.length);

            }
        }

        @Override
        public void onStateChange() {
            mDataChannel.state().toString();
            mDataChannel.label().toString();
            Log.d(TAG, "DataChannel: onStateChange: "
                    + mDataChannel.state());
        }
    }

    // Checks the host name as the platform's default verifier, taken before this one replaces it
    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        /**
         * Static initialisation runs when the class is first used, which is the new in getSocket.
         * That argument is evaluated before setDefaultHostnameVerifier runs, so this field holds
         * the earlier default. Later clients reuse the value captured the first time.
         */
        private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

        /**
         * Returns whatever the captured verifier decides for this host and session.
         */
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return PLATFORM.verify(s, sslSession);
        }
    }

}
