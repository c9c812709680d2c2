/*
 * Activity that loads a PDF from a path passed in the launching intent and shows the current page
 * over the page count. onCreate reads the extras and calls display, which loads the file starting
 * at pageNumber. The viewer then reports each page change to onPageChanged, which stores the page
 * and refreshes the counter.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.pdfviewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.elvalin.elearning.R;

import java.io.File;

public class PDFViewerActivity extends Activity implements OnPageChangeListener {
    private PDFView pdfView;
    private TextView tvTitle, tvPageNumber;
    private int pageNumber = 1;
    private String fileName = "";
    private String filePath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_layout);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        tvPageNumber = (TextView) findViewById(R.id.tvPageNumber);
        // Brought to front so the counter stays drawn above the PDF view it overlaps.
        tvPageNumber.bringToFront();
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // getExtras() returns null when the intent has no extras, so callers must put both
        // "fileName" and "filePath".
        fileName = getIntent().getExtras().getString("fileName");
        filePath = getIntent().getExtras().getString("filePath");

        display(fileName, true);

    }

    /**
     * title only sets the title text, because the file always comes from filePath. fromFirstPage
     * true restarts at page 1.
     */
    private void display(String title, boolean fromFirstPage) {
        if (fromFirstPage) {
            pageNumber = 1;
        }
        File file = new File(filePath);
        pdfView.fromFile(file)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .load();
        tvTitle.setText(title);
        // The counter shows "1" until the first onPageChanged replaces it, for example with
        // "3/12".
        tvPageNumber.setText("1");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Stored so that a later display(..., false) reopens the document at this page.
        pageNumber = page;
        tvPageNumber.setText(page + "/" + pageCount);
    }
}
