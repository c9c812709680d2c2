/*
 * Holds one shared file's description together with its chat download progress as mutable fields.
 * Every field starts as an empty string or 0 except strSHA, which stays null until it is set.
 * Nothing here checks values, so callers must keep the state and percentage in the ranges they
 * use.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc;

/**
 * A shared file: name, size in bytes, download link, SHA hash, and the download progress shown in
 * the chat (downloadState is 0, Constant.DOWNLOADING or Constant.DOWNLOADED; dowloadPercen 0..100).
 */
public class ObjMetadata {
    private String fileName = "";
    /**
     * Size in bytes as an int, so it can hold at most Integer.MAX_VALUE bytes, about 2 GB.
     */
    private int fileSize = 0;
    private String link = "";
    /**
     * Null until set, unlike the other strings, so readers must allow for null.
     */
    private String strSHA;
    private int downloadState = 0;
    private int dowloadPercen = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStrSHA() {
        return strSHA;
    }

    public void setStrSHA(String strSHA) {
        this.strSHA = strSHA;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDowloadPercen() {
        return dowloadPercen;
    }

    public void setDowloadPercen(int dowloadPercen) {
        this.dowloadPercen = dowloadPercen;
    }
}
