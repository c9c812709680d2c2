/*
 * Connects to a socket.io server over TLS to receive shared-screen data for one room. getSocket
 * must run first: it builds the socket, registers the listeners and starts connecting. Once
 * connected, the client emits "join" with the current room, and each "screen" event hands its
 * bytes and the room name to the listener. changeRoon and disConnect use the socket that getSocket
 * stored. Connect errors and timeouts show a toast on the activity's UI thread.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class SocKetJoinRoomStream {
    private String mSocketAddress;
    private Socket mSocketStream;

    private Activity mActivity;
    private String mRoomStream;
    private joiRoomStreamListener roomStreamListener;


    public SocKetJoinRoomStream(String room, String socketAddress, Activity activity, joiRoomStreamListener roomStreamListener) {
        this.mSocketAddress = socketAddress;
        this.mActivity = activity;
        this.mRoomStream = room;
        this.roomStreamListener = roomStreamListener;
    }

    /**
     * Each call builds a new socket (forceNew) and stores it in place of the earlier one. If the
     * SSLContext setup throws, the error is printed and the previously stored socket, possibly
     * null, is returned without connecting. A malformed address is rethrown as an unchecked
     * exception.
     */
    public synchronized Socket getSocket() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers: server certificates are checked against the system CAs
            sc.init(null, null, new SecureRandom());
            IO.setDefaultSSLContext(sc);
            // This replaces the process-wide default verifier for every HttpsURLConnection, not
            // just for this socket.
            HttpsURLConnection.setDefaultHostnameVerifier(
                    new RelaxedHostNameVerifier());
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            // Automatic reconnection is off, so after a drop or a failed connect no new join
            // happens until getSocket is called again.
            opts.reconnection = false;
            opts.secure = true;
            opts.sslContext = sc;
            mSocketStream = IO.socket(mSocketAddress, opts);
            mSocketStream.on(Socket.EVENT_CONNECT, onConnectd);//noi toi server thanh cong
            mSocketStream.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);//noi toi server khong thanh cong
            mSocketStream.on(Socket.EVENT_CONNECT_ERROR, onConnectError);//noi toi server khong thanh cong
            mSocketStream.on("screen", onScreen);

            mSocketStream.connect();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return mSocketStream;
    }


    private Emitter.Listener onConnectd = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("onConnectd", "kết nối server stream nhan shaer thanh cong");

                }
            });
            // The join is triggered from the connect event, so the room is sent only once the
            // socket is up.
            joinRoom();
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Connect get screen Error", Toast.LENGTH_LONG).show();
                }
            });

        }
    };
    private Emitter.Listener onScreen = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Expects the first argument to be a byte array. The listener is called directly from
            // the socket callback and is not posted to the UI thread.
            byte[] data = (byte[]) args[0];
            roomStreamListener.onReciveScreen(data, mRoomStream);
        }
    };

    private void joinRoom() {
        mSocketStream.emit("join", mRoomStream, new Ack() {
            @Override
            public void call(Object... args) {
                Log.d("joinRoom", "join room server stream nhan shaer thanh cong");
            }
        });
    }

    public void changeRoon(String newRoom) {
        // Stores the new room first, so later screen events report it, then asks the server to
        // join it. This needs getSocket to have run.
        mRoomStream = newRoom;
        mSocketStream.emit("join", newRoom, new Ack() {
            @Override
            public void call(Object... args) {
                Log.d("changeRoon", newRoom);
            }
        });
    }

    public void disConnect() {
        mSocketStream.close();
    }

    // Checks the host name as the platform's default verifier, taken before this one replaces it
    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        /**
         * The class is initialised while the verifier argument is built, before
         * setDefaultHostnameVerifier runs. Later getSocket calls therefore keep the first captured
         * verifier rather than capturing this class itself.
         */
        private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM.verify(hostname, session);
        }
    }
    public interface joiRoomStreamListener {
        void onReciveScreen(byte[] data, String roomStream);

    }
}
