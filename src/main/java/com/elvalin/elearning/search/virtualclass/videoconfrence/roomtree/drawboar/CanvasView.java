/*
 * Keeps a whiteboard as two parallel lists, Path and Paint, where index i of each is one stroke
 * and historyPointer says how many of them are painted. Touch input creates a stroke in addStroke
 * at ACTION_DOWN, reshapes it in moveStroke, and at ACTION_UP currentDraw packs it for the
 * listener. Remote strokes arrive as text points, which parsePoint scales and shape turns into
 * geometry before the same addStroke. Mode, drawer, colours, width and style are read only when a
 * Paint or shape is built, so changing them leaves existing strokes as they are.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ListenerMyDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The whiteboard. Every stroke is one Path with its own Paint (colour, width, style); the first
 * entry is an empty base stroke, so historyPointer (the number of strokes shown) is 1 on a blank
 * board. Undo/redo move historyPointer; a new stroke drops the undone ones. Strokes drawn by touch
 * are reported to the ListenerMyDraw as an ObjOnDraw when the finger lifts; strokes from other
 * users come in through drawPen/drawLine/... with the sender's points scaled by rateW/rateH.
 */
public class CanvasView extends View {

    /**
     * ERASER builds an ordinary stroke in baseColor, so it hides what lies under it only because
     * drawBoard fills the board with that same colour.
     */
    public enum Mode {
        DRAW,
        ERASER
    }

    /**
     * Only PEN grows its path point by point; every other drawer is rebuilt from the start point
     * to the current point on each move.
     */
    public enum Drawer {
        PEN,
        LINE,
        RECTANGLE,
        ELLIPSE,
        CIRCLE,
        ARROW
    }

    /**
     * Both lists stay index-aligned because addStroke, setup and clear change them together; the
     * setters below replace them without that check.
     */
    private List<Path> pathLists = new ArrayList<>();
    private List<Paint> paintLists = new ArrayList<>();
    private int historyPointer = 0;

    /**
     * Used both as the background fill in drawBoard and as the eraser colour in createPaint.
     */
    private int baseColor = Color.WHITE;
    private Mode mode = Mode.DRAW;
    private Drawer drawer = Drawer.PEN;
    private int paintStrokeColor = Color.BLACK;
    private int paintFillColor = Color.BLACK;
    /**
     * Also sets the arrow-head length in shape, so thicker lines get larger heads.
     */
    private float paintStrokeWidth = 3F;
    private Paint.Style paintStyle = Paint.Style.STROKE;

    /**
     * Zero means "not set", and getWidthDraw/getHeightDraw then fall back to the view's laid-out
     * size.
     */
    private int widthDraw;
    private int heightDraw;
    private boolean enableDraw = true;
    private ListenerMyDraw listenerMyDraw;

    // the stroke being drawn by touch
    private boolean isDown = false;
    /**
     * startX/startY stay fixed from ACTION_DOWN while lastX/lastY follow the finger; they become
     * firstPoint and lastPoint in currentDraw.
     */
    private float startX, startY, lastX, lastY;
    /**
     * Replaced with a new list at each ACTION_DOWN instead of cleared, so a list already handed to
     * the listener in an ObjOnDraw is not changed by the next stroke.
     */
    private ArrayList<String> currentPoints = new ArrayList<>();

