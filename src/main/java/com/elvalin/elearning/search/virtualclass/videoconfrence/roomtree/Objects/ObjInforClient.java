/*
 * Mutable holder for one participant: name, id, avatar, role and tree id, plus flags for
 * presenter, ready-for-view, selection, camera and audio. Strings start empty, so getters return
 * "" rather than null until a setter stores something else. The camera and audio flags start true,
 * and the other flags start false.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

public class ObjInforClient {
    private String userName = "";
    private String userId = "";
    private String userAvata = "";
    private String userRole = "";
    private String treeID = "";
    private boolean isPresenter = false;
    private boolean isReadyForView = false;
    /**
     * Written by both setSelect and setIsSelect, which do the same thing, so either can be called.
     */
    private boolean isSelect = false;
    /**
     * Starts true, so isToongleCamera and isToongleAudio report true for a new client until a
     * setter stores false.
     */
    private boolean isToongleCamera = true;
    private boolean isToongleAudio = true;

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isToongleCamera() {
        return isToongleCamera;
    }

    public void setToongleCamera(boolean toongleCamera) {
        isToongleCamera = toongleCamera;
    }

    public boolean isToongleAudio() {
        return isToongleAudio;
    }

    public void setToongleAudio(boolean toongleAudio) {
        isToongleAudio = toongleAudio;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }

    public String getTreeID() {
        return treeID;
    }

    public void setTreeID(String treeID) {
        this.treeID = treeID;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserAvata() {
        return userAvata;
    }

    public void setUserAvata(String userAvata) {
        this.userAvata = userAvata;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isPresenter() {
        return isPresenter;
    }

    public void setPresenter(boolean presenter) {
        isPresenter = presenter;
    }

    public boolean isReadyForView() {
        return isReadyForView;
    }

    public void setReadyForView(boolean readyForView) {
        isReadyForView = readyForView;
    }
}
