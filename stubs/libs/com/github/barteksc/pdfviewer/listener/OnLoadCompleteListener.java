// Stand-in for the barteksc android-pdf-viewer library (not on Maven Central): only the members the app calls.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