    public CanvasView(Context context) {
        super(context);
        setup();
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The empty base stroke keeps historyPointer at least 1, and undo stops there, so the list is
     * never empty.
     */
    private void setup() {
        pathLists.add(new Path());
        paintLists.add(createPaint());
        historyPointer = 1;
    }

    /**
     * Takes a snapshot of the current settings; eraser wins over style, STROKE uses the stroke
     * colour, and FILL or FILL_AND_STROKE use the fill colour.
     */
    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paintStrokeWidth);
        if (mode == Mode.ERASER) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(baseColor);
        } else if (paintStyle == Paint.Style.STROKE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(paintStrokeColor);
        } else {
            paint.setStyle(paintStyle);
            paint.setColor(paintFillColor);
        }
        return paint;
    }

    /**
     * Drops strokes past the pointer first. Example: 5 strokes, pointer 3 after two undos; indices
     * 4 and 3 are removed, the new stroke makes size 4 and pointer 4, and the undone strokes
     * cannot be redone.
     */
    private synchronized void addStroke(Path path, Paint paint) {
        while (pathLists.size() > historyPointer) {
            pathLists.remove(pathLists.size() - 1);
            paintLists.remove(paintLists.size() - 1);
        }
        pathLists.add(path);
        paintLists.add(paint);
        historyPointer++;
    }

    /**
     * Redraws the whole visible history every frame, so drawing cost grows with the number of
     * strokes.
     */
    private synchronized void drawBoard(Canvas canvas) {
        canvas.drawColor(baseColor);
        // Drawing stops at the smallest of the pointer and both list sizes, so lists of unequal
        // length or a pointer set too high still draw without an index error.
        int count = Math.min(historyPointer, Math.min(pathLists.size(), paintLists.size()));
        for (int i = 0; i < count; i++) {
            canvas.drawPath(pathLists.get(i), paintLists.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so Android stops sending its later events
        // to this view.
        if (!enableDraw) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                startX = x;
                startY = y;
                lastX = x;
                lastY = y;
                currentPoints = new ArrayList<>();
                currentPoints.add(point(x, y));
                Path path = new Path();
                // Shape strokes start as an empty path; their geometry appears on the first move
                // or on lift.
                if (drawer == Drawer.PEN) {
                    path.moveTo(x, y);
                    // a tap alone leaves a dot
                    path.lineTo(x + 0.1F, y + 0.1F);
                }
                // Adding at touch-down shows the stroke at once and already discards any undone
                // strokes.
                addStroke(path, createPaint());
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignores moves of a gesture whose ACTION_DOWN this view did not record.
                if (!isDown) {
                    return false;
                }
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (!isDown) {
                    return false;
                }
                // The lift point is added to the stroke too, so it is part of the reported path.
                moveStroke(x, y);
                isDown = false;
                if (listenerMyDraw != null) {
                    listenerMyDraw.onMyDraw(currentDraw());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private synchronized void moveStroke(float x, float y) {
        // Guards against a pointer moved outside the list by setHistoryPointer or by replaced
        // lists.
        if (historyPointer < 1 || historyPointer > pathLists.size()) {
            return;
        }
        // The last visible stroke is the one addStroke created at ACTION_DOWN.
        Path path = pathLists.get(historyPointer - 1);
        lastX = x;
        lastY = y;
        if (drawer == Drawer.PEN) {
            path.lineTo(x, y);
            currentPoints.add(point(x, y));
        } else {
            // Reset and rebuild so the shape follows the finger and only the start-to-current
            // geometry remains.
            path.reset();
            shape(path, drawer, startX, startY, x, y);
        }
    }

    private ObjOnDraw currentDraw() {
        ObjOnDraw objOnDraw = new ObjOnDraw();
        objOnDraw.setDrawTool(toolName());
        // Masking drops alpha, e.g. Color.RED 0xFFFF0000 becomes "#FF0000"; the fill colour is not
        // sent.
        objOnDraw.setLineColor(String.format(Locale.US, "#%06X", 0xFFFFFF & paintStrokeColor));
        objOnDraw.setLineWidth(String.valueOf(paintStrokeWidth));
        // Receivers compare this size with their own canvas to derive the rateW/rateH they pass to
        // drawPen and the shape methods.
        objOnDraw.setSize(getWidthDraw() + "," + getHeightDraw());
        objOnDraw.setFirstPoint(point(startX, startY));
        objOnDraw.setLastPoint(point(lastX, lastY));
        // Shapes carry only firstPoint and lastPoint; their path stays the empty default list.
        if (drawer == Drawer.PEN) {
            objOnDraw.setPath(currentPoints);
        }
        return objOnDraw;
    }

    private String toolName() {
        if (mode == Mode.ERASER) {
            return "eraser";
        }
        // The fill variant exists only for rectangle and ellipse; a filled circle is still
        // reported as "circle".
        boolean fill = paintStyle != Paint.Style.STROKE;
        switch (drawer) {
            case LINE:
                return "line";
            case RECTANGLE:
                return fill ? "rectangle_fill" : "rectangle";
            case ELLIPSE:
                return fill ? "ellipse_fill" : "ellipse";
            case CIRCLE:
                return "circle";
            case ARROW:
                return "arrow";
            default:
                return "pen";
        }
    }

    /**
     * Uses Float.toString, so whole numbers carry ".0", e.g. "12.0,40.5".
     */
    private static String point(float x, float y) {
        return x + "," + y;
    }

    /**
     * Accepts "x,y" and "{x, y}"; null when the text holds no two numbers.
     */
    private static float[] parsePoint(String point, float rateW, float rateH) {
        if (point == null) {
            return null;
        }
        // Example: "{12.5, 40}" splits into "12.5" and " 40"; with rateW 2 and rateH 0.5 the
        // result is {25, 20}. Parts past the second are ignored.
        String[] parts = point.replace("{", "").replace("}", "").split(",");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new float[]{Float.parseFloat(parts[0].trim()) * rateW, Float.parseFloat(parts[1].trim()) * rateH};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void shape(Path path, Drawer kind, float x1, float y1, float x2, float y2) {
        // The normalised rectangle lets a rectangle or ellipse be dragged in any direction; line,
        // circle and arrow use the raw points instead.
        RectF rect = new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        switch (kind) {
            case LINE:
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                break;
            case RECTANGLE:
                path.addRect(rect, Path.Direction.CW);
                break;
            case ELLIPSE:
                path.addOval(rect, Path.Direction.CW);
                break;
            case CIRCLE:
                // The circle is centred on the first point with the drag distance as radius, e.g.
                // (0,0) to (3,4) gives radius 5.
                float radius = (float) Math.hypot(x2 - x1, y2 - y1);
                path.addCircle(x1, y1, radius, Path.Direction.CW);
                break;
            case ARROW:
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                // The head is two strokes of length head drawn back from the tip at 30 degrees
                // either side of the shaft; width 3 gives head 26.
                double angle = Math.atan2(y2 - y1, x2 - x1);
                float head = 20F + paintStrokeWidth * 2;
                path.moveTo(x2, y2);
                path.lineTo((float) (x2 - head * Math.cos(angle - Math.PI / 6)), (float) (y2 - head * Math.sin(angle - Math.PI / 6)));
                path.moveTo(x2, y2);
                path.lineTo((float) (x2 - head * Math.cos(angle + Math.PI / 6)), (float) (y2 - head * Math.sin(angle + Math.PI / 6)));
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- strokes from other users

    public void drawPen(ArrayList<String> points, float rateW, float rateH) {
        // Unparseable points are skipped; if none parse, an empty stroke is still added and takes
        // one undo step.
        if (points == null || points.isEmpty()) {
            return;
        }
        Path path = new Path();
        boolean first = true;
        for (String p : points) {
            float[] xy = parsePoint(p, rateW, rateH);
            if (xy == null) {
                continue;
            }
            if (first) {
                path.moveTo(xy[0], xy[1]);
                path.lineTo(xy[0] + 0.1F, xy[1] + 0.1F);
                first = false;
            } else {
                path.lineTo(xy[0], xy[1]);
            }
        }
        // Uses this view's current colour, width and mode, not the sender's, so callers set those
        // first; postInvalidate lets this run off the UI thread.
        addStroke(path, createPaint());
        postInvalidate();
    }

    private void drawShape(Drawer kind, String firstPoint, String lastPoint, float rateW, float rateH) {
        float[] a = parsePoint(firstPoint, rateW, rateH);
        float[] b = parsePoint(lastPoint, rateW, rateH);
        // If either point is unreadable, nothing is added to the history.
        if (a == null || b == null) {
            return;
        }
        Path path = new Path();
        shape(path, kind, a[0], a[1], b[0], b[1]);
        addStroke(path, createPaint());
        postInvalidate();
    }

    public void drawLine(String firstPoint, String lastPoint, float rateW, float rateH) {
        drawShape(Drawer.LINE, firstPoint, lastPoint, rateW, rateH);
    }

    public void drawRectangle(String firstPoint, String lastPoint, float rateW, float rateH) {
        drawShape(Drawer.RECTANGLE, firstPoint, lastPoint, rateW, rateH);
    }

    public void drawEllipse(String firstPoint, String lastPoint, float rateW, float rateH) {
        drawShape(Drawer.ELLIPSE, firstPoint, lastPoint, rateW, rateH);
    }

    public void drawCircle(String firstPoint, String lastPoint, float rateW, float rateH) {
        drawShape(Drawer.CIRCLE, firstPoint, lastPoint, rateW, rateH);
    }

    public void drawArrow(String firstPoint, String lastPoint, float rateW, float rateH) {
        drawShape(Drawer.ARROW, firstPoint, lastPoint, rateW, rateH);
    }

    // ---------------------------------------------------------------- history

    public synchronized boolean undo() {
        // Stopping at 1 keeps the base stroke from being undone.
        if (historyPointer > 1) {
            historyPointer--;
            postInvalidate();
            return true;
        }
        return false;
    }

    public synchronized boolean redo() {
        // Redo works only until the next addStroke trims the undone strokes.
        if (historyPointer < pathLists.size()) {
            historyPointer++;
            postInvalidate();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the single base stroke, so a clear cannot be undone.
     */
    public synchronized void clear() {
        pathLists.clear();
        paintLists.clear();
        setup();
        postInvalidate();
    }

    public int getHistoryPointer() {
        return historyPointer;
    }

    /**
     * The value is not checked here; drawBoard and moveStroke clamp it at use.
     */
    public void setHistoryPointer(int historyPointer) {
        this.historyPointer = historyPointer;
        postInvalidate();
    }

    /**
     * Returns the live list, so changes by the caller alter the board directly.
     */
    public List<Path> getPathLists() {
        return pathLists;
    }

    public synchronized void setPathLists(List<Path> pathLists) {
        this.pathLists = pathLists;
        postInvalidate();
    }

    public List<Paint> getPaintLists() {
        return paintLists;
    }

    public synchronized void setPaintLists(List<Paint> paintLists) {
        this.paintLists = paintLists;
        postInvalidate();
    }

    // ---------------------------------------------------------------- picture

    public Bitmap getBitmap() {
        // Falls back to the draw size before layout; Math.max keeps both sizes at least 1 because
        // createBitmap rejects zero.
        int w = getWidth() > 0 ? getWidth() : getWidthDraw();
        int h = getHeight() > 0 ? getHeight() : getHeightDraw();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        drawBoard(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Quality follows Bitmap.compress, which ignores it for lossless formats such as PNG.
     */
    public byte[] getBitmapAsByteArray(Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getBitmap().compress(format, quality, out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- settings

    public void setListenerMyDraw(ListenerMyDraw listenerMyDraw) {
        this.listenerMyDraw = listenerMyDraw;
    }

    /**
     * Turns off touch input only; the remote draw methods still add strokes.
     */
    public void setEnableDrwa(boolean enable) {
        this.enableDraw = enable;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Like the other setters here, affects only strokes started afterwards.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    public int getPaintStrokeColor() {
        return paintStrokeColor;
    }

    /**
     * The fill colour follows the stroke colour unless setPaintFillColor is called after.
     */
    public void setPaintStrokeColor(int color) {
        this.paintStrokeColor = color;
        this.paintFillColor = color;
    }

    public void setPaintFillColor(int color) {
        this.paintFillColor = color;
    }

    public float getPaintStrokeWidth() {
        return paintStrokeWidth;
    }

    public void setPaintStrokeWidth(float width) {
        this.paintStrokeWidth = width;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style style) {
        this.paintStyle = style;
    }

    /**
     * A zero or unset value falls back to getWidth(), which is itself 0 before layout.
     */
    public int getWidthDraw() {
        return widthDraw > 0 ? widthDraw : getWidth();
    }

    public void setWidthDraw(int widthDraw) {
        this.widthDraw = widthDraw;
    }

    public int getHeightDraw() {
        return heightDraw > 0 ? heightDraw : getHeight();
    }

    public void setHeightDraw(int heightDraw) {
        this.heightDraw = heightDraw;
    }
}
