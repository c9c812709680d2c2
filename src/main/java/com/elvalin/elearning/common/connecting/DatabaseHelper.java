/*
 * Reads and writes the on-device SQLite file elearning.sqlite, which holds attached-file records
 * in tblAttachFile and offline class records in tblClass. onCreate and onUpgrade are empty, so the
 * tables must already exist in the file at the database path. The file is opened directly with
 * SQLiteDatabase.openDatabase, not through getWritableDatabase. Each public operation opens the
 * shared mDatabase handle, runs one statement and closes it, so no connection stays open between
 * calls. Except removeClass, every method catches all exceptions and prints them; the queries then
 * return an empty list or null, and removeAttachFile returns -1.
 */
package com.elvalin.elearning.common.connecting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public DatabaseHelper(Context context) {
        // Version 1 with no cursor factory. Because the create and upgrade hooks do nothing, the
        // name matters here only for locating the file.
        super(context, "elearning.sqlite", null, 1);
        this.mContext = context;
    }

    public void openDatabase() {
        if (mContext != null) {
            File databasePath = mContext.getDatabasePath("elearning.sqlite");
            String dbPath = databasePath.getPath();
            // An already open handle is reused instead of opening a second one.
            if (mDatabase != null && mDatabase.isOpen()) {
                return;
            }
            // Only OPEN_READWRITE is passed, with no create flag, so this throws when the file is
            // absent. The callers' catch blocks absorb that.
            mDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    public void closeDatabase() {
        // The field is not cleared. The next openDatabase sees isOpen() return false and opens a
        // fresh handle.
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertAttachFile(FileInfo fileInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("FileId", fileInfo.getFileId());
            cv.put("FileName", fileInfo.getFileName());
            cv.put("FilePath", fileInfo.getFilePath());
            cv.put("ClassId", fileInfo.getClassId());

            cv.put("Duration", fileInfo.getDuration());
            cv.put("StartTime", fileInfo.getStartTime());
            cv.put("EndTime", fileInfo.getEndTime());

            cv.put("IdUserLearn", fileInfo.getIdUserLearn());
            cv.put("IdContentLearn", fileInfo.getIdContentLearn());

            // The file name is converted with StringUtil.getEngStringFromUnicodeString and stored
            // in SubTitle, next to the unconverted FileName.
            cv.put("SubTitle", StringUtil.getEngStringFromUnicodeString(fileInfo.getFileName()));

            openDatabase();
            // The row id returned by insert is not used.
            mDatabase.insert("tblAttachFile", null, cv);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateAttachFile(FileInfo fileInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("FileId", fileInfo.getFileId());
            cv.put("FileName", fileInfo.getFileName());
            cv.put("FilePath", fileInfo.getFilePath());
            cv.put("ClassId", fileInfo.getClassId());

            cv.put("Duration", fileInfo.getDuration());
            cv.put("StartTime", fileInfo.getStartTime());
            cv.put("EndTime", fileInfo.getEndTime());

            cv.put("IdUserLearn", fileInfo.getIdUserLearn());
            cv.put("IdContentLearn", fileInfo.getIdContentLearn());

            cv.put("SubTitle", StringUtil.getEngStringFromUnicodeString(fileInfo.getFileName()));

            // Rows are matched by FileId. An id not in the table changes nothing, and the logged
            // count is 0.
            String where = "FileId=?";
            String[] whereArgs = new String[]{fileInfo.getFileId()};
            openDatabase();
            // update returns the number of rows changed, and that count is logged.
            long returnValue = mDatabase.update("tblAttachFile", cv, where, whereArgs);
            Log.d("returnValue", String.valueOf(returnValue));

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long removeAttachFile(String attachFileId) {
        // Stays -1 if opening or deleting throws. Otherwise it becomes the number of deleted rows,
        // which is 0 for an unknown id.
        long returnValue = -1;
        try {
            String where = "FileId=?";
            String[] whereArgs = new String[]{attachFileId};
            openDatabase();
            returnValue = mDatabase.delete("tblAttachFile", where, whereArgs);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public List<FileInfo> getListAttachFile(String classId) {
        List<FileInfo> listAttachs = new ArrayList<>();
        try {
            openDatabase();
            // The lookup key is converted by StringUtil.getEngStringFromUnicodeString before it is
            // bound to the placeholder.
            classId = StringUtil.getEngStringFromUnicodeString(classId);
            Cursor cursor = mDatabase.rawQuery("select FileId, FileName, FilePath, ClassId, Duration, StartTime,EndTime,SubTitle,IdUserLearn,IdContentLearn from tblAttachFile " +
                    "where ClassId = ?", new String[]{classId});
            if (cursor != null) {
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // never runs and an empty list is returned.
                cursor.moveToFirst();
                FileInfo fileInfo = null;
                while (!cursor.isAfterLast()) {
                    fileInfo = new FileInfo();
                    // Column indexes follow the select list order: 0 is FileId, and so on through
                    // 9, which is IdContentLearn.
                    fileInfo.setFileId(cursor.getString(0));
                    fileInfo.setFileName(cursor.getString(1));
                    fileInfo.setFilePath(cursor.getString(2));
                    fileInfo.setClassId(cursor.getString(3));

                    fileInfo.setDuration(cursor.getString(4));
                    fileInfo.setStartTime(cursor.getString(5));
                    fileInfo.setEndTime(cursor.getString(6));
                    fileInfo.setSubTitle(cursor.getString(7));

                    fileInfo.setIdUserLearn(cursor.getString(8));
                    fileInfo.setIdContentLearn(cursor.getString(9));

                    listAttachs.add(fileInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listAttachs;
    }

    public FileInfo getAttachFileById(String attachId) {
        List<FileInfo> listAttachs = new ArrayList<>();
        try {
            openDatabase();
            // The id goes through the same StringUtil conversion as the class id in
            // getListAttachFile before matching FileId.
            attachId = StringUtil.getEngStringFromUnicodeString(attachId);
            Cursor cursor = mDatabase.rawQuery("select FileId, FileName, FilePath, ClassId, Duration, StartTime,EndTime,SubTitle,IdUserLearn,IdContentLearn from tblAttachFile " +
                    "where FileId = ?", new String[]{attachId});
            if (cursor != null) {
                cursor.moveToFirst();
                FileInfo fileInfo = null;
                while (!cursor.isAfterLast()) {
                    fileInfo = new FileInfo();
                    fileInfo.setFileId(cursor.getString(0));
                    fileInfo.setFileName(cursor.getString(1));
                    fileInfo.setFilePath(cursor.getString(2));
                    fileInfo.setClassId(cursor.getString(3));

                    fileInfo.setDuration(cursor.getString(4));
                    fileInfo.setStartTime(cursor.getString(5));
                    fileInfo.setEndTime(cursor.getString(6));
                    fileInfo.setSubTitle(cursor.getString(7));

                    fileInfo.setIdUserLearn(cursor.getString(8));
                    fileInfo.setIdContentLearn(cursor.getString(9));

                    listAttachs.add(fileInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every matching row is read, but only the first is returned. The result is null when
        // nothing matches or the read failed.
        if (listAttachs.size() > 0) {
            return listAttachs.get(0);
        } else {
            return null;
        }
    }

    public void insertClass(ClassOfflineInfo classInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ClassId", classInfo.getClassId());
            cv.put("ClassName", classInfo.getClassName());
            openDatabase();
            mDatabase.insert("tblClass", null, cv);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are matched by ClassId, and both columns are rewritten with the same id and the new
     * name.
     */
    public void updateClass(ClassOfflineInfo classInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ClassId", classInfo.getClassId());
            cv.put("ClassName", classInfo.getClassName());
            String where = "ClassId=?";
            String[] whereArgs = new String[]{classInfo.getClassId()};
            openDatabase();
            mDatabase.update("tblClass", cv, where, whereArgs);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, this one has no try block, so database errors reach the caller.
     */
    public long removeClass(String classId) {
        String where = "ClassId=?";
        String[] whereArgs = new String[]{classId};
        openDatabase();
        long returnValue = mDatabase.delete("tblClass", where, whereArgs);
        closeDatabase();
        return returnValue;
    }

    public List<ClassOfflineInfo> getListClass() {
        List<ClassOfflineInfo> listClass = new ArrayList<>();
        try {
            openDatabase();
            // With no where clause every class row is returned. Without ORDER BY, the row order is
            // whatever SQLite yields.
            Cursor cursor = mDatabase.rawQuery("select ClassId, ClassName from tblClass", null);
            if (cursor != null) {
                cursor.moveToFirst();
                ClassOfflineInfo classInfo = null;
                while (!cursor.isAfterLast()) {
                    classInfo = new ClassOfflineInfo();
                    classInfo.setClassId(cursor.getString(0));
                    classInfo.setClassName(cursor.getString(1));
                    listClass.add(classInfo);
                    cursor.moveToNext();
                }
                cursor.close();
            }

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listClass;
    }
}
