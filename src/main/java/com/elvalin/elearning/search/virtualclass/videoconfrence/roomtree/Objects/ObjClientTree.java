package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

/**
 * A socket client of the tree room with its role ("m" master, "p" participant).
 */
public class ObjClientTree {
    private String id = "";
    private String role = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
