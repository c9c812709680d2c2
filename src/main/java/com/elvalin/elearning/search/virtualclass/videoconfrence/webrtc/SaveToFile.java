package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files received in a class and saved boards go to TriNamFiles on external storage, the folder
 * MessageAdapter opens them from.
 */
public class SaveToFile {

    /**
     * Lower-case hex SHA-1 of the bytes, the hash sent with a file's metadata.
     */
    public static String SHAsum(byte[] convertme) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(convertme);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns false when the data is null or writing fails.
     */
    public static boolean saveFile(byte[] data, String fileName) {
        if (data == null || fileName == null) {
            return false;
        }
        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "TriNamFiles");
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
