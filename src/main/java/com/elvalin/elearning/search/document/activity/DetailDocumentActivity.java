/*
 * Shows the detail screen for one document. onCreate inflates the layout, hides the action bar and
 * sets window flags, then runs initView, setOnclickView and startForm in that order. startForm
 * reads the "Id" extra, hides the detail area and shows the progress bar before getDetail sends
 * the request. getDetail sends the id with the session cookie taken from the Application
 * singleton. Back, from the button or the system key, leaves with the reverse slide animation.
 */
package com.elvalin.elearning.search.document.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.utils.Utils;

public class DetailDocumentActivity  extends AppCompatActivity implements View.OnClickListener{
    /**
     * Filled from the launching intent's "Id" extra. It stays empty when the intent has no extras,
     * and Bundle.getString returns null when the key is absent.
     */
    private String Id = "";
    private ImageView imvBack;
    private ImageView imvAvatar;
    private TextView tvNodata;
    private TextView tvTitle;
    private TextView tvDepart;
    private TextView tvTime;
    private TextView tvDescription;
    private LinearLayout llAttachFile;
    private ScrollView llDetail;
    private ProgressBar prBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the slide animation used while this activity enters.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_detail_document);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
            mActionBar.hide();
        // Lets the screen show over the keyguard, wakes the display, runs fullscreen and keeps the
        // screen on while this activity is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setOnclickView and startForm use the view fields that initView fills, so calling them
        // earlier would dereference null views.
        initView();
        setOnclickView();
        startForm();
    }

    private void initView(){
        imvBack = (ImageView) findViewById(R.id.imvBack);

        imvAvatar = (ImageView) findViewById(R.id.imvAvatar);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDepart = (TextView) findViewById(R.id.tvDepart);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        llAttachFile = (LinearLayout) findViewById(R.id.llAttachFile);
        llDetail = (ScrollView) findViewById(R.id.llDetail);
        prBar = (ProgressBar)findViewById(R.id.prBar);
    }

    private void setOnclickView(){
        imvBack.setOnClickListener(this);

    }

    private void startForm(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            Id = bundle.getString("Id");
        }

        // The progress bar stays visible until getDetail's network check or its callback hides it.
        llDetail.setVisibility(View.GONE);
        prBar.setVisibility(View.VISIBLE);
        getDetail();
    }

    private void getDetail(){
        // With no network no request is made. The progress bar is hidden, a short toast is shown
        // and the detail area stays hidden.
        if(!Utils.isNetworkAvailable(DetailDocumentActivity.this)){
            prBar.setVisibility(View.GONE);
            Toast.makeText(DetailDocumentActivity.this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // The id goes as a form body parameter and the stored cookie as a request header.
        final Application mApplication = Application.getInstance();
        Ion.with(DetailDocumentActivity.this)
                .load(Utils.getApiUrl(""))
                .setHeader("cookie", mApplication.cookie)
                .setBodyParameter("Id",Id)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The callback runs on success and on failure, when e is set, so the
                        // progress bar is hidden either way.
                        prBar.setVisibility(View.GONE);

                    }
                });
    }

    private void setData(){
        tvTitle.setText("");
        tvDepart.setText("");
        tvDescription.setText("");
        tvTime.setText("");
        tvTime.setVisibility(View.VISIBLE);
    }

    private void setAttachFile(){

    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.imvBack){
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and this call then sets the reverse slide
        // animation for that exit.
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        finish();
    }
}
