/*
 * Shows one notification passed in the intent extras under the key "data". Its title appears as
 * plain text and its content is rendered as HTML, with a URLImageParse image getter for embedded
 * images. If the extras or the object are missing, both views stay as laid out. The back arrow and
 * the system back key both leave with the slide_in2/slide_out2 animation.
 */
package com.elvalin.elearning.more.notification;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.object.NotificationInfo;

public class DetailNotificationActivity  extends AppCompatActivity implements View.OnClickListener {

    private ImageView imvBack;
    private TextView tvTitle;
    private TextView tvDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_notify);

        // Hide actionbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.hide();
        }

        // Dismisses a non-secure keyguard, turns the screen on, goes fullscreen and keeps the
        // screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initView must run before setOnclickView and the binding below, because both use the
        // views it looks up.
        initView();
        setOnclickView();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            NotificationInfo notification = (NotificationInfo) bundle.getSerializable("data");

            if(notification != null)
            {
                tvTitle.setText(notification.getTitle());

                URLImageParse imageGetter = new URLImageParse(this, tvDescription);

                try
                {
                    // From Android N, Html.fromHtml takes a flags argument, and
                    // FROM_HTML_MODE_LEGACY is passed here. Older versions use the overload
                    // without flags, with the same image getter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvDescription.setText(Html.fromHtml(notification.getContent(), Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
                    } else {
                        tvDescription.setText(Html.fromHtml(notification.getContent(), imageGetter, null));
                    }
                }catch(Exception ex)
                {
                    // A parse failure is only logged, and the description keeps its layout text.
                    ex.printStackTrace();
                }
            }
        }
    }

    private void initView()
    {
        imvBack = (ImageView)findViewById(R.id.imvBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvDescription = (TextView)findViewById(R.id.tvDescription);
    }

    private void setOnclickView()
    {
        imvBack.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Runs after super.onBackPressed so the slide pair applies to this activity's exit
        // transition.
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.imvBack)
        {
            onBackPressed();
        }

    }

}
