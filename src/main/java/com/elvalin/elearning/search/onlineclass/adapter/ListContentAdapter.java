/*
 * Shows a class's contents in a RecyclerView, where each String item is drawn as a section header
 * and every other item is drawn as a ContentInfo row with a title, a finished mark, a type icon
 * and an optional date range. Tapping a row, or the download area of a video row, first asks the
 * server whether the current user may view that content, using a bearer token and a path built
 * from classUserId and the content id. A successful reply yields a learning record whose ids
 * either start a video download into a per-class offline folder or open a viewer screen chosen by
 * the content's lowercased type id. Callers set classUserId, isAccess and alertClassLearning on
 * the adapter before rows are tapped, because the click handlers read these fields at tap time
 * rather than at bind time.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.CustomWebViewActivity;
import com.elvalin.elearning.common.library.customview.TextHtmlActivity;
import com.elvalin.elearning.common.library.customview.ViewImageActivity;
import com.elvalin.elearning.common.listener.OpenFileListener;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.common.object.UserInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DownloadFile;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.activity.DetailTestActivity;
import com.elvalin.elearning.search.onlineclass.activity.PlayVideoSynOnlineActivity;
import com.elvalin.elearning.search.onlineclass.activity.SurveyActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity used as the context for toasts, network calls, file downloads and every
     * startActivity call made when a row is opened.
     */
    private Activity mActivity;
    /**
     * Mixed list in display order; a String becomes a header row and anything else is cast to
     * ContentInfo when bound, so only these two types may be added or binding throws
     * ClassCastException.
     */
    private List<Object> items;
    /**
     * Sent as the first path segment of the permission request and as the "classUserId" extra to
     * the test screen; for example "15" with content id "42" gives the suffix "/15/42", while the
     * empty default gives "//42".
     */
    private String classUserId = "";
    /**
     * Handed only to DownloadFile when a document is opened.
     */
    private OpenFileListener mOnOpenFileListener;
    /**
     * Folder name under LearnOffline into which video downloads for this class are written.
     */
    private String classTitle = "";
    /**
     * Forwarded as the "alertClassLearning" extra to the video, image, link, SCORM, TinCan and
     * HTML screens; the survey, test and zip screens do not receive it.
     */
    private String alertClassLearning = "";
    /**
     * Defaults to true; while false, tapping a row shows a toast instead of contacting the server,
     * but the download area's click is not checked against this flag.
     */
    private boolean isAccess = true;

    public String getAlertClassLearning() {
        return alertClassLearning;
    }

    public void setAlertClassLearning(String alertClassLearning) {
        this.alertClassLearning = alertClassLearning;
    }

    public boolean isAccess() {
        return isAccess;
    }

    public void setAccess(boolean access) {
        isAccess = access;
    }

    public String getClassUserId() {
        return classUserId;
    }

    public void setClassUserId(String classUserId) {
        this.classUserId = classUserId;
    }

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final static int HEADER = 1;
    private final static int CONTENT = 2;

    /**
     * The list starts empty and is filled later through add or addAll.
     */
    public ListContentAdapter(Activity context, String classTitle, OpenFileListener onOpenFileListener) {
        this.mActivity = context;
        this.classTitle = classTitle;
        this.mOnOpenFileListener = onOpenFileListener;
        this.items = new ArrayList<>();
    }

    /**
     * Null is ignored; the adapter does not notify the RecyclerView here, so the caller must
     * trigger a refresh after adding.
     */
    public void add(Object object) {
        if (object != null) {
            items.add(object);
        }
    }

    /**
     * Appends the whole list in order; a null list is ignored and no change notification is sent.
     */
    public void addAll(List<Object> data) {
        if (data != null) {
            items.addAll(data);
        }

    }

    /**
     * Empties the list without notifying the RecyclerView; an already empty list is left
     * untouched.
     */
    public void clearAll() {
        if (this.items != null && this.items.size() > 0) {
            this.items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Chooses the layout by item class, for example a String "Week 1" yields HEADER and a
     * ContentInfo yields CONTENT.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return HEADER;
        } else {
            return CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // item_header pairs with HeaderViewHolder and item_course with ClassViewHolder;
        // onBindViewHolder casts on the same instanceof test, so the two must stay in step.
        if (viewType == HEADER) {
            view = layoutInflater.inflate(R.layout.item_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = layoutInflater.inflate(R.layout.item_course, parent, false);
            holder = new ClassViewHolder(view);
        }
        return holder;
    }

    /**
     * Below method will bind the list item data with its corresponding views like TextView and ImageView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Repeats the String test from getItemViewType, so the holder cast always matches the
        // holder created for that view type.
        if (items.get(position) instanceof String) {
            String strTitle = (String)items.get(position);
            ((HeaderViewHolder) holder).bind(strTitle);
        } else {
            ContentInfo mContentInfo = (ContentInfo) items.get(position);
            ((ClassViewHolder) holder).bind(mContentInfo);
        }
    }

    /**
     * Holds the single title view of a header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView tvTitle;
        public final View view;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
        }

        public void bind(String strTitle) {
            tvTitle.setText(strTitle);
        }
    }

    /**
     * Row holder whose click listeners are attached once in the constructor and read the data
     * field, which bind replaces, so a recycled holder always acts on the item it currently shows.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvTimeVideo;
        TextView tvTimeLearnt;
        ImageView imvStatus;
        ImageView imvBatBuoc;
        ImageView imvTypeCourse;
        LinearLayout llDownload;
        ImageView imvDate;

        public final View view;

        private ContentInfo data;
        public ClassViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            tvTimeVideo = (TextView) this.view.findViewById(R.id.tvTimeVideo);
            tvTimeLearnt = (TextView) this.view.findViewById(R.id.tvTimeLearnt);
            imvStatus = (ImageView) this.view.findViewById(R.id.imvStatus);
            imvBatBuoc = (ImageView) this.view.findViewById(R.id.imvBatBuoc);
            imvTypeCourse = (ImageView) this.view.findViewById(R.id.imvTypeCourse);
            llDownload = (LinearLayout) this.view.findViewById(R.id.llDownload);
            imvDate = (ImageView) this.view.findViewById(R.id.imvDate);

            // Rows whose type id equals Constants.content_offline exactly (without lowercasing) do
            // nothing on tap; rows with no type still go through the server check.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAccess) {
                        if (data.getType() == null || !data.getType().getId().equals(Constants.content_offline)) {
                            getUserCanView(data, false);
                        }
                    } else {
                        Toast.makeText(mActivity, "Bạn chưa đăng ký lớp học", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sends the permission request in download mode; the area is only visible for video
            // rows, as set in bind.
            llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   getUserCanView(data, true);
                }
            });
        }

        /**
         * Stores the item for the click listeners, then resets every view whose state depends on
         * the item so recycled rows do not keep values from an earlier item.
         */
        public void bind(ContentInfo mContentInfo) {
            this.data = mContentInfo;

            String strTitle;
            // A required flag of the string "true" appends a red "(*)" as HTML markup, which
            // Html.fromHtml turns into styled text.
            if (data.getIsRequired() != null && data.getIsRequired().equals("true")) {
                imvBatBuoc.setVisibility(View.GONE);

                strTitle = data.getTitle() + " <font color='red'>(*)</font>";
            } else {
                imvBatBuoc.setVisibility(View.GONE);
                strTitle = data.getTitle();
            }

            tvTitle.setText(Html.fromHtml(strTitle), TextView.BufferType.SPANNABLE);

            // Only the exact string "true" counts as finished; null or any other value shows the
            // unchecked icon.
            if (data.getIsFinish() != null && data.getIsFinish().equals("true")) {
                imvStatus.setImageResource(R.drawable.check_mark);
            } else {
                imvStatus.setImageResource(R.drawable.uncheck);
            }

            // The type id is lowercased before the comparison, so the download area appears for a
            // video id in any letter case.
            if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_Video)) {
                llDownload.setVisibility(View.VISIBLE);
            } else {
                llDownload.setVisibility(View.GONE);
            }

            // The range is shown only when both dates are non-null and non-empty, as "start - end"
            // after each passes through convertDateNotHour; otherwise the text and calendar icon
            // are cleared.
            if (data.getStartDate() != null && !data.getStartDate().equals("") && data.getEndDate() != null && !data.getEndDate().equals("")) {
                tvTimeLearnt.setText(DateTimeUtils.convertDateNotHour(data.getStartDate()) + " - " + DateTimeUtils.convertDateNotHour(data.getEndDate()));
                imvDate.setVisibility(View.VISIBLE);
            } else {
                imvDate.setVisibility(View.GONE);
                tvTimeLearnt.setText("");
            }

            imvTypeCourse.setVisibility(View.VISIBLE);

            if (data.getType() != null) {
                // The type's title is shown in the view named for video time.
                tvTimeVideo.setText(data.getType().getTitle());
            }

            // Maps the lowercased type id to an icon; link and HTML share the document icon, and
            // SCORM and TinCan share the folder icon.
            if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_Video)) {
                imvTypeCourse.setImageResource(R.drawable.ic_video);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_document)) {
                imvTypeCourse.setImageResource(R.drawable.type_scorm);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_hinhanh)) {
                imvTypeCourse.setImageResource(R.drawable.ic_image);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_khaosat)) {
                imvTypeCourse.setImageResource(R.drawable.ic_khaosat);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_link)) {
                imvTypeCourse.setImageResource(R.drawable.document);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_SCORM)) {
                imvTypeCourse.setImageResource(R.drawable.ic_folder_grey600_48dp);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_textHtml)) {
                imvTypeCourse.setImageResource(R.drawable.document);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_thi_kiemtra)) {
                imvTypeCourse.setImageResource(R.drawable.ic_test);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_TinCan)) {
                imvTypeCourse.setImageResource(R.drawable.ic_folder_grey600_48dp);
            } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_zip)) {
                imvTypeCourse.setImageResource(R.drawable.type_rar);
            }
        }
    }

    /**
     * Silently does nothing without a network connection; otherwise the token is taken from the
     * Application instance, or left empty, which sends just "Bearer ", and the reply decides
     * whether the content opens.
     */
    private void getUserCanView(final ContentInfo mContentInfo, final boolean isDownloadVideo) {
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }

        Application mApplication = Application.getInstance();
        String access_token = "";

        if (mApplication != null) {
            access_token = mApplication.access_token;
        }

        StringBuilder strParam = new StringBuilder();
        strParam.append("/");
        strParam.append(getClassUserId());
        strParam.append("/");
        strParam.append(mContentInfo.getId());
        Log.d("frUserCanView", strParam.toString());

        // Ion runs the request asynchronously, so the method returns at once and all follow-up
        // work happens in the callback.
        Ion.with(mActivity)
                .load(Utils.getApiUrl(Webservice.frUserCanView) + strParam)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        try {
                            // A null result means the request failed, with the cause in e, and is
                            // reported with the same toast as a refusal.
                            if (result == null) {
                                Toast.makeText(mActivity, "Bạn chưa đủ điều kiện học học phần này", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // parse json result
                            JSONObject rootObject = new JSONObject(result);
                            // Only a status that reads as "true" is accepted; getString also turns
                            // a JSON boolean true into "true".
                            if (rootObject.has("status") && rootObject.getString("status").equals("true")) {
                                if (rootObject.has("data")) {
                                    JSONObject dataObject = rootObject.getJSONObject("data");
                                    // A true status without data or userLearning ends silently
                                    // with no toast and no screen opened.
                                    if (dataObject != null && dataObject.has("userLearning")) {
                                        JSONObject userLearningObject = dataObject.getJSONObject("userLearning");

                                        if (userLearningObject != null) {
                                            // getString throws JSONException when a key is
                                            // missing, which lands in the catch below and shows
                                            // the refusal toast.
                                            String strLastState = userLearningObject.getString("lastState");
                                            String strLearningId = userLearningObject.getString("id");
                                            String classContentId = userLearningObject.getString("classContentId");
                                            // Download mode also needs lastState, which the open
                                            // path does not use.
                                            if (isDownloadVideo) {
                                                onDownLoadVideo(strLastState, strLearningId, classContentId, mContentInfo);
                                            } else {
                                                setOnClickItem(strLearningId, classContentId, mContentInfo);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(mActivity, "Bạn chưa đủ điều kiện học học phần này", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            Toast.makeText(mActivity, "Bạn chưa đủ điều kiện học học phần này", Toast.LENGTH_SHORT).show();
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reports a START_VIEW state for the learning record first, then opens the screen matching the
     * lowercased type id; an id matching no branch only reports the state.
     */
    private void setOnClickItem(String strLearningId, String classContentId, ContentInfo data) {
        Utils.updateLastState(mActivity, "START_VIEW", classContentId, strLearningId, "");

        if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_Video)) {
            Intent mIntent = new Intent(mActivity, PlayVideoSynOnlineActivity.class);

            Bundle data_send = new Bundle();
            data_send.putString("title", data.getTitle());
            // Video streams from the file server URL built by appending the file id to
            // SERVER_VIEW_FILE.
            data_send.putString("strURLVideo", ServerPath.SERVER_VIEW_FILE + data.getFileId());
            data_send.putString("strId", data.getFileId());
            data_send.putString("classId", data.getClassId());
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_document)) {
            // remove any stale copy, then download the document and open it
            String fileNameDownload = data.getTitle() + Utils.getFileExt(data.getFileId());
            // Target is FileInClass/<content id>/<title plus the extension Utils.getFileExt
            // derives from the file id>; the canonical check rejects a title or id that resolves
            // outside FileInClass, and the method then returns without downloading.
            File baseDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                    Constants.PATH_NAME + "/FileInClass");
            File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                    Constants.PATH_NAME + "/FileInClass/" + data.getId());
            File file = new File(dir, fileNameDownload);
            if (!isInsideFolder(baseDir, file)) {
                return;
            }
            // Any earlier copy is deleted so the download writes a fresh file; the deletion result
            // is not checked.
            if (checkIfExitsFile(file)) {
                removeFile(file);
            }
            // The relative folder passed here must match the dir built above, since the
            // containment check was done on that path.
            DownloadFile downloadFile = new DownloadFile(ServerPath.SERVER_VIEW_FILE + data.getFileId(), fileNameDownload, "FileInClass/" + data.getId(), mActivity, true, mOnOpenFileListener, classContentId, strLearningId);
            downloadFile.onOpenFileInClass();
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_hinhanh)) {
            // The file name part is URL-encoded and '+' becomes "%20" because URLEncoder uses form
            // encoding, so "my photo" becomes "my+photo" and then "my%20photo"; the extension is
            // appended unencoded.
            String strFileId = "";
            strFileId = data.getFileId();

            Log.d("URL", strFileId);

            String encodedFileName = Utils.getFileName(strFileId);
            encodedFileName = URLEncoder.encode(encodedFileName).replace("+", "%20");

            String strExt = Utils.getFileExt(strFileId);
            strFileId = encodedFileName + strExt;

            strFileId = ServerPath.SERVER_VIEW_FILE + strFileId;

            Log.d("URL_IMAGE", strFileId);

            Intent mIntent = new Intent(mActivity, ViewImageActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("strUrl", strFileId);
            // Flag string "1" passed to the image viewer alongside the built URL.
            data_send.putString("isViewOnline", "1");
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_khaosat)) {
            // The survey opens by the content's open id and receives no alertClassLearning.
            Intent mIntent = new Intent(mActivity, SurveyActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("Id", data.getContentOpenId());
            data_send.putString("contentTitle", data.getTitle());
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_link)) {
            // For link content the content detail itself is the URL loaded in the web view.
            Intent mIntent = new Intent(mActivity, CustomWebViewActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("strUrl", data.getContentDetail());
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_SCORM)) {
            String strUserName = "";
            String url_scorm = "";

            Application mApplication = Application.getInstance();
            if (mApplication != null) {
                UserInfo mUserInfo = mApplication.currentUser;
                if (mUserInfo != null) {
                    strUserName = mUserInfo.getUserName();
                }
            }

            // The arguments fill URL_SCORM in order: learning id, user name (empty when no
            // Application or user), package kind "scorm", file URL, class content id and an empty
            // string; their order must match the placeholders in that template.
            url_scorm = String.format(ServerPath.URL_SCORM, strLearningId, strUserName, "scorm", ServerPath.SERVER_VIEW_FILE + data.getFileId(), classContentId, "");
            // ENDPOINT_SCORM is appended after formatting, so any format specifiers inside it are
            // not expanded.
            url_scorm += ServerPath.ENDPOINT_SCORM;
            Log.d("URL_SCORM", url_scorm);

            Intent mIntent = new Intent(mActivity, CustomWebViewActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("strUrl", url_scorm);
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_textHtml)) {
            Intent mIntent = new Intent(mActivity, TextHtmlActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("contentDetail", data.getContentDetail());
            data_send.putString("contentTitle", data.getTitle());
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_thi_kiemtra)) {
            // The test screen gets the content's own id as "classContentId" rather than the id
            // from the server reply, plus the adapter's classUserId and the content's timing,
            // attempt and score settings.
            Intent mIntent = new Intent(mActivity, DetailTestActivity.class);
            Bundle data_send = new Bundle();

            data_send.putString("testFormId", data.getContentOpenId1());
            data_send.putString("classUserId", classUserId);
            data_send.putString("strTitle", data.getTitle());
            data_send.putString("strStartTime", data.getStartDate());
            data_send.putString("strCachThucLayDiem", data.getResultType());
            data_send.putString("strEndTime", data.getEndDate());
            data_send.putString("strMax", data.getAttempts());
            data_send.putString("strMinScore", data.getMincore());
            data_send.putString("classId", data.getClassId());
            data_send.putString("classContentId", data.getId());
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("resultDisplayType", data.getResultDisplayType());
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_TinCan)) {
            String strUserName = "";
            String url_scorm = "";

            Application mApplication = Application.getInstance();
            if (mApplication != null) {
                UserInfo mUserInfo = mApplication.currentUser;
                if (mUserInfo != null) {
                    strUserName = mUserInfo.getUserName();
                }
            }

            // Same launch as SCORM except the package kind passed to the template is "tincan".
            url_scorm = String.format(ServerPath.URL_SCORM, strLearningId, strUserName, "tincan", ServerPath.SERVER_VIEW_FILE + data.getFileId(), classContentId, "");
            url_scorm += ServerPath.ENDPOINT_SCORM;
            Log.d("URL_SCORM", url_scorm);

            Intent mIntent = new Intent(mActivity, CustomWebViewActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("strUrl", url_scorm);
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            data_send.putString("alertClassLearning", alertClassLearning);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        } else if (data.getType() != null && data.getType().getId().toLowerCase().equals(Constants.content_zip)) {

            // Zip content is loaded straight from the file server URL with no local download.
            String strUrlZip = ServerPath.SERVER_VIEW_FILE + data.getFileId();

            Intent mIntent = new Intent(mActivity, CustomWebViewActivity.class);
            Bundle data_send = new Bundle();
            data_send.putString("strUrl", strUrlZip);
            data_send.putString("strLearningId", strLearningId);
            data_send.putString("classContentId", classContentId);
            mIntent.putExtras(data_send);

            mActivity.startActivity(mIntent);
        }
    }

    /**
     * Builds the destination LearnOffline/<class title>/<content title plus extension> and starts
     * the video download, passing the reported last state and learning ids on to DownloadFile.
     */
    private void onDownLoadVideo(String strLastState, String strLearningId, String classContentId, ContentInfo mContentInfo) {
        // click to download video
        String fileNameDownload = mContentInfo.getTitle() + Utils.getFileExt(mContentInfo.getFileId());
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                Constants.PATH_NAME + "/LearnOffline");
        File targetFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                Constants.PATH_NAME + "/LearnOffline/" + classTitle + "/" + fileNameDownload);
        // targetFile is the full path, including the class title folder. This checks that both
        // classTitle and the content title stay under LearnOffline.
        if (!isInsideFolder(baseDir, targetFile)) {
            return;
        }
        // The relative folder here must stay the same as the path checked above.
        DownloadFile downloadFile = new DownloadFile(ServerPath.SERVER_VIEW_FILE + mContentInfo.getFileId(), fileNameDownload, "LearnOffline/" + classTitle, mActivity, false, true);
        downloadFile.onDownloadVideo(strLastState, strLearningId, classContentId, mContentInfo.getFileId(), mContentInfo.getTitle());
    }

    /**
     * Equivalent to file.exists(); callers use it to decide whether to delete before downloading.
     */
    public boolean checkIfExitsFile(File file) {
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The boolean result of delete is discarded, so a file that cannot be removed is left in place
     * without notice.
     */
    public void removeFile(File file) {
        file.delete();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; the trailing separator
     * stops a sibling folder sharing the prefix, such as FileInClassX, from passing for
     * FileInClass, and an IOException counts as outside so the caller aborts.
     */
    private boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
