/*
 * Shows the contents of one online class as a scrollable list and records finished offline
 * downloads for it in the local database. When the view is first built, the user's join record for
 * the class is fetched. A successful join stores its id in the adapter and then fetches the class
 * contents. The contents are flattened into folder-title rows, each followed by its items, and an
 * item is marked finished when a matching learning record says so. Pull-to-refresh, a join-state
 * broadcast and every resume (after a three second delay) fetch the list or the join record again,
 * all working on the same adapter and shared fields.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.listener.OpenFileListener;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.response.ContentResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.ListContentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OpenFileListener whenever this fragment is built without
 * newInstance or is re-created by the system, because onCreateView casts the activity when no
 * listener was set.
 */
public class ListContentFragment extends Fragment {

    public Activity mActivity;
    public String classId = "";
    public String classTitle = "";
    /**
     * Id of the user's join record for this class, taken from the join response and handed to the
     * adapter; it stays empty until that response succeeds.
     */
    private String classUserId = "";
    public OpenFileListener mOnOpenFileListener;
    /**
     * Kept across onCreateView calls so the layout is inflated, and the requests and receivers are
     * set up, only once per fragment instance; later calls return this same view.
     */
    View view;
    private ProgressBar prBar;
    ListContentAdapter adapter;
    RecyclerView recycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlNotRegister;
    /**
     * Learning records from the join response; getListBaiGiang marks an item finished when any
     * record here has a classContentId equal to the item's id and an isFinish of "true".
     */
    List<ResultClassInfo> listUserLearningContent = new ArrayList<>();
    /**
     * Flattened rows for the adapter: a String folder title followed by that folder's ContentInfo
     * items, plus top-level ContentInfo items, all in server order.
     */
    List<Object> listContentOfClass = new ArrayList<>();

    public ListContentFragment() {
        // Required empty public constructor
    }

    /**
     * The class id and title go into the fragment's arguments, so a fragment re-created by the
     * system keeps them; the activity is taken from the host in onCreateView.
     */
    public static ListContentFragment newInstance(Activity activity, String classIdStr,
                                                  String classTitleStr, OpenFileListener onOpenFileListener) {
        ListContentFragment fragment = new ListContentFragment();
        Bundle args = new Bundle();
        args.putString("classId", classIdStr);
        args.putString("classTitle", classTitleStr);
        fragment.setArguments(args);
        // The listener lives only in this field, not in the arguments, so a fragment re-created by
        // the system starts with null here and falls back to the activity in onCreateView.
        fragment.mOnOpenFileListener = onOpenFileListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        // Read on every call, not only the first, so the values come back from the arguments
        // bundle after re-creation.
        classId = getArguments().getString("classId");
        classTitle = getArguments().getString("classTitle");
        if (mOnOpenFileListener == null) {
            mOnOpenFileListener = (OpenFileListener) mActivity;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_detail_listcourse, container, false);
            initView();
            setOnclickView();
            // Starts the join request; the contents list is only fetched from its callback once
            // the join succeeds, so a user without a successful join gets no list from this path.
            getDetailResultInfo();
            // Both receivers are registered here and unregistered in onDestroy; sitting inside the
            // null-view check keeps this to one registration per instance.
            registeDownloadDone();
            registerJoinClass();
        }

