/*
 * Lets the user create a discussion topic in a class. The class id arrives in the launching
 * intent, and the categories for that class are fetched and shown in a spinner. Save posts the
 * title, content, selected category and current user name to the add-topic endpoint. The spinner's
 * positions line up with listCate, so the selection listener maps a position straight to a
 * category id kept in strCateId, which addTopic sends. Leaving the screen, whether after a
 * successful save, through the back icon or through system back, returns RESULT_OK to the caller.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.CateTopicInfo;
import com.elvalin.elearning.common.response.CateTopicResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddDiscussActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so all instances share the class id, and it keeps the previous launch's value when a
     * later intent carries no extras.
     */
    public static String Id = "";

    private Spinner spDanhMuc;
    private EditText edTieuDe, edNoiDung;
    private Button btnSave;
    private ImageView imvBack;

    /**
     * Set by the spinner's selection listener; if categories never load it stays empty and
     * addTopic sends an empty itemId.
     */
    private String strCateId = "";
    /**
     * Categories in spinner order: a locally built first entry followed by the server's
     * categories.
     */
    private List<CateTopicInfo> listCate = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);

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

        // Categories load only once, at creation; the spinner stays empty if the network is down
        // or the request fails.
        getListCategory();
    }

    private void initView() {
        imvBack = (ImageView) findViewById(R.id.imvBack);
        spDanhMuc = (Spinner) findViewById(R.id.spDanhMuc);
        edTieuDe = (EditText) findViewById(R.id.edTieuDe);
        edNoiDung = (EditText) findViewById(R.id.edNoiDung);
        btnSave = (Button) findViewById(R.id.btnSave);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        spDanhMuc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes listCate directly because the spinner's titles were built
                // from listCate in the same order.
                strCateId = listCate.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.btnSave:
                addTopic();
                break;
        }
    }

    /**
     * Always reports RESULT_OK, whether the user saved or just backed out, so the caller cannot
     * tell the two apart from the result code.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Returns silently when there is no network, leaving the spinner without an adapter.
     */
    private void getListCategory() {
        if (!Utils.isNetworkAvailable(this)) {
            return;
        }
        Application app = Application.getInstance();
        String params = "?classId=" + Id + "&parentId=00000000-0000-0000-0000-000000000000";
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.CATE_TOPIC) + params)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(CateTopicResponse.class)
                .setCallback(new FutureCallback<CateTopicResponse>() {
                    @Override
                    public void onCompleted(Exception e, CateTopicResponse result) {
                        // The callback checks only for a non-null result with at least one
                        // category and never inspects e, so a failure or an empty list changes
                        // nothing on screen.
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            // A fixed entry goes in at index 0, ahead of the server's categories,
                            // and carries the same id literal as the query's parentId; being
                            // first, it is the spinner's initial choice.
                            CateTopicInfo data = new CateTopicInfo();
                            data.setId("00000000-0000-0000-0000-000000000000");
                            data.setTitle("Thảo luận chung");
                            listCate.add(data);

                            listCate.addAll(result.getData());

                            // The spinner shows titles only; the ids stay in listCate at the
                            // matching indexes.
                            String[] subjectArray = new String[listCate.size()];
                            for (int i = 0; i < listCate.size(); i++) {
                                subjectArray[i] = listCate.get(i).getTitle();
                            }

                            ArrayAdapter spinnerCateAdapter = new ArrayAdapter(AddDiscussActivity.this, R.layout.item_spinner_no_border_left, subjectArray);
                            spinnerCateAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            spDanhMuc.setAdapter(spinnerCateAdapter);
                        }
                    }
                });
    }

    /**
     * Validates the input, then posts the new topic; with no network it returns without any
     * message.
     */
    private void addTopic() {
        if (!Utils.isNetworkAvailable(this)) {
            return;
        }

        String title = edTieuDe.getText().toString();
        String content = edNoiDung.getText().toString();

        // Only exactly empty strings are rejected; a title or content made of spaces passes
        // because nothing is trimmed.
        if (content.equals("") || title.equals("")) {
            Toast.makeText(this, "Bạn phải nhập tiêu đề, nội dung của bài thảo luận.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Application app = Application.getInstance();
        JsonObject json = new JsonObject();
        json.addProperty("classId", Id);
        json.addProperty("itemId", strCateId);
        json.addProperty("title", title);
        json.addProperty("username", app.currentUser.getUserName());
        json.addProperty("content", content);

        Ion.with(this)
                .load("POST", Utils.getApiUrl(Webservice.ADD_TOPIC))
                .addHeader("Authorization", "Bearer " + app.access_token)
                .setJsonObjectBody(json)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        // Success needs a non-null result whose status is the string true.
                        // Anything else, including an exception in e, shows the failure toast and
                        // leaves the screen open with the input intact for another try.
                        if (result != null && result.getStatus() != null && result.getStatus().equals("true")) {
                            Toast.makeText(AddDiscussActivity.this, "Thêm thảo luận thành công", Toast.LENGTH_SHORT).show();
                            // Reuses onBackPressed, so the screen closes with RESULT_OK.
                            onBackPressed();
                        } else {
                            Toast.makeText(AddDiscussActivity.this, "Thêm thảo luận không thành công", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
