/*
 * Static helpers used by the video-class screens: network checks through ConnectivityManager,
 * case-sensitive file-type tests by name suffix, human-readable byte sizes, a custom toast placed
 * over a view, debug logging, AES encryption to Base64, and reads and writes of the app's default
 * SharedPreferences. No method keeps state between calls. The three preference helpers share the
 * default preferences file, so clearSharedPreferencesData also removes whatever saveSharedPrefrece
 * stored.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.ultis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.elearning.R;

import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    /**
     * Compile-time switch checked by writeLog; when false, writeLog writes nothing.
     */
    public static final boolean WRITE_LOG= true;

//    Helper function to get if network is available and connected
    public static Boolean isNetworkAvailable(Context context) {
        // A null context is reported as connected here, whereas hasConnection reports a null
        // context as not connected.
        if (context == null) return true;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as available, so true does not yet mean
        // traffic can flow.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * The suffix tests in these helpers are case-sensitive, so "report.PDF" gives false, and a
     * null name throws NullPointerException.
     */
    public static Boolean isPdfFile(String filename) {
        if (filename.endsWith(".pdf"))
            return true;
        return false;
    }
    public static Boolean isDocFile(String filename) {
        if (filename.endsWith(".doc") || filename.endsWith(".docx"))
            return true;
        return false;
    }
    public static Boolean isExcelFile(String filename) {
        if (filename.endsWith(".xlsx") || filename.endsWith(".xls"))
            return true;
        return false;
    }

    public static Boolean isImageFile(String filename) {
        if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".gif") || filename.endsWith(".tiff") || filename.endsWith(".bmp"))
            return true;
        return false;
    }

    public static Boolean isPowerPointFile(String filename) {
        if (filename.endsWith(".ppt") || filename.endsWith(".pps") || filename.endsWith(".pptx") || filename.endsWith(".ppsx"))
            return true;
        return false;
    }



    public static Boolean isAudioFile(String filename) {
        if (filename.endsWith(".wav") || filename.endsWith(".mp3") || filename.endsWith(".arm"))
            return true;
        return false;
    }
    public static Boolean isVideoFile(String filename) {
        if (filename.endsWith(".mpeg") || filename.endsWith(".avi") || filename.endsWith(".mp4") || filename.endsWith(".flv")|| filename.endsWith(".wmv"))
            return true;
        return false;
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes return a bare "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if(size <= 0) return "0";
        final String[] units = new String[]{ "B", "kB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 that fits under size. For 1536, log10(1536)/log10(1024)
        // ≈ 1.06 truncates to 1, so 1536/1024 = 1.5 is formatted as "1.5 kB". For 1023 the group
        // is 0, which gives "1,023 B".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void toastAboveView(Activity activity , String message , View anchorView){
        int[] anchorPos = new int[2];
        anchorView.getLocationOnScreen(anchorPos);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.customtoast, null);

        TextView text = (TextView) layout.findViewById(R.id.toasttext);
        text.setText(message);

        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(layout);
        // With TOP|LEFT gravity the offsets count from the screen's top-left corner. The toast's
        // left edge sits half the anchor's width left of the anchor, and its top sits the anchor's
        // height plus 50 pixels above the anchor's top.
        toast.setGravity(Gravity.TOP|Gravity.LEFT,
                anchorPos[0] - anchorView.getWidth()/2,
                anchorPos[1] - ( anchorView.getHeight() + 50));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one that
     * is fully connected. Unlike isNetworkAvailable, a network that is only connecting does not
     * count.
     */
    public static boolean hasConnection(final Context context) {
        if (context == null) return false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void writeLog(Context context, String msg){
        if(WRITE_LOG){
            // The log tag is the simple class name of the passed context, for example the calling
            // activity's class.
            Log.d(context.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Encrypts the UTF-8 bytes of input with AES under a key built from a string literal, and
     * returns the ciphertext as Base64 without line breaks. Any exception, including one from a
     * null input, is swallowed and yields an empty string.
     */
    static public String encrypt(String input) {
        try {
            String key = "YOUR_AES_KEY_16B";
            byte[] raw = key.getBytes();
            String ENCRYPT_ALGO = "AES";
            SecretKeySpec skeySpec = new SecretKeySpec(raw, ENCRYPT_ALGO);
            Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal((input).getBytes("UTF-8"));

            String encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            return encoded;
        } catch (Exception ex) {

        }
        return "";
    }

    public static void clearSharedPreferencesData(Activity mActivity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        // commit writes synchronously, so the calling thread waits until the preferences file is
        // written.
        editor.commit();
    }

    public static void saveSharedPrefrece(String key , String value , Activity mActivity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key,value);
        editor.commit();
    }

    public static String getSharedPrefrece(String key , Activity mActivity){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        // A missing key yields an empty string, so an absent value and a stored empty string look
        // the same.
        return preferences.getString(key,"");
    }
}
