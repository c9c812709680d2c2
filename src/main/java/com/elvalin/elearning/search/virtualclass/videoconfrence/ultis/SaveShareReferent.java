package com.elvalin.elearning.search.virtualclass.videoconfrence.ultis;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * String values in the default shared preferences (the same file Utils uses). A missing key reads
 * as an empty string.
 */
public class SaveShareReferent {

    private static final String KEY_AVATA = "KEY_AVATA";

    public static void saveString(String key, String value, Activity mActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        preferences.edit().putString(key, value).commit();
    }

    public static String getString(String key, Activity mActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        return preferences.getString(key, "");
    }

    /**
     * The avatar is kept as a Base64 string under KEY_AVATA; returns null when none is stored.
     */
    public static Bitmap getBitmapAvata(Activity mActivity) {
        String encoded = getString(KEY_AVATA, mActivity);
        if (encoded.length() == 0) {
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
