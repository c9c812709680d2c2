package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import static com.elvalin.elearning.TestSupport.fetch;
import static com.elvalin.elearning.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.library.customview.ViewPDFOnlineActivity;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.ShareServer;

/** The slideshow: the master's PDF, page and download choice go to the room; a participant's board follows them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class SlideshowTest {
    private static final File PDF = new File("stubs/uploads/safety-rules.pdf");
    private BoardRoom room;

    @Before
    public void setUp() throws Exception {
        room = new BoardRoom();
    }

    @After
    public void tearDown() {
        room.close();
    }

    @Test
    public void mastersSlideshowPageDownloadAndStopGoToTheRoom() throws Exception {
        VirtualClassActivity master = room.open(true);
        master.findViewById(R.id.btnSlide).performClick();
        Intent pick = shadowOf(master).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = new File(Files.createTempDirectory("pick").toFile(), "safety-rules.pdf");
        Files.copy(PDF.toPath(), chosen.toPath());
        shadowOf(master).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        String url = room.next("pdf_start").getJSONObject("payload").getString("url");
        assertEquals(ServerPath.LINK_SHARE_PDF + "/files/safety-rules.pdf", url);
        ViewPDFOnlineActivity slides = room.started(ViewPDFOnlineActivity.class, master).get();
        PDFView pdf = slides.findViewById(R.id.pdfView);
        waitFor(() -> pdf.getShownPage() == 0);

        pdf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals("2", room.next("pdf_page").getJSONObject("payload").getString("pageNumber"));

        ((RadioButton) slides.findViewById(R.id.rbChoPhepDownLoad)).setChecked(true);
        String download = room.next("pdf_allow").getJSONObject("payload").getString("url");
        assertArrayEquals(Files.readAllBytes(PDF.toPath()), fetch(download));

        slides.onBackPressed();
        room.next("pdf_stop");
    }

    @Test
    public void participantsBoardFollowsTheSlideshow() throws Exception {
        Files.copy(PDF.toPath(), new File(ShareServer.dir(), "safety-rules.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String url = ServerPath.LINK_SHARE_PDF + "/files/safety-rules.pdf";
        VirtualClassActivity participant = room.open(false);
        room.send("cboardOn", new JSONObject().put("size", "1000,500"));
        waitFor(() -> shadowOf(participant).peekNextStartedActivity() != null);
        CTBoardActivity board = room.started(CTBoardActivity.class, participant).get();
        assertEquals("0", board.getIntent().getStringExtra("IS_MASTER"));
        PDFView pdf = board.findViewById(R.id.pdfView);

        room.send("pdf_start", new JSONObject().put("url", url));
        waitFor(() -> pdf.getShownPage() == 0 && pdf.getVisibility() == View.VISIBLE);
        room.send("pdf_page", new JSONObject().put("pageNumber", "3"));
        waitFor(() -> pdf.getShownPage() == 2);

        View download = board.findViewById(R.id.btnDownload);
        room.send("pdf_allow", new JSONObject().put("url", url));
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        waitFor(() -> board.getString(R.string.finish_download).equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), Constants.PATH_NAME + "/SlideShow/safety-rules.pdf");
        assertArrayEquals(Files.readAllBytes(PDF.toPath()), Files.readAllBytes(saved.toPath()));
        room.send("pdf_limit", new JSONObject().put("url", url));
        waitFor(() -> download.getVisibility() == View.GONE);

        room.send("pdf_stop", new JSONObject());
        waitFor(() -> pdf.getVisibility() == View.GONE);
    }
}
