/*
 * Downloads one file over HTTP with the Ion library into a folder on external storage, shows a
 * modal progress dialog while it runs, and then can open the file and announce completion through
 * a local broadcast. A constructor fixes the URL, the file and folder names, the activity and the
 * flags. One of three entry points starts the request: onDownloadFile, onOpenFileInClass or
 * onDownloadVideo. Each entry point builds the dialog first so the progress callback finds its
 * views, and each completion callback dismisses the dialog before acting on the result. The dialog
 * and its progress views are static fields shared by every instance, so only one dialog exists at
 * a time.
 */
package com.elvalin.elearning.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.pdfviewer.PDFViewerActivity;
import com.elvalin.elearning.common.listener.OpenFileListener;

import java.io.File;
import java.net.URLEncoder;

public class DownloadFile {

    /**
     * Used for the dialog, Ion, toasts, starting viewers and the local broadcast, so the callbacks
     * still use it after the transfer ends.
     */
    private Activity context;
    /**
     * Dialog title. It must be set before createDialogDownload runs, which is why
     * onOpenFileInClass assigns it first.
     */
    private String strTitle = "Đang tải file";
    /**
     * Kept raw: the request uses an encoded copy, while the broadcasts carry this original value.
     */
    private String urlDownload = "";
    private String folderName = "";
    private String fileName = "";
    /**
     * When true, the completion callback opens the saved file.
     */
    private boolean isOpenAfterDownload = false;
    /**
     * When true, completion sends Constants.DOWNLOAD_FILE_OFFLINE_DONE through
     * LocalBroadcastManager.
     */
    private boolean isUpdateOffline = false;
    /**
     * Read only by onOpenFileInClass, where it replaces the built-in viewer.
     */
    private OpenFileListener mOnOpenFileListener = null;
    /**
     * This field and strUserLearningId are only passed through to the listener.
     */
    private String classContentId = "";
    private String strUserLearningId = "";
    /**
     * Downloads without opening the file or broadcasting.
     */
    public DownloadFile(String url,String fileName,String folderName,Activity context){
        this.urlDownload =url;
        this.folderName = folderName;
        this.fileName = fileName;
        this.context = context;

    }
    public DownloadFile(String url,String fileName,String folderName,Activity context,boolean isOpenAfterDownload){
        this.urlDownload =url;
        this.folderName = folderName;
        this.fileName = fileName;
        this.context = context;
        this.isOpenAfterDownload = isOpenAfterDownload;
    }
    /**
     * The only constructor that sets a listener and the IDs it receives.
     */
    public DownloadFile(String url,String fileName,String folderName,Activity context,boolean isOpenAfterDownload,OpenFileListener openFileListener,String classContentId,String strUserLearningId){
        this.urlDownload =url;
        this.folderName = folderName;
        this.fileName = fileName;
        this.context = context;
        this.isOpenAfterDownload = isOpenAfterDownload;
        this.mOnOpenFileListener = openFileListener;
        this.classContentId = classContentId;
        this.strUserLearningId = strUserLearningId;
    }

    /**
     * Sets the offline flag that the completion broadcast needs.
     */
    public DownloadFile(String url, String fileName, String folderName, Activity context, boolean isOpenAfterDownload,boolean isUpdateOffline) {
        this.urlDownload =url;
        this.folderName = folderName;
        this.fileName = fileName;
        this.context = context;
        this.isOpenAfterDownload = isOpenAfterDownload;
        this.isUpdateOffline = isUpdateOffline;
    }

