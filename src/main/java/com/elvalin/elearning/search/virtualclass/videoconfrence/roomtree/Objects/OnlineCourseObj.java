/*
 * Mutable record of one online course, with twenty-eight text fields, each paired with a getter
 * and setter. Every value is kept as a String and starts empty, including values that look
 * numeric. No getter returns null unless a setter was given null. No parsing, validation or
 * cross-field checks happen here, so callers convert and check values themselves.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

public class OnlineCourseObj {
    /**
     * An unset course has "" here, so a check for a missing id must test for emptiness, not null.
     */
    private String id = "";
    private String title = "";
    private String subject = "";
    private String content = "";
    /**
     * Kept as a raw string with no format enforced, so any date parsing falls to the caller.
     */
    private String timePublic = "";
    private String userPublic = "";
    private String author = "";
    private String image = "";
    private String path = "";
    /**
     * Stored as text; Integer.parseInt throws NumberFormatException on the default "", so numeric
     * use needs a fallback.
     */
    private String maxUser = "";
    private String security = "";
    private String funds = "";
    /**
     * Like maxUser, noView and noRegister are text and need the same empty-string handling before
     * any numeric use.
     */
    private String noView = "";
    private String status = "";
    private String type = "";
    private String tags = "";
    /**
     * offline, publicOffline and typeOffline are three independent strings, and nothing here keeps
     * them consistent with each other.
     */
    private String offline = "";
    private String publicOffline = "";
    private String mediaId = "";
    private String typeOffline = "";
    private String approval = "";
    /**
     * Only the string is kept; this class makes no connection or lookup with it.
     */
    private String mediaServer = "";
    private String code = "";
    private String noticeBefore = "";
    private String noRegister = "";
    /**
     * username is separate from userPublic and author, and setting one never changes the others.
     */
    private String username = "";
    /**
     * thuTuBanGhi and tongSoBanGhi are stored exactly as given; like the other fields, they are
     * text and default to "".
     */
    private String thuTuBanGhi = "";
    private String tongSoBanGhi = "";


    public String getId() {
        return id;
    }

    /**
     * Setters store the reference as passed, null included, with no trimming or checks.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimePublic() {
        return timePublic;
    }

    public void setTimePublic(String timePublic) {
        this.timePublic = timePublic;
    }

    public String getUserPublic() {
        return userPublic;
    }

    public void setUserPublic(String userPublic) {
        this.userPublic = userPublic;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMaxUser() {
        return maxUser;
    }

    public void setMaxUser(String maxUser) {
        this.maxUser = maxUser;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getFunds() {
        return funds;
    }

    public void setFunds(String funds) {
        this.funds = funds;
    }

    public String getNoView() {
        return noView;
    }

    public void setNoView(String noView) {
        this.noView = noView;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getPublicOffline() {
        return publicOffline;
    }

    public void setPublicOffline(String publicOffline) {
        this.publicOffline = publicOffline;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getTypeOffline() {
        return typeOffline;
    }

    public void setTypeOffline(String typeOffline) {
        this.typeOffline = typeOffline;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    public void setMediaServer(String mediaServer) {
        this.mediaServer = mediaServer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNoticeBefore() {
        return noticeBefore;
    }

    public void setNoticeBefore(String noticeBefore) {
        this.noticeBefore = noticeBefore;
    }

    public String getNoRegister() {
        return noRegister;
    }

    public void setNoRegister(String noRegister) {
        this.noRegister = noRegister;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getThuTuBanGhi() {
        return thuTuBanGhi;
    }

    public void setThuTuBanGhi(String thuTuBanGhi) {
        this.thuTuBanGhi = thuTuBanGhi;
    }

    public String getTongSoBanGhi() {
        return tongSoBanGhi;
    }

    public void setTongSoBanGhi(String tongSoBanGhi) {
        this.tongSoBanGhi = tongSoBanGhi;
    }
}
