/*
 * Static helpers for an Android e-learning client: date parsing and second-level time differences,
 * AES encryption of strings and of files, read and write access to the default SharedPreferences,
 * logout, file cleanup, free-space checks, dialogs and reporting of lesson state to the server.
 * The preference helpers all use the one default SharedPreferences store, so keys written by
 * saveSharedPrefrece are the ones clearSharedPreferencesData and onLogout wipe. File encryption
 * and decryption both build their AES key from Constants.KEY_FILE, so a file can only be read back
 * through decrypt with that same constant. updateLastState relies on isNetworkAvailable and on the
 * access token held by Application.
 */
package com.elvalin.elearning.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.listener.OnExitClassListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private static final String PREF_NAME = "HANDBOOK_DATA";

    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;


    /**
     * The input pattern has no time fields, so the hour and minute in the output are always 00:00;
     * SimpleDateFormat.parse reads only the leading date, so any trailing text in the input is
     * ignored.
     */
    public static String formatDate(String originalDate) {
        return formatDate("yyyy-MM-dd", "dd/MM/yyyy HH:mm", originalDate);
    }

    /**
     * Both patterns use the device locale; an unparseable input yields "" rather than an
     * exception.
     */
    public static String formatDate(String inputFormat, String outputFormat, String originalDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
            SimpleDateFormat newFormat = new SimpleDateFormat(outputFormat, Locale.getDefault());
            return newFormat.format(sdf.parse(originalDate));
        } catch (ParseException ex) {
            return "";
        }
    }


    /**
     * The result is the epoch milliseconds of the current moment plus the given seconds, as a
     * decimal string; for example, 60 gives a value 60000 larger than the current time in
     * milliseconds.
     */
    public static String formatDate(long second) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        calendar.add(Calendar.SECOND, (int) second);


        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * The relative path is trimmed and appended as is, with no separator added, so it must fit the
     * base path's trailing slash convention.
     */
    public static String getApiUrl(String relativeUrl) {
        return ServerPath.SERVER_PATH + relativeUrl.trim();
    }

    /**
     * Uses the provider's default AES mode and padding, and builds the key from the literal's
     * bytes in the platform charset. The ciphertext is Base64 without line breaks, and any failure
     * returns "", which callers cannot tell apart from a real result.
     */
    public static String encrypt(String input) {
        String encodedVal = "";
        try {
            byte[] encodedKey = "YOUR_AES_KEY_16B".getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(encodedKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));
            encodedVal = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception Ex) {

        }

        return encodedVal;
    }

    /**
     * Formatting and then parsing the current time trims it to whole seconds in UTC, so both sides
     * share the same precision. The result is start minus now, in seconds: a start 90 seconds in
     * the future gives 90 and one in the past gives a negative value. A parse failure returns 0,
     * the same as equal times.
     */
    public static int getTimeDiff(String sStartTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate;
            Date endDate = sdf.parse(sdf.format(new Date()));
            startDate = sdf.parse(sStartTime);

            long different = startDate.getTime() - endDate.getTime();

            return (int) ((different) / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * The result is exactly encrypt(key).
     */
    public static String generateNewKey(String key, long keyServer) {
        String number = key;
        return encrypt(number);
    }

    /**
     * A null context counts as connected; otherwise the result is true only when there is an
     * active network that is connected or connecting.
     */
    public static Boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting() ? false : true;
    }

    /**
     * The three kept keys are read before clear() and written back within the same commit, and an
     * editor applies clear() before its puts. A key that was absent comes back stored as "",
     * because reads default to "".
     */
    public static void clearSharedPreferencesData(Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        String firstRun = Utils.getSharedPrefrece("firstRun", context);
        String autoLogin = Utils.getSharedPrefrece("AUTO_LOGIN", context);
        String theme = Utils.getSharedPrefrece("THEME", context);

        editor.clear();
        editor.putString("firstRun", firstRun);
        editor.putString("AUTO_LOGIN", autoLogin);
        editor.putString("THEME", theme);
        editor.commit();
    }

    /**
     * commit() writes synchronously, so the value can be read back as soon as this returns.
     */
    public static void saveSharedPrefrece(String key, String value, Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Calls that pass an Activity resolve to this overload; it behaves like the Context one and
     * returns "" for a missing key.
     */
    public static String getSharedPrefrece(String key, Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, "");
    }

    public static String getSharedPrefrece(String key, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, "");
    }

    public static void saveSharedPrefreceInt(String key, int value, Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getSharedPrefreceInt(String key, Activity context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(key, 0);
    }


    /**
     * Clears preferences except firstRun, AUTO_LOGIN and THEME, then opens LoginActivity with
     * LOGIN_APP set to "1" and finishes the calling activity.
     */
    public static void onLogout(Activity context) {
        Utils.clearSharedPreferencesData(context);
        context.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        Intent loginView = new Intent(context, LoginActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("LOGIN_APP", "1");
        loginView.putExtras(mBundle);
        context.startActivity(loginView);

        if (context != null) {
            context.finish();
        }
    }

    /**
     * The output file is created or overwritten, and the plain file is deleted only after the
     * cipher stream has been closed.
     */
    public static void encrypt(String pathFilePlain, String pathFileEncryted) throws IOException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException {

        FileInputStream inFile = new FileInputStream(pathFilePlain);
        FileOutputStream outFile = new FileOutputStream(pathFileEncryted);

        SecretKeySpec skeySpec = new SecretKeySpec(Constants.KEY_FILE.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        CipherOutputStream cos = new CipherOutputStream(outFile, cipher);

        // Chunk size only sets how much is read per call; the cipher buffers into whole blocks
        // itself.
        byte[] buffer = new byte[8];

        int i;
        while ((i = inFile.read(buffer)) != -1) {
            cos.write(buffer, 0, i);
        }

        cos.flush();
        // Closing the cipher stream finishes the cipher, which writes the final padded block;
        // flush() alone does not.
        cos.close();
        inFile.close();

        File fileDelete = new File(pathFilePlain);
        fileDelete.delete();
    }

    /**
     * Reverses the file encrypt with the same Constants.KEY_FILE key, leaving the encrypted file
     * in place and overwriting the destination.
     */
    public static void decrypt(String pathFileEncrypted, String pathFileDeEncryted) throws IOException,
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException {

        FileInputStream inFile = new FileInputStream(pathFileEncrypted);
        FileOutputStream outFile = new FileOutputStream(pathFileDeEncryted);

        SecretKeySpec skeySpec = new SecretKeySpec(Constants.KEY_FILE.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        CipherInputStream cis = new CipherInputStream(inFile, cipher);

        byte[] buffer = new byte[8];

        int i;
        while ((i = cis.read(buffer)) != -1) {
            outFile.write(buffer, 0, i);
        }


        outFile.flush();
        outFile.close();
        cis.close();
    }

    /**
     * Walks every subdirectory and deletes only files, never directories. A non-empty sFile
     * deletes files whose name contains it anywhere, so ".mp4" removes both "a.mp4" and
     * "a.mp4.tmp"; an empty sFile deletes every file. When listFiles returns null the call does
     * nothing.
     */
    public static void removeFile(File path, String sFile) {
        File[] files = path.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    removeFile(file, sFile);
                } else {
                    if (!(sFile.equals(""))) {
                        if (file.getName().contains(sFile)) {
                            file.delete();
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. If listing
     * fails, the exception is printed and that directory is left in place.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()){
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the text after the last dot, with a dot in front: "video.mp4" gives ".mp4". A name
     * with no dot yields the whole name, so "readme" gives ".readme". A trailing dot, as in
     * "file.", leaves an empty substring whose substring(0, 1) throws, so "" is returned; a null
     * name also gives "".
     */
    public static String getFileExt(String fileName) {
        String fileExt = "";

        try {
            fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

            if (!(fileExt.substring(0, 1).equals("."))) {
                fileExt = "." + fileExt;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fileExt;
    }

    /**
     * Strips only the last extension: "archive.tar.gz" gives "archive.tar". A name without a dot
     * is returned unchanged, and null gives "".
     */
    public static String getFileName(String fileName) {
        String txtName = "";

        try {

            if (fileName.contains(".")) {
                txtName = fileName.substring(0, fileName.lastIndexOf("."));
            } else {
                txtName = fileName;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return txtName;
    }

    /**
     * Returns the space available on external storage in whole megabytes. The older int getters
     * are cast to long before multiplying so the product cannot overflow int. For example,
     * 4096-byte blocks times 10000 blocks is 40960000 bytes, which divides down to 39 MB.
     */
    public static long getFreeSpace() {
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());

        long avaliable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            avaliable = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            avaliable = ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
        }
        avaliable = (avaliable / (1024 * 1024));

        Log.e("", "Available MB : " + avaliable);

        return avaliable;
    }

    /**
     * The dialog cannot be cancelled and offers only a close button.
     */
    public static void showNoticeNotEnoughSpace(final Context activity) {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(activity);
        alBuilder.setCancelable(false);
        alBuilder.setTitle(activity.getResources().getString(R.string.str_notice_memory));
        alBuilder.setMessage(R.string.str_not_enought_memory);
        alBuilder.setNegativeButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alBuilder.create();
        // The styling runs in the show listener because an AlertDialog's buttons exist only once
        // it has been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int primaryColor = activity.getResources().getColor(R.color.design_default_color_primary);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(primaryColor);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(primaryColor);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        alertDialog.show();
    }

    /**
     * Fire-and-forget: nothing is sent when offline, the callback ignores both the result and any
     * error, and a missing Application instance sends "Bearer " with an empty token.
     */
    public static void updateLastState(Context mContext, String sEventName, String PackageId, String LearningId,
                                       String sData) {


        if (!isNetworkAvailable(mContext)) {
            return;
        }

        Application instanceApp = Application.getInstance();
        String sAccessToken = "";
        if (instanceApp != null) {
            sAccessToken = instanceApp.access_token;
        }

        JsonObject parameters = new JsonObject();
        parameters.addProperty("eventName", sEventName);
        parameters.addProperty("id", PackageId);
        parameters.addProperty("learningId", LearningId);
        parameters.addProperty("data", sData);

        Log.d("jsonData_" + sEventName, parameters.toString());

        // Sent with the application's context: callers report leaving a lesson just before they finish,
        // and Ion drops a request whose activity is already finishing.
        Ion.with(mContext.getApplicationContext()).load(Utils.getApiUrl(Webservice.UpdateLastState))
                .addHeader("Authorization", "Bearer " + sAccessToken)
                .setJsonObjectBody(parameters)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    public void onCompleted(Exception e, String result) {
                        System.out.println("");
                    }
                });
    }

    /**
     * One-element arrays let the anonymous timer and the click listener change the countdown and
     * read the dialog created later in this method.
     */
    public static void showAlertLearning(Context mContext, final OnExitClassListener mOnExitClassListener) {

        final long[][] secondsLeft = {{5L}};
        final AlertDialog[] shownDialog = {null};

        // Ticks once per second; after five ticks without an answer the class is exited.
        final CountDownTimer countDownTimer = new CountDownTimer(120000 * 60 * 12, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (secondsLeft[0][0] == 0) {
                    if (mOnExitClassListener != null) {
                        mOnExitClassListener.onExitClassListener();
                    }

                    // A prompt whose screen is gone (e.g. rotated) has no window to dismiss.
                    AlertDialog dialog = shownDialog[0];
                    if (dialog != null && dialog.getWindow().getDecorView().getParent() != null) {
                        dialog.dismiss();
                    }
                }

                // The counter keeps going below zero, so the exit branch fires only once. The
                // timer's total length of 120000 * 60 * 12 ms, which is 24 hours, keeps it ticking
                // until the user answers or that time runs out.
                secondsLeft[0][0] = secondsLeft[0][0] - 1;
            }

            @Override
            public void onFinish() {


            }
        };
        countDownTimer.start();

        AlertDialog.Builder alBuilder = new AlertDialog.Builder(mContext);
        alBuilder.setCancelable(false);
        alBuilder.setTitle("");
        alBuilder.setMessage("Bạn có đang học không?");
        alBuilder.setNegativeButton(mContext.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mOnExitClassListener.onContinueLearn();
                // Answering cancels the timer, so the exit callback cannot fire afterwards.
                countDownTimer.cancel();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alBuilder.create();
        // Stored before show() so that a timer tick can dismiss this dialog.
        shownDialog[0] = alertDialog;
        alertDialog.show();
    }

}
