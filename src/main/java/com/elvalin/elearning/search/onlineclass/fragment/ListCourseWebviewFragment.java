/*
 * Shows a class's course page in a WebView and saves linked video, mov or mp3 files to a folder on
 * external storage named after the class title, instead of opening them. After each page load it
 * writes a "device" value into the page's localStorage. It also writes the Application access
 * token there, but only when the page has the same scheme, host and port as the starting URL. On
 * first view creation it fetches the class's learning records into listContentClass and listens on
 * local broadcasts to swap the WebView with a "not registered" layout. insertFileToSQLite joins a
 * downloaded file name with those records to store class and file rows, so the file fields stay
 * empty unless the records have loaded first.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DownloadFile;
import com.elvalin.elearning.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhou.tools.fileselector.utils.FileUtils;

public class ListCourseWebviewFragment extends Fragment {
    public Activity mActivity;
    /**
     * These three fields are read back from the arguments bundle on every onCreateView and hold ""
     * until then.
     */
    public String strURL = "";
    public String classId = "";
    public String classTitle = "";
    WebView webView;
    View view;
    /**
     * Filled by the getDetailResultInfo callback, which appends and never clears it, and searched
     * by fileId in insertFileToSQLite.
     */
    List<ResultClassInfo> listContentClass = new ArrayList<>();
    private RelativeLayout rlNotRegister;

    /**
     * Stores the three strings under the keys "url", "id" and "title", which onCreateView reads
     * back. The fragment must be created here, since onCreateView dereferences getArguments()
     * without a null check.
     */
    public static ListCourseWebviewFragment newInstance(Activity activity, String url, String id, String title) {
        ListCourseWebviewFragment listCourseWebviewFragment = new ListCourseWebviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("id", id);
        args.putString("title", title);
        listCourseWebviewFragment.setArguments(args);
        return listCourseWebviewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        strURL = getArguments().getString("url");
        classId = getArguments().getString("id");
        classTitle = getArguments().getString("title");
        // The inflated view is cached, so loading the page, fetching records and registering the
        // receiver happen once per fragment instance. A later onCreateView returns the same view
        // and the WebView keeps its page.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_detail_listcourse_webview, container, false);
            initView();
            getDetailResultInfo();
            registerJoinClass();
            registeDownloadDone();
        }
        return view;
    }

    private void initView() {
        rlNotRegister = (RelativeLayout) view.findViewById(R.id.rlNotRegister);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are both needed for the localStorage writes made in
        // onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // The application cache is capped at 8 * 1024 * 1024 bytes (8 MiB) and kept in the app's
        // cache directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDirPath = mActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("InlinedApi")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.d("DOWNLOAD_FILE_OFFLINE", "DOWNLOAD_FILE_OFFLINE");
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                if (extension != null) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String type = mime.getMimeTypeFromExtension(extension);
                    if (type != null) {
                        // An mp3 type does not contain "video", so the extension test catches it,
                        // but only once a non-null MIME type was found for the extension.
                        if (type.toLowerCase().contains("video") || extension.toLowerCase().contains("mov") || extension.toLowerCase().contains("mp3")) {
                            String fileName = FileUtils.getFileName(url);
                            // Built with the same layout as the "LearnOffline/" + classTitle
                            // folder passed to DownloadFile and the path in insertFileToSQLite, so
                            // the exists check finds earlier downloads. The class title is used as
                            // a directory name.
                            final File path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/LearnOffline/" + classTitle + "/" + fileName);
                            if (path.exists()) {
                                Toast.makeText(mActivity, "Bài giảng đã được tải trước đó.", Toast.LENGTH_SHORT).show();
                            } else {
                                new DownloadFile(url, fileName, "LearnOffline/" + classTitle, mActivity).onDownloadFile();
                            }
                            // True is returned both for an existing file and for a started
                            // download, so the page stays where it is.
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                String message = "SSL Certificate error.";
                // Any primary error not listed keeps the generic "SSL Certificate error." text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                // The dialog cannot be dismissed by back or outside touch, so the cancel button is
                // the only way it closes.
                builder.setCancelable(false);
                builder.create().show();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Forwards the newer overload to the four-argument one, so error handling sits in
                // one place on every API level.
                this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stays "" when there is no Application instance, and that empty value is then
                // written on same-origin pages.
                String access_token = "";
                Application instance = Application.getInstance();
                if (instance != null)
                    access_token = instance.access_token;

                String key = "access_token";
                String value = "mobile";
                // The comparison is against strURL, the first URL loaded, so pages reached by
                // navigation to another origin get only the "device" entry.
                boolean sameOrigin = isSameOrigin(url, strURL);
                // evaluateJavascript exists from KitKat on; older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (sameOrigin) {
                        webView.evaluateJavascript("window.localStorage.setItem('" + key + "','" + access_token + "');", null);
                    }
                    webView.evaluateJavascript("window.localStorage.setItem('device','" + value + "');", null);
                } else {
                    if (sameOrigin) {
                        webView.loadUrl("javascript:localStorage.setItem('" + key + "','" + access_token + "');");
                    }
                    webView.loadUrl("javascript:localStorage.setItem('device','" + value + "');");
                }
            }
        });
        webView.loadUrl(strURL);
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) return false;
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private BroadcastReceiver broadcastJoinClass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.REGISTER_CLASS_STATE)) {
                // The extra uses the action string as its key and defaults to true when absent.
                // True shows rlNotRegister and hides the WebView; false does the reverse.
                boolean isRegister = intent.getBooleanExtra(Constants.REGISTER_CLASS_STATE, true);
                if (isRegister) {
                    rlNotRegister.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    rlNotRegister.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Listen for changes of the class registration state
     */
    private void registerJoinClass() {
        // A local broadcast stays within the app's process. This registration happens once, from
        // the first onCreateView, and onDestroy removes it.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Constants.REGISTER_CLASS_STATE);
        mgr.registerReceiver(broadcastJoinClass, localIntentFilter);
    }

    /**
     * get all lesson information for this class;
     */
    private void getDetailResultInfo() {
        // Without a network nothing is fetched and listContentClass stays empty.
        // insertFileToSQLite then finds no matching record and keeps its empty defaults.
        if (!Utils.isNetworkAvailable(mActivity)) return;
        Application instance = Application.getInstance();
        String access_token = instance != null ? instance.access_token : "";
        // The class id is appended as a path segment to the FrUserJoinClass endpoint, and the
        // token is sent as a Bearer Authorization header.
        String url = "/" + classId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.FrUserJoinClass) + url)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A null result means the request gave no body and shows a toast. A body that is
                // not the expected JSON is caught below and only logged.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // status is compared as the string "true", and records are read only from
                        // data.lmsClassUserLearning.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("true")) {
                            if (jsonObject.has("data")) {
                                JSONObject jData = jsonObject.getJSONObject("data");
                                if (jData != null && jData.has("lmsClassUserLearning")) {
                                    JSONArray jUserLearning = jData.getJSONArray("lmsClassUserLearning");
                                    if (jUserLearning != null) {
                                        for (int i = 0; i < jUserLearning.length(); i++) {
                                            ResultClassInfo resultClassInfo = new ResultClassInfo();
                                            // "id" and "lastState" are required: getString throws
                                            // on a missing key. That ends the loop, but the
                                            // records added before it stay in the list.
                                            resultClassInfo.setContentId(jUserLearning.getJSONObject(i).getString("id"));
                                            resultClassInfo.setLastState(jUserLearning.getJSONObject(i).getString("lastState"));
                                            // "classContent" is optional; without it the record's
                                            // id, title and fileId are left unset, so it never
                                            // matches in insertFileToSQLite.
                                            if (jUserLearning.getJSONObject(i).has("classContent")) {
                                                JSONObject jContent = jUserLearning.getJSONObject(i).getJSONObject("classContent");
                                                resultClassInfo.setId(jContent.getString("id"));
                                                resultClassInfo.setTitle(jContent.getString("title"));
                                                resultClassInfo.setFileId(jContent.getString("fileId"));
                                            }
                                            listContentClass.add(resultClassInfo);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that registerJoinClass added.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastJoinClass);
    }

    private void registeDownloadDone() {
    }

    private BroadcastReceiver broadcastDownloadDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * insert File Name Download Done Into SQLite
     */
    private void insertFileToSQLite(String pathFile) {

        // These defaults are stored as they are when no record matches the file name.
        String fileId = "", contentTitle = "", lastState = "", contentUserId = "", contentId = "";
        boolean hasClassContent = false, isCheckClassTitle = false;
        String fileName = FileUtils.getFileName(pathFile);
        if (listContentClass != null && listContentClass.size() > 0) {
            for (int i = 0; i < listContentClass.size(); i++) {
                // A record matches when its fileId equals the name of the downloaded file. The
                // loop does not stop, so with duplicates the last matching record wins.
                if (listContentClass.get(i).getFileId() != null &&
                        listContentClass.get(i).getFileId().equals(fileName)) {
                    fileId = listContentClass.get(i).getFileId();
                    contentTitle = listContentClass.get(i).getTitle();
                    lastState = listContentClass.get(i).getLastState();
                    contentUserId = listContentClass.get(i).getContentId();
                    contentId = listContentClass.get(i).getId();
                }
            }
        }

        DatabaseHelper helper = new DatabaseHelper(mActivity);
        List<ClassOfflineInfo> listClass = helper.getListClass();
        if (listClass != null && listClass.size() > 0) {
            loop:
            for (int i = 0; i < listClass.size(); i++) {
                ClassOfflineInfo info = listClass.get(i);
                // A class row is inserted only when no stored row has this classId, so repeated
                // downloads for one class share one row.
                if (info.getClassId().equals(classId)) {
                    isCheckClassTitle = true;
                    break loop;
                }
            }
        }

        if (!isCheckClassTitle) {
            ClassOfflineInfo info = new ClassOfflineInfo();
            info.setClassId(classId);
            info.setClassName(classTitle);
            helper.insertClass(info);
        }

        List<FileInfo> listFileInfo = helper.getListAttachFile(classId);
        if (listFileInfo != null && listFileInfo.size() > 0) {
            loop:
            for (int i = 0; i < listFileInfo.size(); i++) {
                FileInfo info = listFileInfo.get(i);
                // Looks for an attachment row in this class with the matched fileId. When nothing
                // matched, fileId is "" and only a row stored with an empty fileId would count.
                if (info.getFileId().equals(fileId)) {
                    hasClassContent = true;
                    break loop;
                }
            }
        }
        if (!hasClassContent) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setClassId(classId);
            fileInfo.setFileId(fileId);
            // Rebuilds the same external-storage path used for the download in
            // shouldOverrideUrlLoading.
            fileInfo.setFilePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/LearnOffline/" + classTitle + "/" + FileUtils.getFileName(pathFile));
            fileInfo.setFileName(contentTitle);
            // Start and end times begin at "0" for a freshly stored file.
            fileInfo.setEndTime("0");
            fileInfo.setStartTime("0");
            // Appends three zeros as text, so a lastState of "125" is stored as "125000". An empty
            // lastState becomes "000".
            fileInfo.setDuration(lastState + "000");
            fileInfo.setIdUserLearn(contentUserId);
            fileInfo.setIdContentLearn(contentId);
            helper.insertAttachFile(fileInfo);
        }
    }

}
