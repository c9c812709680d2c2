/*
 * Stores one class with two small video files in the local database and in an external-storage
 * folder named after the class. It then drives the offline class list in two ways: from Main's My
 * Class tab after logging in, and from the login screen's offline button without signing in. Each
 * delete is confirmed through the latest dialog. The test then checks the database rows, the files
 * on disk and what the list shows.
 */
package com.elvalin.elearning.myclass.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.OfflineActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.RecyclerRows;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.myclass.offline.activity.ListAttachFileOfflineActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineClassTest {

    private static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";
    private static final String CLASS_NAME = "An toàn bay cơ bản";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    /**
     * Set in setUp and shared by store and the assertions; the path ends in the class name, so
     * each class has its own folder.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "ELearning/LearnOffline/" + CLASS_NAME);
    }

    @Test
    public void myClassesOfflineShowsTheStoredClassAndItsVideosAndDeletesAVideo() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        // Data is stored through the application context before MainActivity is built, so the
        // offline tab finds it when it loads.
        store(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvSearch).performClick();
        main.findViewById(R.id.tvMyClass).performClick();
        ((TabLayout) main.findViewById(R.id.tabsMyClass)).getTabAt(1).select();
        // Gives the tab switch time to show the offline fragment before its list is read.
        TestSupport.idleFor(100);
        RecyclerView classes = offlineList(main);
        // Exactly one stored class is listed, by name.
        assertEquals(Arrays.asList(CLASS_NAME), RecyclerRows.texts(classes, R.id.tvTitle));

        // Tapping the class starts its video list, and started() finds that intent among any
        // others started earlier.
        RecyclerRows.row(classes, CLASS_NAME).performClick();
        ListAttachFileOfflineActivity list = Robolectric.buildActivity(ListAttachFileOfflineActivity.class,
                started(ListAttachFileOfflineActivity.class)).setup().get();
        RecyclerView videos = list.findViewById(R.id.recyclerViews);
        assertEquals(Arrays.asList("Bài 1.mp4", "Bài 2.mp4"), RecyclerRows.texts(videos, R.id.tvTitle));

        RecyclerRows.row(videos, "Bài 1.mp4").findViewById(R.id.imvDelete).performClick();
        // The deletion goes through the confirmation dialog, and confirm() idles so it takes
        // effect before the checks.
        confirm();
        DatabaseHelper db = new DatabaseHelper(list);
        // Deleting "Bài 1.mp4" removes its database record and its file; only video-2 and its file
        // remain.
        assertEquals(1, db.getListAttachFile(CLASS_ID).size());
        assertEquals("video-2", db.getListAttachFile(CLASS_ID).get(0).getFileId());
        assertFalse(new File(folder, "Bài 1.mp4").exists());
        assertTrue(new File(folder, "Bài 2.mp4").exists());
        // The open list drops the deleted row without being rebuilt.
        assertEquals(Arrays.asList("Bài 2.mp4"), RecyclerRows.texts(videos, R.id.tvTitle));
    }

    @Test
    public void offlineScreenWithoutLoginDeletesAClassWithItsFolder() throws Exception {
        // The login screen is built with no login, so the offline screen is reached without a
        // session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        store(login);
        login.findViewById(R.id.btnOffline).performClick();
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, started(OfflineActivity.class)).setup().get();
        RecyclerView classes = offlineList(offline);
        assertEquals(Arrays.asList(CLASS_NAME), RecyclerRows.texts(classes, R.id.tvTitle));

        RecyclerRows.row(classes, CLASS_NAME).findViewById(R.id.imvDelete).performClick();
        confirm();
        // Deleting the class empties the class table, removes the whole folder, and shows the
        // no-data layout.
        assertTrue(new DatabaseHelper(offline).getListClass().isEmpty());
        assertFalse(folder.exists());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.rlNodata).getVisibility());
    }

    /** A class stored for offline learning with two videos, as a download from the lesson list leaves it. */
    private void store(Context context) throws Exception {
        DatabaseHelper db = new DatabaseHelper(context);
        ClassOfflineInfo classInfo = new ClassOfflineInfo();
        classInfo.setClassId(CLASS_ID);
        classInfo.setClassName(CLASS_NAME);
        db.insertClass(classInfo);
        folder.mkdirs();
        // Two videos, "Bài 1.mp4" and "Bài 2.mp4", each a three-byte file with a database row
        // pointing at its absolute path.
        for (int i = 1; i <= 2; i++) {
            File file = new File(folder, "Bài " + i + ".mp4");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            FileInfo video = new FileInfo();
            video.setClassId(CLASS_ID);
            video.setFileId("video-" + i);
            video.setFileName(file.getName());
            video.setFilePath(file.getAbsolutePath());
            // Duration, start and end are stored as the string "0".
            video.setDuration("0");
            video.setStartTime("0");
            video.setEndTime("0");
            db.insertAttachFile(video);
        }
    }

    /**
     * Finds the offline fragment inside either host activity and fails if neither holds one.
     */
    private static RecyclerView offlineList(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyOfflineClassFragment) {
                return f.getView().findViewById(R.id.recyclerViews);
            }
        }
        throw new AssertionError("no offline class list");
    }

    /** The intent that started the given screen (skipping others started before, such as permission requests). */
    private static Intent started(Class<?> screen) {
        Intent intent;
        // Drains the application's started intents and drops each one that does not match. Intents
        // with no component are skipped, and any skipped intent is gone afterwards.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
    }
}
