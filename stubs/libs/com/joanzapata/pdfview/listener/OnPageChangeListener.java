// Stand-in for the joanzapata android-pdfview library (not on Maven Central): only the members the app calls.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    /** page is 1-based. */
    void onPageChanged(int page, int pageCount);
}
