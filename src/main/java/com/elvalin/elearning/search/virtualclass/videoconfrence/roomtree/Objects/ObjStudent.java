package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

/**
 * A student row of a class: id, name and status text.
 */
public class ObjStudent {
    private String id = "";
    private String name = "";
    private String status = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
