/*
 * Stores an encrypted copy of a lesson video, with a saved position and a learning record, then
 * opens it from the class's video list. The tests check that the player gets a loopback HTTP
 * address serving the decrypted bytes. They check which start position it seeks to: the server's
 * value when online, the device's when offline. They also check how leaving saves the new position
 * locally and, when online, on the server. The offline test additionally checks that destroying
 * the screen stops the local server.
 */
package com.elvalin.elearning.myclass.offline.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.RecyclerRows;
import com.elvalin.elearning.TestSupport;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import standin.LmsServer;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoSyncOfflineActivityTest {

    private static final String CLASS_ID = "00000000-0000-0000-0002-000000000001";
    private static final String CLASS_NAME = "An toàn bay cơ bản";
    private static final String VIDEO = "Video giới thiệu an toàn bay.mp4";
    private static final String LEARNING_ID = "00000000-0000-0000-0006-000000000001";
    /**
     * A log entry starting with this line would mean the position was sent; the offline test
     * expects none.
     */
    private static final String UPDATE = "POST /elearning.lms.api/api/v1/LmsClassUserLearning/UpdateLastState";

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();
    /**
     * The unencrypted video from the stubs folder; the stored file is encrypted from it, and every
     * fetch is compared to it.
     */
    private byte[] plain;

    @Before
    public void setUp() throws Exception {
        plain = Files.readAllBytes(new File(LmsServer.STUBS, "uploads/intro-safety.mp4").toPath());
    }

    @Test
    public void playsTheStoredVideoDecryptedFromTheLearnedPositionAndSendsTheNewOne() throws Exception {
        TestSupport.login("hoa.nguyen", "hoa123");
        store(RuntimeEnvironment.getApplication());
        PlayVideoSyncOfflineActivity player = openVideo().get();
        VideoView video = player.findViewById(R.id.videoPlayer);
        ShadowVideoView shadow = shadowOf(video);
        TestSupport.waitFor(() -> shadow.getOnPreparedListener() != null);
        // The player gets a loopback URL instead of the file path, and fetching it must return
        // exactly the plain bytes.
        assertTrue(shadow.getVideoPath().startsWith("http://127.0.0.1:"));
        assertArrayEquals(plain, TestSupport.fetch(shadow.getVideoPath()));

        // ShadowVideoView does not play anything, so onPrepared is called by hand to run the app's
        // start-position logic.
        shadow.getOnPreparedListener().onPrepared(null);
        // online, the position learned on the server (45 s) wins over the one stored on the device
        assertEquals(45000, video.getCurrentPosition());

        // Seeking to 52000 ms before leaving stores "52000" locally. The server receives 52, that
        // is 52000 / 1000 seconds, in the learning record's lastState.
        video.seekTo(52000);
        player.findViewById(R.id.imvBack).performClick();
        assertEquals("52000", new DatabaseHelper(player).getAttachFileById("intro-safety.mp4").getDuration());
        // The update reaches the server asynchronously, so its value is polled.
        TestSupport.waitFor(() -> "52".equals(standIn.server().find("userLearnings", "id", LEARNING_ID).get("lastState").getAsString()));
    }

    @Test
    public void withoutNetworkPlaysFromThePositionStoredOnTheDevice() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        store(login);
        // Clearing the active network is done after storing and before opening, so the player sees
        // no connection from the start.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<PlayVideoSyncOfflineActivity> controller = openVideo();
        PlayVideoSyncOfflineActivity player = controller.get();
        VideoView video = player.findViewById(R.id.videoPlayer);
        ShadowVideoView shadow = shadowOf(video);
        assertArrayEquals(plain, TestSupport.fetch(shadow.getVideoPath()));

        shadow.getOnPreparedListener().onPrepared(null);
        // 20000 ms is the position written by store with setDuration.
        assertEquals(20000, video.getCurrentPosition());

        video.seekTo(31000);
        player.findViewById(R.id.imvBack).performClick();
        // Waits long enough for any update to be sent, so the absence of UPDATE in the log is
        // meaningful.
        TestSupport.idleFor(500);
        // The new position 31000 is still saved on the device without a network.
        assertEquals("31000", new DatabaseHelper(player).getAttachFileById("intro-safety.mp4").getDuration());
        assertFalse(standIn.server().log.contains(UPDATE));
        // left before the end of the video: the local server stops with the screen
        controller.pause().stop().destroy();
        // Once the screen is destroyed, fetching the same URL fails with an IOException.
        assertThrows(IOException.class, () -> TestSupport.fetch(shadow.getVideoPath()));
    }

    /** The video list of the class, then its row: the screen the app starts for it. */
    private ActivityController<PlayVideoSyncOfflineActivity> openVideo() {
        // The video list reads the class id from "Id" and its title from "title".
        Intent classVideos = new Intent().putExtra("Id", CLASS_ID).putExtra("title", CLASS_NAME);
        ListAttachFileOfflineActivity list = Robolectric.buildActivity(ListAttachFileOfflineActivity.class, classVideos).setup().get();
        RecyclerRows.row((RecyclerView) list.findViewById(R.id.recyclerViews), VIDEO).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayVideoSyncOfflineActivity.class.getName(), play.getComponent().getClassName());
        // The controller is returned after setup, so a test can still drive pause, stop and
        // destroy.
        return Robolectric.buildActivity(PlayVideoSyncOfflineActivity.class, play).setup();
    }

    /** The lesson video stored for offline learning (encrypted, as the stand-in serves downloads), stopped at 20 s. */
    private void store(Context context) throws Exception {
        // The folder layout is the class name followed by the video name.
        File file = new File(Environment.getExternalStorageDirectory(), "ELearning/LearnOffline/" + CLASS_NAME + "/" + VIDEO);
        file.getParentFile().mkdirs();
        // CTR with no padding keeps the output the same length as plain. The tests compare fetched
        // bytes to plain, so the player has to reverse exactly this cipher, key and IV.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constants.KEY_FILE.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        Files.write(file.toPath(), cipher.doFinal(plain));
        DatabaseHelper db = new DatabaseHelper(context);
        ClassOfflineInfo classInfo = new ClassOfflineInfo();
        classInfo.setClassId(CLASS_ID);
        classInfo.setClassName(CLASS_NAME);
        db.insertClass(classInfo);
        FileInfo video = new FileInfo();
        video.setClassId(CLASS_ID);
        // The file id is the key that getAttachFileById uses in the assertions.
        video.setFileId("intro-safety.mp4");
        video.setFileName(VIDEO);
        video.setFilePath(file.getAbsolutePath());
        // The stored position, 20000 ms, is the one the offline test expects the player to start
        // from.
        video.setDuration("20000");
        video.setStartTime("0");
        video.setEndTime("0");
        // Links the video to the learning record LEARNING_ID, whose lastState the online test
        // reads from the server.
        video.setIdUserLearn(LEARNING_ID);
        video.setIdContentLearn("00000000-0000-0000-0003-000000000102");
        db.insertAttachFile(video);
    }
}
