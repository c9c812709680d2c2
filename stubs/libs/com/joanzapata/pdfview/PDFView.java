// Stand-in for the joanzapata android-pdfview library (not on Maven Central): only the members the app calls.
// Not a renderer: a plain view whose configurator reads the PDF file on a background thread, counts its pages
// ("/Type /Page" objects) and, on the main thread, calls onPageChanged(defaultPage, pageCount). Pages are 1-based.
package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PDFView extends FrameLayout {


    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Bumped by every load, so a late result of an older load is dropped. */
    private int loadId;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public void load() {
            final int id = ++loadId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int count = com.github.barteksc.pdfviewer.PDFView.countPages(Files.readAllBytes(file.toPath()));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (id == loadId && onPageChangeListener != null) {
                                    onPageChangeListener.onPageChanged(Math.max(1, Math.min(defaultPage, count)), count);
                                }
                            }
                        });
                    } catch (IOException e) {
                        Log.e("PDFView", "Cannot load " + file, e);
                    }
                }
            }).start();
        }
    }
}
