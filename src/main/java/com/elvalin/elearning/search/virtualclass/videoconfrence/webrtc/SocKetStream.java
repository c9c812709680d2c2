package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

/**
 * Sending side of the screen-frame socket (SocKetJoinRoomStream is the receiving side): connects to
 * the stream server, emits "join" with the room (the sender's socket id), and once the join is
 * acknowledged reports onStreamReady. Each frame is a JPEG emitted as the binary argument of
 * "screen". A connect error or timeout reports onStreamError.
 */
public class SocKetStream {
    private static final String TAG = "SocKetStream";
    private static final int JPEG_QUALITY = 60;

    private String mRoomStream;
    private String mSocketAddress;
    private SocketStreamListener mListener;
    private Activity mActivity;
    private Socket mSocketStream;
    private byte[] lastFrame;

    public SocKetStream(String roomStream, String socketAddress, SocketStreamListener listener, Activity activity) {
        this.mRoomStream = roomStream;
        this.mSocketAddress = socketAddress;
        this.mListener = listener;
        this.mActivity = activity;
        connect();
    }

    private void connect() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are checked against the system CAs
            sc.init(null, null, new SecureRandom());
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.reconnection = false;
            opts.secure = true;
            opts.sslContext = sc;
            mSocketStream = IO.socket(mSocketAddress, opts);
            mSocketStream.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    joinRoom();
                }
            });
            Emitter.Listener onError = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "connect error");
                    mListener.onStreamError();
                }
            };
            mSocketStream.on(Socket.EVENT_CONNECT_ERROR, onError);
            mSocketStream.on(Socket.EVENT_CONNECT_TIMEOUT, onError);
            mSocketStream.connect();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    private void joinRoom() {
        mSocketStream.emit("join", mRoomStream, new Ack() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "joined " + mRoomStream);
                mListener.onStreamReady();
            }
        });
    }

    /**
     * The periodic frame: skipped when it is the same picture as the last frame sent.
     */
    public void onSendScreenShort(Bitmap bitmap) {
        byte[] frame = toJpeg(bitmap);
        if (frame == null || Arrays.equals(frame, lastFrame)) {
            return;
        }
        send(frame);
    }

    /**
     * One frame sent whatever was sent before (e.g. for a client that has just joined).
     */
    public void onSendScreenShortOnly(Bitmap bitmap) {
        byte[] frame = toJpeg(bitmap);
        if (frame != null) {
            send(frame);
        }
    }

    private synchronized void send(byte[] frame) {
        lastFrame = frame;
        if (mSocketStream != null && mSocketStream.connected()) {
            mSocketStream.emit("screen", frame);
        }
    }

    private byte[] toJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public void disConnect() {
        if (mSocketStream != null) {
            mSocketStream.off();
            mSocketStream.close();
        }
    }

    public interface SocketStreamListener {
        void onStreamError();

        void onStreamReady();
    }
}
