/*
 * Shows one discussion topic with its comments. It lets the current user post comments, edit or
 * delete comments through the comment rows, and edit or delete the topic. The topic id from the
 * launching intent drives the GET request, and setData fills the views and stores the topic's
 * class, id and category ids. Later comment posts and the edit menu rely on those ids, so they
 * need a completed load first. Each write request ends by calling getDetailTopic, which rebuilds
 * the comment list from scratch. The field mEditTopicInfo switches the send icon between posting a
 * new comment and saving an edit, and ItemComment rows report edit and delete taps through the
 * OnEditTopicInfoListener callbacks.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnEditTopicInfoListener;
import com.elvalin.elearning.common.object.TopicInfo;
import com.elvalin.elearning.common.response.DetailTopicResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.itemview.ItemComment;

public class DetailDiscussActivity extends AppCompatActivity implements View.OnClickListener, OnEditTopicInfoListener {
    /**
     * Topic id from the launching intent; used both to load the topic and to delete it.
     */
    private String Id = "";
    /**
     * These three ids are filled by setData from the loaded topic and stay empty until the first
     * load succeeds.
     */
    private String strTopicId = "";
    private String strCateId = "";
    private String strClassId = "";

    private TextView tvDescription, tvCountComment, tvTitle, tvTime, tvUserName;
    private CircleImageView imvAvatar;
    private ImageView imvOption, imvBack, imvPostComment;

    private LinearLayout llComment;
    private EditText edtWriteComment;
    /**
     * Non-null while a comment is being edited; set by onEditTopic and cleared only after the edit
     * request returns.
     */
    private TopicInfo mEditTopicInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_topic);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // full screen mode
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Id = extras.getString("Id");
        }

        initView();
        setOnClickView();
        // Registers the keyboard-hiding touch listeners, so it must run after initView has found
        // imvPostComment.
        hideKeyboard();

        getDetailTopic();
    }

    private void initView() {
        imvBack = (ImageView) findViewById(R.id.imvBack);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        tvCountComment = (TextView) findViewById(R.id.tvCountComment);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imvAvatar = (CircleImageView) findViewById(R.id.imvAvatar);
        imvOption = (ImageView) findViewById(R.id.imvOption);
        imvPostComment = (ImageView) findViewById(R.id.imvPostComment);
        llComment = (LinearLayout) findViewById(R.id.llComment);
        edtWriteComment = (EditText) findViewById(R.id.edtWriteComment);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        imvPostComment.setOnClickListener(this);
        imvOption.setOnClickListener(this);
    }

    /**
     * Both listeners return false, so after the keyboard is dismissed the touch still reaches the
     * scroll view and the send icon's click handler.
     */
    public void hideKeyboard() {
        ScrollView srView = (ScrollView) findViewById(R.id.srView);
        srView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        imvPostComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // Keeps the keyboard closed when the screen opens, even though a comment field is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvOption:
                showMenu(imvOption);
                break;
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.imvPostComment:
                // The send icon saves an edit while a comment is in edit mode, and posts a new
                // comment otherwise.
                if (mEditTopicInfo == null) {
                    postComment();
                } else {
                    editComment(mEditTopicInfo);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Comes back from EditDiscussActivity, which the options menu starts; the topic is
            // reloaded only on RESULT_OK.
            case Constants.REFRESH_DISCUSS:
                if (resultCode == RESULT_OK) {
                    getDetailTopic();
                }
                break;
        }
    }

    /**
     * Fetches the topic by appending Id to the add-topic URL. The callback ignores errors, so a
     * failed load leaves the previous content on screen.
     */
    private void getDetailTopic() {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Application app = Application.getInstance();
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.ADD_TOPIC) + "/" + Id)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(DetailTopicResponse.class)
                .setCallback(new FutureCallback<DetailTopicResponse>() {
                    @Override
                    public void onCompleted(Exception e, DetailTopicResponse result) {
                        if (result != null && result.getData() != null) {
                            setData(result.getData());
                        }
                    }
                });
    }

    /**
     * Any exception inside the outer try, such as from a null child list or user name, skips every
     * step after it and is only logged, leaving the screen partly filled.
     */
    private void setData(TopicInfo item) {
        try {
            strClassId = item.getClassId();
            strTopicId = item.getId();
            strCateId = item.getItemId();
            tvTitle.setText(item.getTitle());
            tvUserName.setText(item.getUsername());
            // The comment count is the number of direct children of the topic.
            tvCountComment.setText(String.valueOf(item.getChilds().size()));
            tvTime.setText(DateTimeUtils.convertDateComment(this, item.getCreatedDate()));
            URLImageParse p = new URLImageParse(this, tvDescription);
            // A separate try, so a bad HTML body does not stop the author check and the comment
            // list below.
            try {
                // Both branches pass p as the image getter for img tags; API 24 and later use the
                // overload that takes a mode flag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvDescription.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY, p, null));
                } else {
                    tvDescription.setText(Html.fromHtml(item.getContent(), p, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Application app = Application.getInstance();
            // The options icon appears only for the topic's author, matched by user name.
            if (item.getUsername().equals(app.currentUser.getUserName())) {
                imvOption.setVisibility(View.VISIBLE);
            } else {
                imvOption.setVisibility(View.GONE);
            }
            // Cleared first, so a reload replaces the comment rows rather than appending to them.
            llComment.removeAllViews();
            for (int i = 0; i < item.getChilds().size(); i++) {
                // Each row gets this activity as its listener, so edit and delete taps come back
                // to onEditTopic and onDeleteTopic.
                ItemComment itemComment = new ItemComment(this, this);
                itemComment.setData(item.getChilds().get(i));
                llComment.addView(itemComment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a new comment under the loaded topic, using strClassId and strTopicId from setData.
     */
    private void postComment() {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Whitespace-only input is rejected because the text is trimmed before the check.
        if (edtWriteComment.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Bạn chưa nhập bình luận", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = edtWriteComment.getText().toString().trim();
        Application app = Application.getInstance();
        JsonObject json = new JsonObject();
        json.addProperty("classId", strClassId);
        json.addProperty("parentId", strTopicId);
        json.addProperty("content", content);
        json.addProperty("username", app.currentUser.getUserName());
        // A fixed id literal here, where editComment sends the comment's own id to the same POST
        // endpoint.
        json.addProperty("id", "00000000-0000-0000-0000-000000000000");

        Ion.with(this)
                .load("POST", Utils.getApiUrl(Webservice.ADD_TOPIC))
                .addHeader("Authorization", "Bearer " + app.access_token)
                .setJsonObjectBody(json)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    // Clears the field and reloads whatever the outcome; e and result are never
                    // inspected, so a failed post shows no message.
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        edtWriteComment.setText("");
                        getDetailTopic();
                    }
                });
    }

    /**
     * Builds the body from the comment being edited, so classId and parentId come from that
     * comment rather than from the loaded topic.
     */
    private void editComment(TopicInfo mEditTopicInfo) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (edtWriteComment.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Bạn chưa nhập bình luận", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = edtWriteComment.getText().toString().trim();
        Application app = Application.getInstance();
        JsonObject json = new JsonObject();
        json.addProperty("classId", mEditTopicInfo.getClassId());
        json.addProperty("parentId", mEditTopicInfo.getParentId());
        json.addProperty("content", content);
        json.addProperty("username", app.currentUser.getUserName());
        json.addProperty("id", mEditTopicInfo.getId());

        Ion.with(this)
                .load("POST", Utils.getApiUrl(Webservice.ADD_TOPIC))
                .addHeader("Authorization", "Bearer " + app.access_token)
                .setJsonObjectBody(json)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        edtWriteComment.setText("");
                        getDetailTopic();
                        // Edit mode ends only after the request returns, success or not. If the
                        // send returns early (offline or empty text), edit mode stays on.
                        DetailDiscussActivity.this.mEditTopicInfo = null;
                    }
                });
    }

    /**
     * Comment deletion and topic deletion use the same DELETE endpoint with the item's id. After a
     * comment's deletion the topic is reloaded, whatever the outcome; a deleted topic closes the
     * screen.
     */
    private void deleteComment(String id) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Application app = Application.getInstance();
        Ion.with(this)
                .load("DELETE", Utils.getApiUrl(Webservice.DELETE_TOPIC) + "/" + id)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        getDetailTopic();
                    }
                });
    }

    /**
     * Deletes by the intent's Id rather than strTopicId. When the status is not the string true,
     * including on error, the screen stays open and the topic is reloaded.
     */
    private void deleteTopic(String id) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Application app = Application.getInstance();
        Ion.with(this)
                .load("DELETE", Utils.getApiUrl(Webservice.DELETE_TOPIC) + "/" + id)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        if (result != null && result.getStatus() != null && result.getStatus().equals("true")) {
                            onBackPressed();
                        } else {
                            getDetailTopic();
                        }
                    }
                });
    }

    /**
     * The popup opens from imvOption, which setData shows only to the topic's author.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater()
                .inflate(R.menu.topic_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.edit) {
                    Intent editDiscuss = new Intent();
                    // The edit screen gets the topic and class ids from the last load. It is
                    // started for a result, so coming back with RESULT_OK reloads the topic.
                    editDiscuss.putExtra("strTopicId", strTopicId);
                    editDiscuss.putExtra("strClassId", strClassId);
                    editDiscuss.setClass(DetailDiscussActivity.this, EditDiscussActivity.class);
                    startActivityForResult(editDiscuss, Constants.REFRESH_DISCUSS);
                } else if (item.getItemId() == R.id.delete) {
                    deleteTopic(Id);
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Always returns RESULT_OK, so the caller gets the same code after viewing, editing or
     * deleting.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Called by an ItemComment row: puts the comment's text in the input and enters edit mode, so
     * the next send saves this comment.
     */
    @Override
    public void onEditTopic(TopicInfo item) {
        edtWriteComment.setText(item.getContent());
        edtWriteComment.requestFocus();
        mEditTopicInfo = item;
    }

    /**
     * Called by an ItemComment row; the comment is removed by its own id.
     */
    @Override
    public void onDeleteTopic(TopicInfo item) {
        deleteComment(item.getId());
    }
}
