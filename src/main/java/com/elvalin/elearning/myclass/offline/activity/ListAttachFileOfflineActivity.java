/*
 * Lists the files attached to one offline class, read from DatabaseHelper by the id passed in the
 * intent. onCreate reads the Id and title extras, initView builds the list and sets the title, and
 * getListAttachFile either fills the adapter or shows a no-data panel. The adapter's removal
 * callback reruns that load. The back icon and the system back key both leave through
 * onBackPressed, which plays the reverse slide animation.
 */
package com.elvalin.elearning.myclass.offline.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.listener.OnRemoveOfflineListener;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.myclass.offline.adapter.ListAttachFileOfflineAdapter;

import java.util.List;

public class ListAttachFileOfflineActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rlNodata;
    private RecyclerView recyclerViews;
    private TextView tvTitle;
    private ImageView imvBack;
    private ListAttachFileOfflineAdapter adapter;
    /**
     * Key for DatabaseHelper.getListAttachFile. It stays empty when the intent has no extras, and
     * becomes null if the extras lack "Id".
     */
    private String Id = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_list_file);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        // Shows the screen full screen, turns it on over the keyguard and keeps it on while the
        // list is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Id = extras.getString("Id");
            title = extras.getString("title");

        }
        // Extras are read before initView because initView puts title into tvTitle.
        initView();
        setOnclickView();

        getListAttachFile();
    }

    private void initView() {
        imvBack = (ImageView) findViewById(R.id.imvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        recyclerViews = (RecyclerView) findViewById(R.id.recyclerViews);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ListAttachFileOfflineActivity.this);
        recyclerViews.setLayoutManager(linearLayoutManager);
        // When the adapter reports a removed file, the list is reloaded from the database.
        adapter = new ListAttachFileOfflineAdapter(ListAttachFileOfflineActivity.this, new OnRemoveOfflineListener() {
            @Override
            public void onRemoveOfflineListener() {
                getListAttachFile();
            }
        });
        recyclerViews.setAdapter(adapter);
        rlNodata = (RelativeLayout) findViewById(R.id.rlNodata);
        tvTitle.setText(title);
    }

    private void setOnclickView() {
        imvBack.setOnClickListener(this);
    }


    /**
     * A non-empty result replaces the adapter contents and shows the list; a null or empty result
     * hides the list and shows rlNodata.
     */
    private void getListAttachFile() {
        List<FileInfo> listAttachFile = new DatabaseHelper(this).getListAttachFile(Id);
        if (listAttachFile != null && listAttachFile.size() > 0) {
            adapter.clear();
            adapter.addAll(listAttachFile);
            adapter.notifyDataSetChanged();
            rlNodata.setVisibility(View.GONE);
            recyclerViews.setVisibility(View.VISIBLE);
        } else {
            rlNodata.setVisibility(View.VISIBLE);
            recyclerViews.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imvBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide animation is set after super.onBackPressed so that it applies to this
        // exit.
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        finish();
    }
}