        return view;
    }

    private void initView() {
        prBar = (ProgressBar) view.findViewById(R.id.prBar);
        rlNotRegister = (RelativeLayout) view.findViewById(R.id.rlNotRegister);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recycler = (RecyclerView) view.findViewById(R.id.recyclerViews);
        adapter = new ListContentAdapter(mActivity, classTitle, mOnOpenFileListener);
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(adapter);
    }

    private void setOnclickView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list at once, then requests it again; the spinner is stopped right
                // away instead of waiting for the response, and with no network the list stays
                // empty until another load.
                adapter.clearAll();
                getListBaiGiang();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void getListBaiGiang() {
        // With no network the progress bar is hidden and nothing is requested, so the adapter
        // keeps its current rows.
        if (!Utils.isNetworkAvailable(mActivity)) {
            prBar.setVisibility(View.GONE);
            return;
        }
        // When the application instance is missing, the header is still sent, as "Bearer " with
        // nothing after it.
        String token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            token = mApplication.access_token;
        }
        // The request path is the contents endpoint followed by "/" and the class id.
        String url = "/" + classId;
        Ion.with(mActivity).load(Utils.getApiUrl(Webservice.frGetByClassId) + url).
                addHeader("Authorization", "Bearer " + token).
                as(ContentResponse.class).setCallback(new FutureCallback<ContentResponse>() {
            @Override
            public void onCompleted(Exception e, ContentResponse result) {
                prBar.setVisibility(View.GONE);
                // A null result, a status other than "true" or an empty data list ends in the
                // error toast and leaves the adapter as it was; the bar is already hidden above.
                if (result != null && result.getStatus().equals("true")
                        && result.getData() != null && result.getData().size() > 0) {
                    // Cleared first so repeated loads replace the rows instead of appending
                    // duplicates.
                    listContentOfClass.clear();
                    for(int i = 0; i < result.getData().size(); i++) {
                        // For data [folder "Unit 1" with children a and b, item c], the rows
                        // become ["Unit 1", a, b, c]; a folder entry itself is never added, only
                        // its title and its children.
                        if(result.getData().get(i).getIsFolder().equals("true")) {
                            String folderName = result.getData().get(i).getTitle();
                            List<ContentInfo> listItemInFolder = result.getData().get(i).getChildrens();
                            for(int j = 0; j < listItemInFolder.size(); j++) {
                                boolean isFinished = false;
                                // Scans every record with no break, so one matching record with
                                // isFinish "true" is enough and a later unfinished duplicate does
                                // not undo it; an item with no match keeps the isFinish sent by
                                // the server.
                                for(int k = 0; k < listUserLearningContent.size(); k++) {
                                    if(listItemInFolder.get(j).getId().equals(listUserLearningContent.get(k).getClassContentId())) {
                                        if(listUserLearningContent.get(k).getIsFinish().equals("true")) {
                                            isFinished = true;
                                        }
                                    }
                                }
                                if(isFinished) {
                                    listItemInFolder.get(j).setIsFinish("true");
                                }
                            }
                            listContentOfClass.add(folderName);
                            listContentOfClass.addAll(listItemInFolder);

                        } else {
                            boolean isFinished = false;
                            for(int k = 0; k < listUserLearningContent.size(); k++) {
                                if(result.getData().get(i).getId().equals(listUserLearningContent.get(k).getClassContentId())) {
                                    if(listUserLearningContent.get(k).getIsFinish().equals("true")) {
                                        isFinished = true;
                                    }
                                }
                            }
                            if(isFinished) {
                                result.getData().get(i).setIsFinish("true");
                            }
                            listContentOfClass.add(result.getData().get(i));
                        }
                    }
                    // The adapter is emptied again here, so a refresh that cleared it earlier and
                    // this response never leave doubled rows.
                    adapter.clearAll();
                    adapter.addAll(listContentOfClass);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getDetailResultInfo() {
        // Without network it returns before touching the progress bar, so the bar keeps whatever
        // visibility it has and no list is loaded.
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }
        String token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            token = mApplication.access_token;
        }
        Ion.with(mActivity)
                .load(Utils.getApiUrl(Webservice.FrUserJoinClass) + "/" + classId)
                .addHeader("Authorization", "Bearer " + token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            try {
                                JSONObject jObject = new JSONObject(result);
                                if (jObject.has("status")) {
                                    // Only a status of exactly "true" goes on; any other status,
                                    // or a missing status or data key, just hides the bar.
                                    if (jObject.getString("status").equals("true")) {
                                        if (jObject.has("data")) {
                                            JSONObject dataObject = jObject.getJSONObject("data");
                                            // getString throws when "id" is missing, which lands
                                            // in the catch below and skips the list request.
                                            classUserId = dataObject.getString("id");
                                            adapter.setClassUserId(classUserId);
                                            // The list request goes out before the learning
                                            // records below are parsed; the finished flags use
                                            // whatever listUserLearningContent holds when the list
                                            // response is handled.
                                            getListBaiGiang();
                                            if (dataObject != null && dataObject.has("lmsClassUserLearning")) {
                                                JSONArray userLearningArr = dataObject.getJSONArray("lmsClassUserLearning");
                                                if (userLearningArr != null) {
                                                    // Cleared so each join response replaces the records
                                                    // rather than adding to them.
                                                    listUserLearningContent.clear();
                                                    for (int i = 0; i < userLearningArr.length(); i++) {
                                                        ResultClassInfo resultClassInfo = new ResultClassInfo();
                                                        // Each record needs classContentId, id, lastState
                                                        // and isFinish; a missing key throws, and the catch
                                                        // then leaves the records read so far in the list.
                                                        resultClassInfo.setClassContentId(userLearningArr.getJSONObject(i).getString("classContentId"));
                                                        resultClassInfo.setContentId(userLearningArr.getJSONObject(i).getString("id"));
                                                        resultClassInfo.setLastState(userLearningArr.getJSONObject(i).getString("lastState"));
                                                        resultClassInfo.setIsFinish(userLearningArr.getJSONObject(i).getString("isFinish"));
                                                        // The nested classContent object is optional;
                                                        // without it, the record's id, title and fileId stay
                                                        // unset.
                                                        if (userLearningArr.getJSONObject(i).has("classContent")) {
                                                            JSONObject classContentObject = userLearningArr.getJSONObject(i).getJSONObject("classContent");
                                                            resultClassInfo.setId(classContentObject.getString("id"));
                                                            resultClassInfo.setTitle(classContentObject.getString("title"));
                                                            resultClassInfo.setFileId(classContentObject.getString("fileId"));
                                                        }
                                                        listUserLearningContent.add(resultClassInfo);
                                                    }
                                                }
                                            }
                                            if (dataObject != null && dataObject.has("class")) {
                                                // The alert text comes from the nested class object
                                                // and is passed to the adapter as it is.
                                                String alertLearning = dataObject.getJSONObject("class").getString("alertClassLearning");
                                                adapter.setAlertClassLearning(alertLearning);
                                            }
                                        } else {
                                            prBar.setVisibility(View.GONE);
                                        }
                                    } else {
                                        prBar.setVisibility(View.GONE);
                                    }

                                } else {
                                    prBar.setVisibility(View.GONE);
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                prBar.setVisibility(View.GONE);
                            }

                        } else {
                            // A null result means the request failed, so the user sees the error
                            // toast and the bar is hidden.
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                            prBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void registeDownloadDone() {
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastDownloadDone,
                    new IntentFilter(Constants.DOWNLOAD_FILE_OFFLINE_DONE));
        }
    }

    /**
     * Forwards each finished-download broadcast, passing its url, file, learning and content
     * extras unchanged to insertFileToSQLite.
     */
    private BroadcastReceiver broadcastDownloadDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Constants.DOWNLOAD_FILE_OFFLINE_DONE)) {
                String strUrl = intent.getStringExtra("url");
                String strFileID = intent.getStringExtra("fileID");
                String strFileName = intent.getStringExtra("fileName");
                String strLastState = intent.getStringExtra("strLastState");
                String strLearningId = intent.getStringExtra("strLearningId");
                String strContentId = intent.getStringExtra("strContentId");
                insertFileToSQLite(strUrl, strFileID, strFileName, strLastState, strLearningId, strContentId);
            }
        }
    };

    /**
     * Adds a class row first if no stored class has this classId, then adds a file row unless this
     * class already has one with the same fileId, so a repeated broadcast for one file stores it
     * once.
     */
    private void insertFileToSQLite(String strUrl, String strFileID, String strFileName, String strLastState, String strLearningId, String strContentId) {
        DatabaseHelper db = new DatabaseHelper(mActivity);
        List<ClassOfflineInfo> listClassTemp = db.getListClass();
        boolean isAlreadyExist = false;
        if (listClassTemp != null && listClassTemp.size() > 0) {
            for (int i = 0; i < listClassTemp.size(); i++) {
                if (listClassTemp.get(i).getClassId().equals(classId)) {
                    isAlreadyExist = true;
                    break;
                }
            }
        }
        if (!isAlreadyExist) {
            ClassOfflineInfo mClass = new ClassOfflineInfo();
            mClass.setClassId(classId);
            mClass.setClassName(classTitle);
            db.insertClass(mClass);
        }
        List<FileInfo> mListTemp = db.getListAttachFile(classId);
        boolean isFileExisted = false;
        if (mListTemp != null && mListTemp.size() > 0) {
            for (int i = 0; i < mListTemp.size(); i++) {
                if (mListTemp.get(i).getFileId().equals(strFileID)) {
                    isFileExisted = true;
                    break;
                }
            }
        }
        if (!isFileExisted) {
            FileInfo mFileInfo = new FileInfo();
            mFileInfo.setClassId(classId);
            mFileInfo.setFileId(strFileID);
            // The stored path is external storage, then Constants.PATH_NAME, then "LearnOffline",
            // then the class title, then the file name.
            mFileInfo.setFilePath(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME + "/LearnOffline/" + classTitle + "/" + strFileName);
            mFileInfo.setFileName(strFileName);
            mFileInfo.setEndTime("0");
            mFileInfo.setStartTime("0");
            // Appends three zeros to the text, so a lastState of "45" is stored as "45000"; the
            // start and end times begin at "0".
            mFileInfo.setDuration(strLastState + "000");
            mFileInfo.setIdUserLearn(strLearningId);
            mFileInfo.setIdContentLearn(strContentId);
            db.insertAttachFile(mFileInfo);
        }
    }

    private void registerJoinClass() {
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastJoinClass,
                    new IntentFilter(Constants.REGISTER_CLASS_STATE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both receivers registered in onCreateView, using the same LocalBroadcastManager
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastDownloadDone);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastJoinClass);
    }

    private BroadcastReceiver broadcastJoinClass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Constants.REGISTER_CLASS_STATE)) {
                // A missing extra reads as false, which takes the overlay branch below.
                boolean isJoinRequest = intent.getBooleanExtra(Constants.REGISTER_CLASS_STATE, false);
                boolean isApprovedRegister = intent.getBooleanExtra(Constants.APPROVED_AFTER_REGISTER, false);
                // Only an approved join hides the overlay, turns on access in the adapter and
                // fetches the join (its id opens the lessons) with the list. Every other case shows
                // the overlay above the list, turns off access and reloads the list.
                if (isJoinRequest) {
                    if (isApprovedRegister) {
                        rlNotRegister.setVisibility(View.GONE);
                        adapter.setAccess(true);
                        getDetailResultInfo();
                    } else {
                        rlNotRegister.setVisibility(View.VISIBLE);
                        rlNotRegister.bringToFront();
                        adapter.setAccess(false);
                        getListBaiGiang();
                    }
                } else {
                    rlNotRegister.setVisibility(View.VISIBLE);
                    rlNotRegister.bringToFront();
                    adapter.setAccess(false);
                    getListBaiGiang();
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Each resume, including the first one after onCreateView, posts one join request for
        // three seconds later; the first resume therefore gives a second join request soon after
        // the one from onCreateView, and a successful join reloads the list too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                getDetailResultInfo();
            }
        }, 3000);
        super.onResume();
    }
}
