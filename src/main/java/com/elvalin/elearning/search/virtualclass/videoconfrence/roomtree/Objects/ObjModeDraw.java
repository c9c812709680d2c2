/*
 * Holds one drawing mode entry: a display name, an image id and a selection flag. The name starts
 * empty and the flag starts false.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

public class ObjModeDraw {
    private String nameMode = "";
    /**
     * A plain int that stays 0 until setIdImage is called.
     */
    private int idImage;
    private boolean isSelect = false;

    public String getNameMode() {
        return nameMode;
    }

    public void setNameMode(String nameMode) {
        this.nameMode = nameMode;
    }

    public int getIdImage() {
        return idImage;
    }

    public void setIdImage(int idImage) {
        this.idImage = idImage;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean select) {
        isSelect = select;
    }
}
