/*
 * Html.ImageGetter that lets HTML text show images loaded from URLs. getDrawable returns an empty
 * LevelListDrawable at once and starts an Ion download. When the bitmap arrives it is added as
 * level 1 and sized to the screen width, and the text view's text is set again so the new image
 * bounds are laid out. ImageGetterAsync does the same work with an AsyncTask and a plain URL
 * stream.
 */
package com.elvalin.elearning.common.library.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class URLImageParse implements Html.ImageGetter {
    Context mContext;
    /**
     * The text view whose text is set again after each image loads.
     */
    TextView mContentText;

    public URLImageParse(Context context, TextView content) {
        this.mContext = context;
        this.mContentText = content;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A placeholder handed to Html right away; it has no level or bounds until the download
        // completes, so until then it shows nothing.
        final LevelListDrawable listDrawable = new LevelListDrawable();
        Ion.with(mContext)
                .load(source)
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        // At this point you have the bitmap
                        Resources resources = mContext.getResources();
                        DisplayMetrics metrics = resources.getDisplayMetrics();
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        // A failed load gives a null bitmap, and e is not read, so the placeholder
                        // stays empty.
                        if (bitmap != null) {

                            // The width is the screen width minus 16 pixels, and the height keeps
                            // the aspect ratio with integer division: a 500x250 bitmap on a
                            // 1080-pixel screen gives 1064x532.
                            int w = width - 16;
                            int h = bitmap.getHeight() * w / bitmap.getWidth();
                            BitmapDrawable bd = new BitmapDrawable(null, bitmap);
                            listDrawable.addLevel(1, 1, bd);
                            listDrawable.setBounds(0, 0, w, h);
                            listDrawable.setLevel(1);
                            // Setting the same text again makes the view measure its spans anew
                            // with the updated drawable bounds.
                            CharSequence t = mContentText.getText();
                            mContentText.setText(t);
                        }
                    }
                });
        return listDrawable;
    }

    /**
     * Loads an image from a URL in the background and shows it in the text view
     */
    public static class ImageGetterAsync extends AsyncTask<Object, Void, Bitmap> {
        Context context;
        TextView textView;
        LevelListDrawable listDrawable;

        public ImageGetterAsync(Context context, TextView view, LevelListDrawable listDrawable) {
            this.context = context;
            this.textView = view;
            this.listDrawable = listDrawable;
        }

        @Override
        protected Bitmap doInBackground(Object... strings) {
            // The first parameter is the image URL; any failure while opening or decoding it is
            // caught and yields null.
            String source = (String) strings[0];
            Bitmap bitmap = null;
            URL url;
            try {
                url = new URL(source);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Applies the same sizing and refresh as getDrawable to the drawable given in the
            // constructor.
            if (bitmap != null) {

                int w = width - 16;
                int h = bitmap.getHeight() * w / bitmap.getWidth();
                BitmapDrawable bd = new BitmapDrawable(null, bitmap);
                listDrawable.addLevel(1, 1, bd);
                listDrawable.setBounds(0, 0, w, h);
                listDrawable.setLevel(1);
                CharSequence t = textView.getText();
                textView.setText(t);
            }
        }
    }
}
