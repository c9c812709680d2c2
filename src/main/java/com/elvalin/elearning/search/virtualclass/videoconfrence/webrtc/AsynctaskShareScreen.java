/*
 * Sends a file over a WebRTC data channel from a background thread. doInBackground reads the whole
 * file into memory, then sends a JSON text message describing it, then sends the raw bytes as
 * binary messages on the same channel given to the constructor. A receiver reading in order
 * therefore sees the name and size before the data. If opening or reading the file throws
 * IOException, nothing is sent.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;

public class AsynctaskShareScreen extends AsyncTask {
    String TAG = "TAG";
    DataChannel mDataChannel;
    File mFile;

    public AsynctaskShareScreen(DataChannel mDataChannel, File file) {
        this.mDataChannel = mDataChannel;
        this.mFile = file;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Allocates one array the size of the file, so the whole file must fit in memory and
        // within an int length.
        byte[] bytesArray = new byte[(int) mFile.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            bis.read(bytesArray, 0, bytesArray.length);
            bis.close();

            sendMetadataFile(mDataChannel, mFile.getName(), bytesArray.length);
            sendFile(mDataChannel, bytesArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    public  void sendMetadataFile(DataChannel dataChannel,String filename, int length) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put(Content.KEY_FILENAME, filename);
            // The type field carries the literal text "type", not a MIME type; size is the byte
            // count that sendFile will then deliver.
            metadata.put("type", "type");

            metadata.put("size", length);

            final ByteBuffer buffer = ByteBuffer.allocateDirect(metadata.toString().getBytes(Charset.forName("UTF-8")).length);
            buffer.put(metadata.toString().getBytes(Charset.forName("UTF-8")));
            // Important detail! Always flip after put or receiver will get all zeroes
            buffer.flip();
            // binary=false sends this as a text message, which lets a receiver tell the metadata
            // apart from the binary file chunks that follow.
            boolean success = dataChannel.send(new DataChannel.Buffer(buffer, false));
            Log.d("LOG_TAG", "send " + success);

        } catch (JSONException e) {
            Log.d("LOG_TAG", "Unable to encode fileName to JSON");
        }
    }

    /**
     * Runs on the AsyncTask worker thread, so the sleeps below block only that thread.
     */
    public void sendFile(DataChannel dataChannel,byte[] buffer) {
        boolean success = true;
        int chunkSize = 16 * 1024;
        if (buffer.length > chunkSize) {
            // Send in 16 KB chunks, waiting while the channel has too much data queued
            int index = 0;
            byte[] chunk = null;
            // Sends every full 16 KB chunk. For 40,000 bytes, i=1 sends bytes 0–16,384 and i=2
            // sends 16,384–32,768. i=3 would end at 49,152, past the buffer, so the loop stops
            // with index at 32,768.
            for (int i = 1; i * chunkSize <= buffer.length; i++) {
                int chunkEnd = i * chunkSize, chunkStart = i * chunkSize - chunkSize;
                chunk = Arrays.copyOfRange(buffer, chunkStart, chunkEnd);
                DataChannel.Buffer bufferData = new DataChannel.Buffer(ByteBuffer.wrap(chunk), true);

                // Polls every 500 ms while more than 10,000,000 bytes are queued in the channel,
                // so the queue does not keep growing. An interrupt is only logged and the wait
                // continues.
                while (dataChannel.bufferedAmount() > 10000000) {
                    try {
                        Thread.sleep(500);
                        Log.d(TAG, "sleep" + dataChannel.bufferedAmount());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.d(TAG, "sleep catch" + dataChannel.bufferedAmount());
                    }
                }

                // A failed send is logged and the loop moves on, so that chunk is not retried.
                success = dataChannel.send(bufferData);
                if (success == false) {
                    Log.d(TAG, "sendFile " + success);
                    long amount = dataChannel.bufferedAmount();
                    Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
                }
                index = i * chunkSize;
            }
            // Sends the tail from index to the end, which is 7,232 bytes in the 40,000 example.
            // When the length is an exact multiple of 16 KB, this last message is empty.
            chunk = Arrays.copyOfRange(buffer, index, buffer.length);
            DataChannel.Buffer bufferData = new DataChannel.Buffer(ByteBuffer.wrap(chunk), true);
            while (dataChannel.bufferedAmount() > 10000000) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            success = dataChannel.send(bufferData);
            Log.d(TAG, "sendEnd " + success);
            if (success == false) {
                Log.d(TAG, "sendFile " + success);
                long amount = dataChannel.bufferedAmount();
                Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
            }
        } else {
            // Buffers of at most 16,384 bytes, including an empty file, go out as a single binary
            // message.
            DataChannel.Buffer bufferData = new DataChannel.Buffer(ByteBuffer.wrap(buffer), true);

            success = dataChannel.send(bufferData);
            if (success == false) {
                Log.d(TAG, "sendFile " + success);
                Log.d(TAG, "bufferedAmount" + dataChannel.bufferedAmount());
            }
        }
        Log.d(TAG, "" + success);
    }
}
