package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

/**
 * A board toolbar button: its id (the position in the toolbar), icon resource and title.
 */
public class ObjOptionDraw {
    private int id;
    private int imrDraw;
    private String title = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImrDraw() {
        return imrDraw;
    }

    public void setImrDraw(int imrDraw) {
        this.imrDraw = imrDraw;
    }

    public String getTitle() {
        return title;
    }
}
