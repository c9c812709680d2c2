/*
 * Shows the detail screen of one online class as a swipeable pager with a TabLayout and a row of
 * three custom header buttons, both kept in step with the current page. onCreate reads the class
 * id and title from the launching intent, builds the views and the pager, and then checks the
 * network. If the network is up, it fetches the user's join record for the class. It then tells
 * the pager's fragments the registration and approval state by a local broadcast. Fragments report
 * opened files through OpenFileListener: PDFs go to an in-app viewer whose return sends an
 * END_VIEW state, and other files go to an external app.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.search.virtualclass.videoconfrence.pdfviewer.PDFViewerActivity;
import com.elvalin.elearning.common.listener.OpenFileListener;
import com.elvalin.elearning.common.object.OnlineClassInfo;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.ViewPagerDetailOnlineAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailOnlineClassActivity extends AppCompatActivity implements View.OnClickListener,OpenFileListener {
    private RelativeLayout rlGioiThieu;
    private RelativeLayout rlBaiGiang;
    private RelativeLayout rlKetQuaHocTap;
    private LinearLayout llNetWorkAvalable;
    private RelativeLayout llNoNetWork;
    private Button btnNoNetWork;
    private LinearLayout llGioithieu;
    private LinearLayout llBaiGiang;
    private LinearLayout llKetQuaHocTap;
    private View indicatorGioithieu;
    private View indicatorBaiGiang;
    private View indicatorKetQuaHocTap;
    private TextView tvTitle;
    private TextView tvGioithieu;
    private TextView tvBaiGiang;
    private TextView tvKetQuaHocTap;
    private ImageView imvBack;
    private ImageView imvGioithieu;
    private ImageView imvBaiGiang;
    private ImageView imvKetQuaHocTap;
    private ViewPager viewPager;
    private ViewPagerDetailOnlineAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    /**
     * Not assigned anywhere in this activity.
     */
    private OnlineClassInfo mOnlineClassInfo;
    /**
     * Filled from the join record's lmsClassUserLearning array; each successful load appends to
     * whatever the list already holds.
     */
    List<ResultClassInfo> listContentClass = new ArrayList<>();
    /**
     * Class id from the intent extras; it is appended to the join-record URL and passed to the
     * pager adapter, so it must be set before initView runs.
     */
    private String Id = "";
    private String classTitle = "";
    /**
     * When true, going back also starts MainActivity, because a notification may have opened this
     * screen with nothing beneath it.
     */
    private boolean isFromNotification = false;
    /**
     * Request code that ties the PDF viewer's result back to this screen in onActivityResult.
     */
    private final int CODE_READ_DOCUMENT =1000;
    /**
     * Set in onOpenFileListener and read in onActivityResult, so the END_VIEW update names the
     * content that was opened last.
     */
    private String classContentId="";
    private String strUserLearningId="";

    /**
     * Icons for the four TabLayout tabs; setupTabIcons uses index 2 for the fourth tab as well.
     */
    private int[] tabIcons = {
            R.drawable.ic_gioitheu,
            R.drawable.ic_baigiang,
            R.drawable.ic_ketqua,
            R.drawable.ic_ketqua
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_online_class);
        // hide action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();

        }
        // Lets the screen show over the lock screen, wake the display, run fullscreen and stay on
        // while a class is viewed.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Extras are read before initView, which passes Id and classTitle to the adapter and the
        // title view; with no extras both stay empty strings.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Id = bundle.getString("Id");
            classTitle = bundle.getString("classTitle");
            isFromNotification = bundle.getBoolean("isFromNotification");
        }
        initView();
        setOnClickView();
        // The header starts on position 0, but the next line moves the pager from page 0 to page
        // 1, and the page-change listener then calls changeTab(1), so the lesson header ends up
        // highlighted.
        changeTab(0);
        viewPager.setCurrentItem(1);
        // Runs last because it toggles layouts and starts the request that uses the views and Id
        // set up above.
        checkNetWorkAvalable();

    }

    private void initView() {
        rlGioiThieu = (RelativeLayout) findViewById(R.id.rlGioiThieu);
        rlBaiGiang = (RelativeLayout) findViewById(R.id.rlBaiGiang);
        rlKetQuaHocTap = (RelativeLayout) findViewById(R.id.rlKetQuaHocTap);
        llNetWorkAvalable = (LinearLayout) findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = (RelativeLayout) findViewById(R.id.llNoNetWork);
        btnNoNetWork = (Button) findViewById(R.id.btnNoNetWork);

        llGioithieu = (LinearLayout) findViewById(R.id.llGioithieu);
        llBaiGiang = (LinearLayout) findViewById(R.id.llBaiGiang);
        llKetQuaHocTap = (LinearLayout) findViewById(R.id.llKetQuaHocTap);
        indicatorGioithieu = findViewById(R.id.indicatorGioithieu);
        indicatorBaiGiang = findViewById(R.id.indicatorBaiGiang);
        indicatorKetQuaHocTap = findViewById(R.id.indicatorKetQuaHocTap);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvGioithieu = (TextView) findViewById(R.id.tvGioithieu);
        tvBaiGiang = (TextView) findViewById(R.id.tvBaiGiang);
        tvKetQuaHocTap = (TextView) findViewById(R.id.tvKetQuaHocTap);

        imvBack = (ImageView) findViewById(R.id.imvBack);
        imvGioithieu = (ImageView) findViewById(R.id.imvGioithieu);
        imvBaiGiang = (ImageView) findViewById(R.id.imvBaiGiang);
        imvKetQuaHocTap = (ImageView) findViewById(R.id.imvKetQuaHocTap);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The activity is passed both as context and as the OpenFileListener, so file taps in the
        // fragments come back to onOpenFileListener.
        viewPagerAdapter = new ViewPagerDetailOnlineAdapter(this, getSupportFragmentManager(), Id, classTitle,this);
        viewPager.setAdapter(viewPagerAdapter);
        // Every page is kept alive, so each one is there for the registration state broadcast.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the tabs exist only after this
        // call; setupTabIcons must come after it.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Swipes keep the custom header row in step with the pager; taps on the header set both
        // the header and the page themselves in onClick.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvTitle.setText(classTitle);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        llGioithieu.setOnClickListener(this);
        llBaiGiang.setOnClickListener(this);
        llKetQuaHocTap.setOnClickListener(this);
        btnNoNetWork.setOnClickListener(this);
    }

    /**
     * Needs at least four adapter pages, since getTabAt(3) would return null with fewer and the
     * setIcon call would fail.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[2]);
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#B8B8B8"), PorterDuff.Mode.SRC_IN);
        // Tab 1 starts in the selected color (#006885) to match the page onCreate opens on; the
        // other tabs start grey (#B8B8B8).
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#006885"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(Color.parseColor("#B8B8B8"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(Color.parseColor("#B8B8B8"), PorterDuff.Mode.SRC_IN);
        // The listener only recolors icons: the selected tab turns #006885 and the tab it leaves
        // returns to #B8B8B8.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#006885"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#B8B8B8"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Resets all three header buttons to the plain look and then highlights one. Position 0 is the
     * intro and 1 is the lessons; every other value, such as 2 or 3, falls to the else branch and
     * highlights the results button.
     */
    private void changeTab(int tabPosition) {
        tvGioithieu.setTextColor(getResources().getColor(R.color.colorTab));
        tvBaiGiang.setTextColor(getResources().getColor(R.color.colorTab));
        tvKetQuaHocTap.setTextColor(getResources().getColor(R.color.colorTab));

        rlGioiThieu.setBackgroundColor(getResources().getColor(R.color.white));
        rlBaiGiang.setBackgroundColor(getResources().getColor(R.color.white));
        rlKetQuaHocTap.setBackgroundColor(getResources().getColor(R.color.white));

        imvGioithieu.setImageResource(R.drawable.ic_gioitheu);
        imvBaiGiang.setImageResource(R.drawable.ic_baigiang);
        imvKetQuaHocTap.setImageResource(R.drawable.ic_ketqua);

        indicatorGioithieu.setVisibility(View.INVISIBLE);
        indicatorBaiGiang.setVisibility(View.INVISIBLE);
        indicatorKetQuaHocTap.setVisibility(View.INVISIBLE);

        // The highlighted button gets the primary text color, a visible indicator and a circular
        // primary background in place of the white fill set above.
        if (tabPosition == 0) {
            tvGioithieu.setTextColor(getResources().getColor(R.color.colorPrimary));
            indicatorGioithieu.setVisibility(View.VISIBLE);
            rlGioiThieu.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary));
        } else if (tabPosition == 1) {
            tvBaiGiang.setTextColor(getResources().getColor(R.color.colorPrimary));
            indicatorBaiGiang.setVisibility(View.VISIBLE);
            rlBaiGiang.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary));
        } else {
            tvKetQuaHocTap.setTextColor(getResources().getColor(R.color.colorPrimary));
            indicatorKetQuaHocTap.setVisibility(View.VISIBLE);
            rlKetQuaHocTap.setBackground(getResources().getDrawable(R.drawable.bg_circle_primary));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.llGioithieu:
                changeTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.llBaiGiang:
                changeTab(1);
                viewPager.setCurrentItem(1);
                break;
            // The results header is highlighted through changeTab(2) while the pager moves to page
            // index 3. The page listener then calls changeTab(3), which takes the same else
            // branch.
            case R.id.llKetQuaHocTap:
                changeTab(2);
                viewPager.setCurrentItem(3);
                break;
            // Retry button on the offline layout; it runs the same check as onCreate and loads the
            // data if the network is back.
            case R.id.btnNoNetWork:
                checkNetWorkAvalable();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // MainActivity is started before super.onBackPressed finishes this screen, so the user
        // lands in the main screen and not outside the app.
        if (isFromNotification) {
            Intent intent = new Intent(DetailOnlineClassActivity.this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Shows exactly one of the two layouts. The request is started only on the online path, and
     * each retry that finds the network up sends a new request.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(this)) {
            getDetailResultInfo();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    // Loads the class join info and broadcasts the registration/approval state
    private void getDetailResultInfo() {
        // Checked again here because the method may be reached without going through
        // checkNetWorkAvalable.
        if (!Utils.isNetworkAvailable(this))
            return;
        Application mApp = Application.getInstance();
        // With no Application instance the header becomes "Bearer " followed by nothing, and the
        // request is still sent.
        String _token = "";
        if (mApp != null) {
            _token = mApp.access_token;
        }
        // The URL is the FrUserJoinClass endpoint plus "/" plus the class id; an empty Id leaves a
        // trailing slash.
        String url = Utils.getApiUrl(Webservice.FrUserJoinClass) + "/" + Id;
        Ion.with(this)
                .load(url)
                .addHeader("Authorization", "Bearer " + _token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Both flags start false and are broadcast in every outcome, so listeners
                        // always get an answer even after a null result or a parse error.
                        boolean success = false;
                        boolean isApproved = false;
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    // success depends only on the status string being exactly
                                    // "true". It is set before the data is parsed, so a later
                                    // JSONException still broadcasts success as true.
                                    if (status.equals("true")) {
                                        success = true;
                                        JSONObject joData = null;
                                        if (jsonObject.has("data")) {
                                            joData = jsonObject.getJSONObject("data");
                                            // getString throws if isApproved is missing, which
                                            // sends control to the catch block with isApproved
                                            // still false.
                                            String approved = joData.getString("isApproved");
                                            // Both the string "true" and "1" count as approved;
                                            // for example, {"isApproved":"1"} sets isApproved to
                                            // true, and "0" or "false" leave it false.
                                            if (approved.equals("true") || approved.equals("1")){
                                               isApproved = true;
                                            } else {
                                                isApproved = false;
                                            }
                                        }
                                        if (joData != null && joData.has("lmsClassUserLearning")) {
                                            JSONArray jaClassUserLearning = joData.getJSONArray("lmsClassUserLearning");
                                            if (jaClassUserLearning != null) {
                                                for (int i = 0; i < jaClassUserLearning.length(); i++) {
                                                    ResultClassInfo item = new ResultClassInfo();
                                                    // Each entry must carry lastState, or getString
                                                    // throws and the rest of the array is skipped.
                                                    // Entries added before the throw stay in
                                                    // listContentClass.
                                                    String lastState = jaClassUserLearning.getJSONObject(i).getString("lastState");
                                                    item.setLastState(lastState);
                                                    // classContent is optional. Without it, the item is
                                                    // still added with only its last state set.
                                                    if (jaClassUserLearning.getJSONObject(i).has("classContent")) {
                                                        JSONObject objContent = jaClassUserLearning.getJSONObject(i).getJSONObject("classContent");
                                                        String itemId = objContent.getString("id");
                                                        String title = objContent.getString("title");
                                                        String fileId = objContent.getString("fileId");

                                                        item.setId(itemId);
                                                        item.setTitle(title);
                                                        item.setFileId(fileId);
                                                    }
                                                    listContentClass.add(item);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException exception) {
                                // A parse error shows the same error toast as a null result.
                                // Control then falls through to the broadcast below.
                                exception.printStackTrace();
                                Toast.makeText(DetailOnlineClassActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(DetailOnlineClassActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                        // The action name and the two extras use Constants keys, which the
                        // receiving fragments must read with the same keys.
                        Intent intent = new Intent(Constants.REGISTER_CLASS_STATE);
                        intent.putExtra(Constants.REGISTER_CLASS_STATE, success);
                        intent.putExtra(Constants.APPROVED_AFTER_REGISTER,isApproved);
                        LocalBroadcastManager.getInstance(DetailOnlineClassActivity.this).sendBroadcast(intent);
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Entry point for the pager fragments' file taps. The two ids are stored first so the PDF
     * viewer's result can be reported against them later.
     */
    @Override
    public void onOpenFileListener(File file, String classContentId, String strUserLearningId) {
        this.classContentId=classContentId;
        this.strUserLearningId=strUserLearningId;
        // getFileExt is compared with ".pdf" and later cut with substring(1), so it returns the
        // extension with its leading dot; "notes.pdf" opens in the in-app viewer.
        if(Utils.getFileExt(file.getName()).equals(".pdf")){
            Intent intent=new Intent(this,PDFViewerActivity.class);
            intent.putExtra("fileName",file.getName());
            intent.putExtra("filePath",file.getAbsolutePath());
            // Started for a result so onActivityResult can send END_VIEW when the viewer closes.
            startActivityForResult(intent,CODE_READ_DOCUMENT);
        }else{
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
            // The leading dot is dropped before the MIME lookup; for "slides.pptx", ".pptx"
            // becomes "pptx".
            String mimeType = myMime.getMimeTypeFromExtension(Utils.getFileExt(file.getName()).substring(1));
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws instead of returning a content URI.
            newIntent.setDataAndType(FileProvider.getUriForFile(this,
                    "com.elvalin.elearning.provider",
                    file), mimeType);
            // The grant flags let the receiving app read and write the content URI. External opens
            // are not started for a result, so no END_VIEW follows them.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // With no app that can handle the MIME type, startActivity throws
                // ActivityNotFoundException, which is caught here and shown as a long toast.
                startActivity(newIntent);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, "Không có ứng dụng hỗ trợ mở file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // END_VIEW is sent whatever the resultCode, using the ids stored at open time.
        if(requestCode==CODE_READ_DOCUMENT){
            // If no PDF was opened in this activity instance, the stored ids are still the empty
            // strings they start with.
            Utils.updateLastState(this, "END_VIEW",classContentId,strUserLearningId,"");

        }
    }
}
