/*
 * A read-only row: the title and the focus and playing flags have getters only, and default to
 * null and false.
 */
package com.elvalin.elearning.common.library.playaudio;

/**
 * One row of AudioAdapter.
 */
public class Audio {

    private String Title;
    private boolean Focus;
    private boolean Playing;

    public String getTitle() {
        return Title;
    }

    public boolean isFocus() {
        return Focus;
    }

    public boolean isPlaying() {
        return Playing;
    }
}
