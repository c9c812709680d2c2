package com.elvalin.elearning.search.document.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.RecyclerRows;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.library.customview.CustomWebViewActivity;
import com.elvalin.elearning.common.library.customview.TextHtmlActivity;
import com.elvalin.elearning.common.library.customview.VideoViewActivity;
import com.elvalin.elearning.common.library.customview.ViewImageActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class ListDocumentActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void opensEachTypeOnlineWithTheAddressTheCodeBuilds() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // Drains the screens started while signing in, so none of them can be mistaken later for
        // the result of a row click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login screen started
        }
        // Base address that every online document URL below is expected to start with.
        String files = standIn.server().url() + "/elearning.file.api/uploads/";
        // what a failed download leaves: the folder with the file created empty
        File failed = new File(Environment.getExternalStorageDirectory(), "ELearning/TaiLieu/00000000-0000-0000-0013-000000000002/Sơ đồ tổ chức.png");
        // createNewFile throws an IOException when the parent folder is missing, so the folders
        // are made first.
        failed.getParentFile().mkdirs();
        failed.createNewFile();

        ListDocumentActivity general = open("00000000-0000-0000-0012-000000000001", "Quy định chung");
        RecyclerView rows = general.findViewById(R.id.recyclerViews);
        // Although an empty file already sits where the image would be saved, the image still
        // opens online: the flag is "1" and the URL points at the server.
        Intent image = click(general, rows, "Sơ đồ tổ chức");
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(files + "docs/so-do-to-chuc.png", image.getStringExtra("strUrl"));
        assertEquals("1", image.getStringExtra("isViewOnline"));
        Intent html = click(general, rows, "Nội quy lao động");
        assertEquals(TextHtmlActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("Nội quy lao động", html.getStringExtra("contentTitle"));
        // The HTML viewer gets the document body itself, which begins with the title as a heading.
        assertEquals(true, html.getStringExtra("contentDetail").startsWith("<h3>Nội quy lao động</h3>"));

        // a document is fetched into TaiLieu/<id>/ and handed to a viewer of its file
        RecyclerRows.row(rows, "Sổ tay nhân viên").performClick();
        // The download runs off the main thread, so the test peeks until an intent appears without
        // consuming it, then takes it on the next line.
        TestSupport.waitFor(() -> shadowOf(general).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(general).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        File local = new File(Environment.getExternalStorageDirectory(),
                "ELearning/TaiLieu/00000000-0000-0000-0013-000000000001/Sổ tay nhân viên.pdf");
        // The URI comes from the app's provider authority, and its path maps the external storage
        // root to "/external_files".
        assertEquals("com.elvalin.elearning.provider", pdf.getData().getAuthority());
        assertEquals("/external_files/ELearning/TaiLieu/00000000-0000-0000-0013-000000000001/Sổ tay nhân viên.pdf",
                pdf.getData().getPath());
        // Compares the saved file byte for byte with the stub the server sends, so a partial or
        // empty download fails here.
        assertArrayEquals(Files.readAllBytes(new File(LmsServer.STUBS, "uploads/docs/so-tay-nhan-vien.pdf").toPath()),
                Files.readAllBytes(local.toPath()));

        ListDocumentActivity ground = open("00000000-0000-0000-0012-000000000002", "Nghiệp vụ phục vụ mặt đất");
        RecyclerView groundRows = ground.findViewById(R.id.recyclerViews);
        Intent video = click(ground, groundRows, "Video hướng dẫn an toàn");
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(files + "intro-safety.mp4", video.getStringExtra("strURLVideo"));
        Intent scorm = click(ground, groundRows, "Quy trình xử lý sự cố tại quầy (SCORM)");
        assertEquals(CustomWebViewActivity.class.getName(), scorm.getComponent().getClassName());
        assertEquals(files + "docs/scorm/index.html", scorm.getStringExtra("strUrl"));
        Intent zip = click(ground, groundRows, "Bộ biểu mẫu");
        assertEquals(CustomWebViewActivity.class.getName(), zip.getComponent().getClassName());
        // The zip is shown through the Google Docs viewer, with the server URL appended as it is,
        // without encoding.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + files + "docs/bo-bieu-mau.zip",
                zip.getStringExtra("strUrl"));
    }

    /**
     * Builds the list screen with the group id and title extras and returns only once the adapter
     * holds at least one row.
     */
    private static ListDocumentActivity open(String groupId, String title) throws Exception {
        Intent intent = new Intent().putExtra("Id", groupId).putExtra("title", title);
        ListDocumentActivity activity = Robolectric.buildActivity(ListDocumentActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Returns null if the click starts nothing at once, so this fits only the types that open a
     * viewer without downloading first.
     */
    private static Intent click(ListDocumentActivity activity, RecyclerView rows, String title) {
        RecyclerRows.row(rows, title).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
