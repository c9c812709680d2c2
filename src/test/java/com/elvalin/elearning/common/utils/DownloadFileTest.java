/*
 * Checks two downloads against the StandIn rule's server after a sign-in through the login form. A
 * document from a document group is saved under ELearning/TaiLieu and opened either in the PDF
 * viewer or by its type. On a later visit the same document opens from the device with no further
 * request. A lesson video from a class screen is stored encrypted under
 * ELearning/LearnOffline/<class title>, and the class and the video are recorded in
 * DatabaseHelper's tables.
 */
package com.elvalin.elearning.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvalin.elearning.R;
import com.elvalin.elearning.RecyclerRows;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.search.document.activity.ListDocumentActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.pdfviewer.PDFViewerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

    /**
     * The seeded class whose lessons include the offline video; its title names the offline
     * folder.
     */
    private static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void downloadsADocumentThatThenOpensFromTheDevice() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // Drains every start queued so far, the login screen's included, so the later waits for a
        // next started activity see only starts made by the screens under test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login screen started
        }
        Intent group = new Intent().putExtra("Id", "00000000-0000-0000-0012-000000000001").putExtra("title", "Quy định chung");
        ListDocumentActivity list = Robolectric.buildActivity(ListDocumentActivity.class, group).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerViews);
        // The rows come from the server, so the adapter stays empty until the answer is delivered.
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);

        RecyclerRows.row(rows, "Sổ tay nhân viên").findViewById(R.id.imvDownload).performClick();
        // The download is asynchronous, and the screen starts a viewer once it ends.
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The file sits under external storage in ELearning/TaiLieu, in a folder named by an id,
        // and is named after the row's title plus .pdf.
        File local = new File(Environment.getExternalStorageDirectory(),
                "ELearning/TaiLieu/00000000-0000-0000-0013-000000000001/Sổ tay nhân viên.pdf");
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(local.getAbsolutePath(), viewer.getStringExtra("filePath"));
        assertEquals("Sổ tay nhân viên.pdf", viewer.getStringExtra("fileName"));
        // The local copy must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(LmsServer.STUBS, "uploads/docs/so-tay-nhan-vien.pdf").toPath()),
                Files.readAllBytes(local.toPath()));
        assertEquals("Đã tải xong", ShadowToast.getTextOfLatestToast());
        RecyclerRows.row(rows, "Sơ đồ tổ chức").findViewById(R.id.imvDownload).performClick();
        TestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The PNG document is not sent to the PDF viewer; its intent carries the image/png type
        // instead.
        assertEquals("image/png", shadowOf(list).getNextStartedActivity().getType());

        // back in the group later: the row is marked downloaded and opens the local file, without the server
        ListDocumentActivity again = Robolectric.buildActivity(ListDocumentActivity.class, group).setup().get();
        RecyclerView againRows = again.findViewById(R.id.recyclerViews);
        TestSupport.waitFor(() -> againRows.getAdapter().getItemCount() > 0);
        View row = RecyclerRows.row(againRows, "Sổ tay nhân viên");
        // For a document already on the device, tvDatai shows and the download button is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDatai).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imvDownload).getVisibility());
        // The request count before the taps; it must be the same after them.
        int fetched = standIn.server().log.size();
        row.performClick();
        Intent reopened = shadowOf(again).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(local.getAbsolutePath(), reopened.getStringExtra("filePath"));
        assertEquals("Sổ tay nhân viên.pdf", reopened.getStringExtra("fileName"));
        RecyclerRows.row(againRows, "Sơ đồ tổ chức").performClick();
        Intent image = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/png", image.getType());
        // The image is shared through a FileProvider URI. Its path starts with the external_files
        // root and then mirrors the folder under external storage.
        assertEquals("/external_files/ELearning/TaiLieu/00000000-0000-0000-0013-000000000002/Sơ đồ tổ chức.png",
                image.getData().getPath());
        // Half a second of looper time gives any late request the chance to reach the log before
        // it is counted again.
        TestSupport.idleFor(500);
        assertEquals(fetched, standIn.server().log.size());
    }

    @Test
    public void downloadsALessonVideoForOfflineLearning() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login screen started
        }
        Intent intent = new Intent().putExtra("Id", CLASS_ID).putExtra("classTitle", "An toàn bay cơ bản");
        DetailOnlineClassActivity detail = Robolectric.buildActivity(DetailOnlineClassActivity.class, intent).setup().get();
        // The class screen opens on its second page, index 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView lessons = lessonList(detail);
        TestSupport.waitFor(() -> lessons.getAdapter().getItemCount() > 0);

        RecyclerRows.row(lessons, "Video thoát hiểm (tải về học offline)").findViewById(R.id.llDownload).performClick();
        // The server's log records each request as its method and path.
        TestSupport.waitFor(() -> standIn.server().log.contains("GET /elearning.file.api/uploads/offline/intro-safety.mp4"));
        DatabaseHelper db = new DatabaseHelper(detail);
        // The database rows are written once the download finishes, so the test waits for them
        // before it reads the file.
        TestSupport.waitFor(() -> !db.getListAttachFile(CLASS_ID).isEmpty());

        File local = new File(Environment.getExternalStorageDirectory(),
                "ELearning/LearnOffline/An toàn bay cơ bản/Video thoát hiểm (tải về học offline).mp4");
        // The stored video is the served file encrypted, and decrypting it must give back the
        // original bytes.
        assertArrayEquals(Files.readAllBytes(new File(LmsServer.STUBS, "uploads/intro-safety.mp4").toPath()),
                decrypt(Files.readAllBytes(local.toPath())));
        List<ClassOfflineInfo> classes = db.getListClass();
        assertEquals(1, classes.size());
        assertEquals(CLASS_ID, classes.get(0).getClassId());
        assertEquals("An toàn bay cơ bản", classes.get(0).getClassName());
        List<FileInfo> videos = db.getListAttachFile(CLASS_ID);
        assertEquals(1, videos.size());
        // The file id is the requested path below the uploads folder, and the file name is the
        // lesson title plus .mp4.
        assertEquals("offline/intro-safety.mp4", videos.get(0).getFileId());
        assertEquals("Video thoát hiểm (tải về học offline).mp4", videos.get(0).getFileName());
        assertEquals(local.getAbsolutePath(), videos.get(0).getFilePath());
        assertEquals("00000000-0000-0000-0003-000000000106", videos.get(0).getIdContentLearn());
        // The user-learning id must be that of the server's userLearnings row for the same content
        // id.
        assertEquals(standIn.server().find("userLearnings", "classContentId", "00000000-0000-0000-0003-000000000106").get("id").getAsString(),
                videos.get(0).getIdUserLearn());
        assertEquals("0000", videos.get(0).getDuration());
    }

    /** The list of lessons: the ListContentFragment page of the class screen. */
    private static RecyclerView lessonList(DetailOnlineClassActivity detail) {
        // Searches the class screen's fragments for the ListContentFragment page and returns its
        // list, failing the test when no such page is attached.
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.elvalin.elearning.search.onlineclass.fragment.ListContentFragment) {
                return f.getView().findViewById(R.id.recyclerViews);
            }
        }
        throw new AssertionError("no lesson list");
    }

    /**
     * Reverses the app's file encryption, which is AES in counter mode keyed with the UTF-8 bytes
     * of Constants.KEY_FILE. Counter mode needs no padding, so the output is as long as the input.
     */
    private static byte[] decrypt(byte[] stored) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Constants.KEY_FILE.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return cipher.doFinal(stored);
    }
}
