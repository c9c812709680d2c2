/*
 * Copies the shipped database through LoginActivity's private copyDatabase, called by reflection
 * on a bare LoginActivity. It then stores one class and three videos through DatabaseHelper, reads
 * them back by class and removes the class. Two videos belong to class-1 and one to class-2, which
 * has no class row, so the listing shows one class and two files.
 */
package com.elvalin.elearning.common.connecting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped assets/elearning.sqlite, copied by LoginActivity's own copyDatabase, holds an
 * offline class and its videos.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void storesListsAndRemovesAnOfflineClass() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Method copyDatabase = LoginActivity.class.getDeclaredMethod("copyDatabase", Context.class);
        copyDatabase.setAccessible(true);
        // The reflective call returns a boxed result, so it is compared with true as an object.
        assertEquals(true, copyDatabase.invoke(new LoginActivity(), context));
        assertTrue(context.getDatabasePath("elearning.sqlite").exists());

        DatabaseHelper db = new DatabaseHelper(context);
        ClassOfflineInfo classInfo = new ClassOfflineInfo();
        classInfo.setClassId("class-1");
        classInfo.setClassName("Lớp 1");
        db.insertClass(classInfo);
        db.insertAttachFile(video("file-1", "Bài 1.mp4"));
        db.insertAttachFile(video("file-2", "Bài 2.mp4"));
        // file-3 is filed under class-2, so it must not show among class-1's files.
        db.insertAttachFile(video("file-3", "Other.mp4", "class-2"));

        List<ClassOfflineInfo> classes = db.getListClass();
        assertEquals(1, classes.size());
        assertEquals("Lớp 1", classes.get(0).getClassName());
        List<FileInfo> files = db.getListAttachFile("class-1");
        assertEquals(2, files.size());
        // Files come back in insertion order. The subtitle is the file name with its accent
        // dropped, so Bài 1.mp4 reads as Bai 1.mp4.
        assertEquals("file-1", files.get(0).getFileId());
        assertEquals("Bai 1.mp4", files.get(0).getSubTitle());
        assertEquals("file-2", files.get(1).getFileId());

        // removeClass must report 1 here for the single class row, after which no class is listed.
        assertEquals(1, db.removeClass("class-1"));
        assertTrue(db.getListClass().isEmpty());
    }

    private static FileInfo video(String fileId, String fileName) {
        return video(fileId, fileName, "class-1");
    }

    /**
     * Builds a video row under the given class, with a fixed path in the Lớp 1 folder and "0" as
     * its duration, start and end time.
     */
    private static FileInfo video(String fileId, String fileName, String classId) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFileId(fileId);
        fileInfo.setFileName(fileName);
        fileInfo.setFilePath("/sdcard/LearnOffline/Lớp 1/" + fileName);
        fileInfo.setClassId(classId);
        fileInfo.setDuration("0");
        fileInfo.setStartTime("0");
        fileInfo.setEndTime("0");
        return fileInfo;
    }
}