    /**
     * Returns once the request is queued; everything after the transfer happens in the completion
     * callback. That callback opens PDFs in PDFViewerActivity and other files through an
     * ACTION_VIEW intent, then shows a success toast.
     */
    public void onDownloadFile(){
        createDialogDownload(context);

        // Turns on debug logging under the ion-sample tag for the default Ion instance, which
        // Ion.with uses below.
        Ion.getDefault(context).configure().setLogging("ion-sample", Log.DEBUG);

        try {

            // The target is the external storage root, then Constants.PATH_NAME, then folderName.
            // The result of mkdirs is not checked; if the folder cannot be made, createNewFile
            // throws an IOException and the outer catch shows the error toast.
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+Constants.PATH_NAME+"/" + folderName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File targetFile = new File(file, fileName);
            if (targetFile.createNewFile()) {
                targetFile.createNewFile();
            }
            // The bearer token is read from the application singleton when the request is built,
            // not when this object is constructed.
            Application application = Application.getInstance();
            // For a/b/my doc.pdf the last slash is at index 3, the tail my doc.pdf form-encodes to
            // my+doc.pdf, and the plus becomes %20, giving a/b/my%20doc.pdf. A literal plus in the
            // name is already encoded as %2B, so only spaces turn into %20. With no slash,
            // indexstart is -1 and the whole string is encoded.
            int indexstart = urlDownload.lastIndexOf("/");
            // encode only the file name part of the URL
            String urlEncoded=urlDownload.substring(0,indexstart+1)+URLEncoder.encode(urlDownload.substring(indexstart+1,urlDownload.length())).replace("+", "%20");

            Ion.with(context)
                    .load(urlEncoded)
                    .addHeader("Authorization", "Bearer " + application.access_token)
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            // Uses long arithmetic: 512 of 2048 bytes gives 51200 / 2048 = 25. A
                            // total of 0 makes the division throw, which is swallowed and leaves
                            // the value at 0.
                            int percent = 0;
                            try {
                                percent = (int) (downloaded * 100 / total);
                            } catch (Exception exx) {
                            }
                            // These static views are set only by createDialogDownload and are
                            // never cleared, so this check only skips updates made before any
                            // dialog was ever built.
                            if (tvPercentdownload != null && progressbarloadding != null) {
                                progressbarloadding.setProgress(percent);
                            }

                        }

                    })
                    .write(targetFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            try {
                                // Clearing the static reference lets the next createDialogDownload
                                // build a fresh dialog instead of returning early. A dialog left on a
                                // screen that is gone (e.g. rotated) has no window to dismiss.
                                if (dialog != null) {
                                    if (dialog.getWindow().getDecorView().getParent() != null)
                                        dialog.dismiss();
                                    dialog = null;
                                }
                                // On a failed transfer only the error toast appears; the file is
                                // not opened and no broadcast is sent.
                                if (e != null) {
                                    Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (isOpenAfterDownload) {
                                    // The extension is compared with its leading dot included,
                                    // which matches the substring(1) used below to strip the dot
                                    // for the MIME lookup.
                                    if (Utils.getFileExt(file.getName()).equals(".pdf")) {
                                        Intent mPDFIntent = new Intent(context, PDFViewerActivity.class);
                                        // The viewer receives the file name and absolute path as
                                        // extras rather than a URI.
                                        mPDFIntent.putExtra("fileName", file.getName());
                                        mPDFIntent.putExtra("filePath", file.getAbsolutePath());
                                        context.startActivity(mPDFIntent);
                                    } else {
                                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                        String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExt(file.getName()).substring(1));
                                        // The authority has to match a FileProvider declared by
                                        // the app whose paths cover this folder. Otherwise
                                        // getUriForFile throws IllegalArgumentException and the
                                        // catch below shows the error toast.
                                        Uri uri = FileProvider.getUriForFile(context, "com.elvalin.elearning.provider", file);
                                        newIntent.setDataAndType(uri, mimeType);
                                        // The grant flags let the receiving app read and write the
                                        // content URI; NEW_TASK is set as well.
                                        newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            // When no installed app handles the MIME type, a toast
                                            // is shown instead.
                                            context.startActivity(newIntent);
                                        } catch (android.content.ActivityNotFoundException e0) {
                                            Toast.makeText(context, "Không có ứng dụng hỗ trợ mở file.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                // Sent after any viewer has been started, with the unencoded URL
                                // as its only extra.
                                if (isUpdateOffline) {
                                    Intent intOffline = new Intent(Constants.DOWNLOAD_FILE_OFFLINE_DONE);
                                    intOffline.putExtra("url",urlDownload);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intOffline);
                                }
                                // Shown even when a viewer was just opened.
                                Toast.makeText(context, R.string.finish_download, Toast.LENGTH_LONG).show();

                            } catch (Exception ex) {
                                // Reached when opening or broadcasting fails after a good
                                // download, so the error toast appears although the file is on
                                // disk.
                                Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception exx) {
            // Covers failures before the request is queued, such as folder or file creation.
            Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
            exx.printStackTrace();
        }
    }

    /**
     * Follows the same download flow as onDownloadFile under a different title. On completion it
     * hands the file to the listener when one is set, has no PDF branch, and shows no success
     * toast.
     */
    public void onOpenFileInClass(){
        // Assigned before the dialog is built. If another download's dialog is still open,
        // createDialogDownload returns early and this title does not appear.
        strTitle = "Đang mở file";
        createDialogDownload(context);

        Ion.getDefault(context).configure().setLogging("ion-sample", Log.DEBUG);

        try {

            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ Constants.PATH_NAME+"/" + folderName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File targetFile = new File(file, fileName);
            if (targetFile.createNewFile()) {
                targetFile.createNewFile();
            }
            Application application = Application.getInstance();
            int indexstart = urlDownload.lastIndexOf("/");
            String urlEncoded=urlDownload.substring(0,indexstart+1)+URLEncoder.encode(urlDownload.substring(indexstart+1,urlDownload.length())).replace("+", "%20");

            Ion.with(context)
                    .load(urlEncoded)
                    .addHeader("Authorization", "Bearer " + application.access_token)
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            int percent = 0;
                            try {
                                percent = (int) (downloaded * 100 / total);
                            } catch (Exception exx) {
                            }
                            if (tvPercentdownload != null && progressbarloadding != null) {
                                progressbarloadding.setProgress(percent);
                            }

                        }

                    })
                    .write(targetFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            try {
                                // The static reference is cleared here, as in onDownloadFile, so
                                // the next download can build its own dialog.
                                if (dialog != null) {
                                    if (dialog.getWindow().getDecorView().getParent() != null)
                                        dialog.dismiss();
                                    dialog = null;
                                }
                                if (e != null) {
                                    Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (isOpenAfterDownload) {
                                    // The listener takes over opening entirely and receives the
                                    // file and the two IDs given to the constructor.
                                    if(mOnOpenFileListener != null){
                                        mOnOpenFileListener.onOpenFileListener(file,classContentId,strUserLearningId);
                                    }else{
                                        // Used when no listener is set: the same ACTION_VIEW path
                                        // that onDownloadFile uses for files other than PDFs.
                                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                        String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExt(file.getName()).substring(1));
                                        Uri uri = FileProvider.getUriForFile(context, "com.elvalin.elearning.provider", file);
                                        newIntent.setDataAndType(uri, mimeType);
                                        newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            context.startActivity(newIntent);
                                        } catch (android.content.ActivityNotFoundException e0) {
                                            Toast.makeText(context, "Không có ứng dụng hỗ trợ mở file.", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }

                                // Carries only the URL, like the broadcast in onDownloadFile.
                                if (isUpdateOffline) {
                                    Intent intOffline = new Intent(Constants.DOWNLOAD_FILE_OFFLINE_DONE);
                                    intOffline.putExtra("url",urlDownload);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intOffline);
                                }

                            } catch (Exception ex) {
                                Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception exx) {
            Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
            exx.printStackTrace();
        }
    }

    /**
     * None of the string parameters are part of the request. strLastState, strLearningId,
     * strContentId and strFileId only travel in the completion broadcast.
     */
    public void onDownloadVideo(final String strLastState, final String strLearningId, final String strContentId, final String strFileId, final String strOther){
        createDialogDownload(context);

        Ion.getDefault(context).configure().setLogging("ion-sample", Log.DEBUG);

        try {

            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"+ Constants.PATH_NAME+"/" + folderName);
            if (!file.exists()) {
                file.mkdirs();
            }
            File targetFile = new File(file, fileName);
            if (targetFile.createNewFile()) {
                targetFile.createNewFile();
            }
            Application application = Application.getInstance();
            int indexstart = urlDownload.lastIndexOf("/");
            String urlEncoded=urlDownload.substring(0,indexstart+1)+URLEncoder.encode(urlDownload.substring(indexstart+1,urlDownload.length())).replace("+", "%20");

            Ion.with(context)
                    .load(urlEncoded)
                    .addHeader("Authorization", "Bearer " + application.access_token)
                    .progressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {
                            int percent = 0;
                            try {
                                percent = (int) (downloaded * 100 / total);
                            } catch (Exception exx) {
                            }
                            if (tvPercentdownload != null && progressbarloadding != null) {
                                progressbarloadding.setProgress(percent);
                            }

                        }

                    })
                    .write(targetFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            try {
                                if (dialog != null) {
                                    if (dialog.getWindow().getDecorView().getParent() != null)
                                        dialog.dismiss();
                                    dialog = null;
                                }
                                if (e != null) {
                                    Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Every file type goes through ACTION_VIEW here; there is no PDF
                                // branch.
                                if (isOpenAfterDownload) {
                                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                        String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExt(file.getName()).substring(1));
                                        Uri uri = FileProvider.getUriForFile(context, "com.elvalin.elearning.provider", file);
                                        newIntent.setDataAndType(uri, mimeType);
                                        newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            context.startActivity(newIntent);
                                        } catch (android.content.ActivityNotFoundException e0) {
                                            Toast.makeText(context, "Không có ứng dụng hỗ trợ mở file.", Toast.LENGTH_LONG).show();
                                        }
                                }

                                // Uses the same action as the other two methods, but adds the
                                // state, learning, content and file IDs and the bare file name
                                // alongside the raw URL.
                                if (isUpdateOffline) {
                                    Intent intOffline = new Intent(Constants.DOWNLOAD_FILE_OFFLINE_DONE);
                                    intOffline.putExtra("strLastState", strLastState);
                                    intOffline.putExtra("strLearningId", strLearningId);
                                    intOffline.putExtra("strContentId", strContentId);
                                    intOffline.putExtra("url",urlDownload);
                                    intOffline.putExtra("fileID",strFileId);
                                    intOffline.putExtra("fileName",fileName);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intOffline);
                                }
                                Toast.makeText(context, R.string.finish_download, Toast.LENGTH_LONG).show();

                            } catch (Exception ex) {
                                Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception exx) {
            Toast.makeText(context, R.string.err_download, Toast.LENGTH_LONG).show();
            exx.printStackTrace();
        }
    }



    /**
     * Static, so every DownloadFile shares one dialog. A non-null value means a dialog is up, and
     * createDialogDownload then reuses it. Completion callbacks and the skip button set it back to
     * null.
     */
    public static Dialog dialog;
    private static View dialogView;
    /**
     * Set by createDialogDownload and never cleared, so the progress callbacks of any running
     * download write into the most recently built dialog.
     */
    private static TextView tvPercentdownload;
    private static ProgressBar progressbarloadding;

    /**
     * Builds and shows the modal progress dialog unless one already exists. When one exists,
     * concurrent downloads share it and the first to finish dismisses it.
     */
    private void createDialogDownload(Activity activity) {
        if (dialog != null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthdialog;
        // Portrait gets 90% of the screen width and landscape 50%: a width of 1080 gives 972
        // pixels, and 1920 gives 960. Multiplying before dividing keeps integer truncation from
        // losing the percentage.
        if (metrics.widthPixels < metrics.heightPixels) {
            widthdialog = metrics.widthPixels * 90 / 100;
        } else {
            widthdialog = metrics.widthPixels * 50 / 100;
        }
        dialogView = LayoutInflater.from(activity).inflate(R.layout.basic_popupdownload_speed, null);
        dialog = new Dialog(activity, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // The dialog is not cancelable, and the key listener below consumes every key including
        // Back. Only the skip button or a finished download closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(widthdialog, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        TextView tvTitleDialog = (TextView) dialogView.findViewById(R.id.tvTitleDialog);
        TextView tvSkip = (TextView) dialogView.findViewById(R.id.tv_skip);
        // Skip only hides the dialog; the transfer continues, and its completion still shows a
        // toast and may open the file. Clearing the reference turns that callback's dismissal
        // check into a no-op and lets a later download build a new dialog.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog = null;

            }
        });
        // Uses strTitle as it stands when the dialog is built.
        tvTitleDialog.setText(strTitle);
        // Cached statically for the progress callbacks, which update only the bar.
        tvPercentdownload = (TextView) dialogView.findViewById(R.id.tv_percentdownload);
        progressbarloadding = (ProgressBar) dialogView.findViewById(R.id.progressbarloadding);
    }
    private static final int REQUEST_CODE = 17;
}
