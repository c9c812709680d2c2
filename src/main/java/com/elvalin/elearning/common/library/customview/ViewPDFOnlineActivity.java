/*
 * Shows a PDF downloaded from the linkShare extra in a vertically scrolling PDFView and passes the
 * viewer's actions to other parts of the app as local broadcasts. Each page change after the first
 * callback sends CHANGE_SLIDESHOW_PAGENUMBER with a one-based page number. The two radio buttons
 * send TYPE_DOWNLOAD with an allow or restrict flag and the same URL, and leaving through back
 * sends STOP_SLIDESHOW_PAGENUMBER. The only state kept between callbacks is isVirgin, which marks
 * whether the first page-change callback has been seen.
 */
package com.elvalin.elearning.common.library.customview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SendInforDraw;

public class ViewPDFOnlineActivity extends AppCompatActivity {
    public static SendInforDraw sendInforDraw;
    private String filePath = "", linkShare = "";
    /**
     * True until the first onPageChanged call, which the viewer makes for the initial page, so
     * opening the document does not broadcast a page change.
     */
    private boolean isVirgin = true;
    private RadioButton rbHanCheDownLoad, rbChoPhepDownLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdfonline);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // filePath and linkShare stay null when their extras are missing, because no default
            // is given here.
            filePath = extras.getString("filePath");
            linkShare = extras.getString("linkShare");
        }
        initView();
    }


    /***
     * Khởi tạo View
     */
    private void initView() {
        // Both buttons are kept as fields so that each listener can uncheck the other one.
        rbHanCheDownLoad = (RadioButton)findViewById(R.id.rbHanCheDownLoad);
        rbChoPhepDownLoad = (RadioButton)findViewById(R.id.rbChoPhepDownLoad);
        ImageView imvBack = (ImageView) findViewById(R.id.imvBack);
        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // Goes through onBackPressed so that the stop broadcast is sent for this button as well.
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Load pdf
        pdfView.fromUrl(linkShare)
                .enableSwipe(true) // allows to block changing pages using swipe
                .defaultPage(0)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {

                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Only the first callback is skipped. Moving from the first page to the
                        // second sends pageNumber "2", while the toast shows the zero-based 1.
                        if (!isVirgin) {
                            Intent start = new Intent("CHANGE_SLIDESHOW_PAGENUMBER");
                            start.putExtra("pageNumber", String.valueOf(page + 1));
                            LocalBroadcastManager.getInstance(ViewPDFOnlineActivity.this).sendBroadcast(start);
                            Toast.makeText(ViewPDFOnlineActivity.this, String.valueOf(page), Toast.LENGTH_SHORT).show();
                        }
                        // Cleared after the check, so every later page change is broadcast.
                        isVirgin = false;
                    }
                })
                .swipeHorizontal(false)
                .enableAntialiasing(true) // improve rendering a little bit on low - res screens
                .loadFromUrl();


        rbChoPhepDownLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other button fires its listener with isChecked false, which sends
                // nothing, so each choice produces exactly one broadcast.
                if (isChecked){
                    rbHanCheDownLoad.setChecked(false);
                    Intent start = new Intent("TYPE_DOWNLOAD");
                    // true means downloads are allowed, and the receiver also gets the document
                    // URL in strUrl.
                    start.putExtra("type_download", true);
                    start.putExtra("strUrl",linkShare);
                    LocalBroadcastManager.getInstance(ViewPDFOnlineActivity.this).sendBroadcast(start);

                }
            }
        });
        rbHanCheDownLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rbChoPhepDownLoad.setChecked(false);
                    Intent start = new Intent("TYPE_DOWNLOAD");
                    // false marks downloads as restricted for the same URL.
                    start.putExtra("type_download", false);
                    start.putExtra("strUrl",linkShare);
                    LocalBroadcastManager.getInstance(ViewPDFOnlineActivity.this).sendBroadcast(start);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Sent before the default back handling closes the screen, telling listeners that page
        // syncing has ended.
        Intent stop = new Intent("STOP_SLIDESHOW_PAGENUMBER");
        LocalBroadcastManager.getInstance(this).sendBroadcast(stop);
        super.onBackPressed();
    }
}
