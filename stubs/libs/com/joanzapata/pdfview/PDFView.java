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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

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
                        final int count = countPages(file);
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

    /** Number of "/Type /Page" objects (not "/Type /Pages"); a file that is not a PDF or has none fails. */
    private static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("Not a PDF file");
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        if (count == 0) {
            throw new IOException("No pages found");
        }
        return count;
    }
}
