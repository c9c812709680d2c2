/*
 * Pinch-zooms and one-finger-pans an image through a single Matrix and a scale field that both
 * gesture paths share. The ScaleGestureDetector's listener changes the zoom, and onTouchEvent
 * feeds every event to the detector before handling panning. At 1x the view goes back to
 * FIT_CENTER. While zoomed it shows the matrix, which the scale and pan steps keep adding to.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.ultis;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and pans with one.
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Cumulative zoom, kept between MIN_SCALE and MAX_SCALE. It is 1 when the image is shown
     * fitted.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first scale after a fitted display copies the fitted matrix, so zooming
                // starts from what is on screen and not from identity.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float factor = detector.getScaleFactor();
                // Clamps the new zoom, then turns the clamped value back into a factor. Example:
                // scale 3.5 with factor 1.5 gives 5.25, clamped to 4, so the matrix is scaled by
                // 4/3.5 ≈ 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x, FIT_CENTER recenters the image and drops any pan. The next pinch
                // then re-copies the matrix at the step above.
                if (scale == MIN_SCALE) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first on every event, so isInProgress() below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger, outside a pinch and while zoomed, so a fitted image
                // cannot be dragged away.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated even when no pan happened, so the first move after a pinch does not jump
                // by the distance the finger covered meanwhile.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true claims the whole gesture, so MOVE events keep arriving after DOWN.
        return true;
    }
}
