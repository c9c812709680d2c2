/*
 * Runs a shared whiteboard screen: a CanvasView sized to the sender's board, a horizontal option
 * bar, a popup menu, a panel of requests to speak, and a PDF slideshow overlay. Strokes the user
 * draws come back from the canvas to onMyDraw and go out through the static sendInforDraw. Remote
 * strokes, undo, redo and clear arrive at onReciveDraw, registered as the static reciveInforDraw
 * of VirtualClassActivity or MainActivity, and are redrawn on the UI thread, scaled to this
 * canvas. In a "TREE" room only the master or the current speaker may draw, and speaker changes in
 * onActionSpeakToBoard swap the option icons. Four local broadcast receivers, registered at the
 * end of onCreate and removed in onDestroy, drive the slideshow and the download button.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DownloadFile;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.ModeRawAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.WantSpeakInBoardAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.AlertListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils.AlertPopup;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomrtc.MainActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters.OptionDrawAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ClickItemSpeakInBoard;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ClickOptionDrawListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ListenerMyDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ReciveInforDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SendInforDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjModeDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOptionDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.ParserJson.JsonParser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Animations;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SaveToFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zhou.colorpalette.ColorSelectDialog;
import zhou.tools.fileselector.utils.FileUtils;

/**
 * One instance is the listener for the canvas, the option bar adapter, the speak-request adapter,
 * the alert popup, the number picker, the PDF viewer and incoming board events, so all of these
 * call back into the same fields.
 */
public class CTBoardActivity extends Activity implements OnLoadCompleteListener, OnPageChangeListener, View.OnClickListener,
        ClickItemSpeakInBoard, AlertListener, ClickOptionDrawListener, ReciveInforDraw, ListenerMyDraw, NumberPicker.OnValueChangeListener {
    /**
     * The drawing surface; every local and remote stroke, undo, redo, clear and save goes through
     * it.
     */
    private CanvasView canvas = null;
    private ImageView btnUndo;
    private ImageView btnRedo;
    private ImageView btnBack;
    private ImageView imgSave;
    private ImageView btnClear;
    private ImageView btnEraser;
    private ImageView btnChooseColor;
    private ImageView imgMenu;
    private ImageView btnSpeak;
    private ImageView imgNewWantSpeak;
    /**
     * Colour palette from resources; getUsernameColor picks one entry per name, so the palette
     * must not be empty.
     */
    private int[] mUsernameColors;
    private TextView tvUserDraw;
    /**
     * Static outgoing channel for draw events, speak actions, the board size and the final board
     * state. It is set from outside this class and is shared by every instance. initView calls it
     * with no null check when no BOAR_SIZE extra is passed, so it must be set before this activity
     * starts.
     */
    public static SendInforDraw sendInforDraw;
    /**
     * Rows of the draw-mode dialog, filled from the arrayItemsMode resource; row index i must
     * match case i in showChangeModePaint.
     */
    private List<ObjModeDraw> lstModeDraw = new ArrayList<>();
    /**
     * Index into lstModeDraw of the chosen shape tool, used to re-highlight that row each time the
     * mode dialog opens. It starts at 0, the pen.
     */
    private int curentMode = 0;
    /**
     * Sender's board size as "width,height", or null; initView uses it to size the canvas, so it
     * is read before initView runs.
     */
    private String boarSize;
    private RelativeLayout layout_option;
    private RelativeLayout layoutCanvasView;
    private ListView lvModeDrw;
    private ModeRawAdapter modeRawAdapter;
    /**
     * Backing list of the option bar. An item's position is its id and the position
     * onItemOptionClick receives: 0 undo, 1 redo, 2 and 3 eraser toggle, 4 save, 5 clear, 6
     * colour, 7 stroke width, 8 draw mode. Only the icons at 0 and 1 change while drawing; the
     * whole list is rebuilt when the right to draw changes.
     */
    List<ObjOptionDraw> lstOption = new ArrayList<>();
    private OptionDrawAdapter adapterOption;
    private RecyclerView rc_option;
    /**
     * True while this client holds the right to draw in a "TREE" room; set from the SPEAKING extra
     * and changed by the speak button and by onActionSpeakToBoard.
     */
    private boolean isMeSpaeking = false;
    /**
     * True when the IS_MASTER extra is "1"; the master can always draw and picks who else may.
     */
    private boolean isMaster = false;
    private WantSpeakInBoardAdapter speakInBoardAdapter;
    private LinearLayout layoutWantSpeak;
    private ListView lvWantSpeak;
    /**
     * Tree id of the client now allowed to draw; an empty string means none. For the master, a
     * non-empty value is what makes the speak button visible.
     */
    private String idClientSpeaker = "";
    /**
     * Room kind from the TYPE_ROOM extra. The code compares it with "ROOM" and "TREE"; any value
     * that is not "ROOM" takes the TREE-style setup in onCreate.
     */
    private String type_room;
    /**
     * Pending requests to speak, shown in lvWantSpeak; filled by onActionSpeakToBoard type 1 and
     * cleared whenever the master answers.
     */
    private List<ObjInforClient> objWantSpeaks = new ArrayList<>();
    /**
     * Option icon ids in option-bar order; each rebuild of lstOption copies this array, so its
     * length and order fix the nine option positions.
     */
    private int[] imgOption;
    /**
     * PDF address from the last start-slideshow broadcast; the page-change receiver reloads this
     * same address. It stays "" until a start broadcast arrives.
     */
    private String urlPDF = "";
    private PDFView pdfView;
    /**
     * File address from the last ALLOW_DOWNLOAD broadcast, downloaded when btnDownload is tapped.
     */
    private String urlDownload = "";
    private String fileName = "";
    private File filePDF = null;
    private Button btnDownload;

    /**
     * Reads the intent extras, builds the option bar, sizes the canvas, redraws any history passed
     * in ARRAY_DRAW, sets up speak permissions and registers the slideshow receivers, in that
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_board);

        // full screen, keep the screen on, wake and unlock the device
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The canvas is bound before the rest of the views because the listener registration and
        // the replay below both need it.
        canvas = (CanvasView) findViewById(R.id.canvas);
        // Strokes the user finishes on the canvas come back to onMyDraw, which sends them to the
        // other clients.
        canvas.setListenerMyDraw(this);
        // VirtualClassActivity's static receiver is pointed at this instance whatever the room
        // type; for "ROOM" MainActivity's static receiver is set as well.
        VirtualClassActivity.reciveInforDraw = this;
        boarSize = getIntent().getStringExtra("BOAR_SIZE");
        type_room = getIntent().getStringExtra("TYPE_ROOM");
        // The null check only guards this comparison; a null TYPE_ROOM still reaches
        // this.type_room.equals further down, so the extra must be present.
        if (type_room != null && type_room.equals("ROOM")) {
            MainActivity.reciveInforDraw = this;
        } else {
            VirtualClassActivity.reciveInforDraw = this;
            // Only the exact string "1" means this client is the current speaker; null or any
            // other value means it is not.
            String is_speaking = getIntent().getStringExtra("SPEAKING");
            if (is_speaking != null && is_speaking.equals("1")) {
                isMeSpaeking = true;
            } else {
                isMeSpaeking = false;
            }

            String is_master = getIntent().getStringExtra("IS_MASTER");
            if (is_master != null && is_master.equals("1")) {
                isMaster = true;
            } else {
                isMaster = false;
            }
            // Replaces the "" default with the extra; a master in a TREE room later reads this
            // value's length, so the extra must be present in that case.
            idClientSpeaker = getIntent().getStringExtra("ID_PEAKING");
        }
        //img option
        imgOption = new int[]{R.drawable.undo_dis, R.drawable.redo_dis, R.drawable.ic_pen, R.drawable.clear,
                R.drawable.save, R.drawable.ic_delete, R.drawable.ic_paint, R.drawable.line, R.drawable.pen};
        // A TREE viewer who is neither master nor speaker gets the disabled icons; save keeps its
        // normal icon in both sets because onItemOptionClick still allows saving without drawing
        // rights.
        if (this.type_room.equals("TREE") && (!isMaster && !isMeSpaeking)) {
            imgOption = new int[]{R.drawable.undo_dis, R.drawable.redo_dis, R.drawable.ic_pen_dis,
                    R.drawable.clear_disr, R.drawable.save, R.drawable.ic_delete_dis, R.drawable.ic_paint_dis, R.drawable.line_dis, R.drawable.pen_dis};
        }


        // Each icon becomes one option item whose id equals its index, which is the position
        // number onItemOptionClick switches on.
        for (int i = 0; i < imgOption.length; i++) {
            ObjOptionDraw itemOption = new ObjOptionDraw();
            itemOption.setImrDraw(imgOption[i]);
            itemOption.setId(i);
            lstOption.add(itemOption);
        }
        // The adapter gets this activity as its click listener, so taps on the option bar reach
        // onItemOptionClick.
        adapterOption = new OptionDrawAdapter(lstOption, this, this);
        rc_option = (RecyclerView) findViewById(R.id.rc_option);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rc_option.setLayoutManager(mLayoutManager);
        rc_option.setAdapter(adapterOption);

        // initView must run before the replay below, because onReciveDraw reads the canvas draw
        // size and the user label that initView sets up.
        initView();
        //recive array draw packet
        String packetArrayDraw = getIntent().getStringExtra("ARRAY_DRAW");
        if (packetArrayDraw != null && packetArrayDraw.length() > 0) {
            try {
                JSONArray jsArrayDraw = new JSONArray(packetArrayDraw);
                if (jsArrayDraw.length() > 0) {
                    for (int i = 0; i < jsArrayDraw.length(); i++) {
                        JsonParser parser = new JsonParser();
                        ObjOnDraw objOnDraw = parser.jsonDrawParser(jsArrayDraw.getJSONObject(i));
                        onReciveDraw(1, objOnDraw, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //init list mode draw
        String[] items = getResources().getStringArray(R.array.arrayItemsMode);
        for (int i = 0; i < items.length; i++) {
            ObjModeDraw objModeDraw = new ObjModeDraw();
            objModeDraw.setNameMode(items[i]);
            lstModeDraw.add(objModeDraw);
        }

        modeRawAdapter = new ModeRawAdapter(lstModeDraw, this);
        // Seeds the saved stroke width from the canvas default, so switching mode before ever
        // using the eraser restores a real width.
        currentLeverPen = canvas.getPaintStrokeWidth();
        // In a TREE room the speak button has three roles: the master sees it only while someone
        // holds the right to draw, to take it back; the speaker sees the "off" icon, to give it
        // up; everyone else sees the "on" icon, to ask for it, and cannot draw.
        if (this.type_room.equals("TREE")) {
            if (isMaster) {
                if (idClientSpeaker.length() > 0) {
                    btnSpeak.setImageResource(R.drawable.ic_speak_off);
                    btnSpeak.setVisibility(View.VISIBLE);
                } else {
                    btnSpeak.setVisibility(View.GONE);
                }
                // The master can always draw, whether or not someone else also holds the right.
                canvas.setEnableDrwa(true);
            } else {
                if (isMeSpaeking) {
                    btnSpeak.setImageResource(R.drawable.ic_speak_off);
                    btnSpeak.setVisibility(View.VISIBLE);
                    canvas.setEnableDrwa(true);
                } else {
                    btnSpeak.setImageResource(R.drawable.ic_speak_on);
                    btnSpeak.setVisibility(View.VISIBLE);
                    canvas.setEnableDrwa(false);
                }
            }
            //init adapter listview speak in board
            speakInBoardAdapter = new WantSpeakInBoardAdapter(objWantSpeaks, this, this);
            lvWantSpeak.setAdapter(speakInBoardAdapter);
            speakInBoardAdapter.notifyDataSetChanged();
        } else {
            btnSpeak.setVisibility(View.GONE);
        }
        // The request panel starts hidden in every room type and is opened only from
        // imgNewWantSpeak.
        layoutWantSpeak.setVisibility(View.GONE);
        // These four registrations are matched one for one by the unregister calls in onDestroy.
        registerStartReceivedSlideShow();
        registerChangePageReceivedSlideShow();
        registerStopReceivedSlideShow();
        registerDownloadFile();
    }

    /**
     * Binds the views, routes their clicks to onClick, and fixes the canvas size from the screen
     * size, the option bar height and the optional board size.
     */
    private void initView() {
        lvWantSpeak = (ListView) findViewById(R.id.lvWantSpeak);
        layoutWantSpeak = (LinearLayout) findViewById(R.id.layoutWantSpeak);
        layout_option = (RelativeLayout) findViewById(R.id.layout_option);
        layoutCanvasView = (RelativeLayout) findViewById(R.id.layoutCanvasView);
        tvUserDraw = (TextView) findViewById(R.id.tvUserDraw);
        btnUndo = (ImageView) findViewById(R.id.btnUndo);
        btnRedo = (ImageView) findViewById(R.id.btnRedo);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnSpeak = (ImageView) findViewById(R.id.btnSpeak);
        imgSave = (ImageView) findViewById(R.id.imgSave);
        btnClear = (ImageView) findViewById(R.id.btnClear);
        btnEraser = (ImageView) findViewById(R.id.btnEraser);
        btnChooseColor = (ImageView) findViewById(R.id.btnChooseColor);
        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgNewWantSpeak = (ImageView) findViewById(R.id.imgNewWantSpeak);
        // The hand icon is the closed state of the request panel; onClick swaps it with the cancel
        // icon as the panel opens and closes.
        imgNewWantSpeak.setImageResource(R.drawable.ic_no_hand);

        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        imgNewWantSpeak.setOnClickListener(this);
        btnSpeak.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnEraser.setOnClickListener(this);
        btnChooseColor.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        mUsernameColors = this.getResources().getIntArray(R.array.username_colors);


        //get width, height, mật độ điểm ảnh
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int actualwidth, actualheight;
        // UNSPECIFIED specs let the option bar report its natural height before the first layout
        // pass, so the canvas can be sized now.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // With no board size the canvas fills the screen below the option bar, and that size is
        // sent out so others can scale to it. For a 1080x1920 screen and a 120 px bar the canvas
        // is 1080x1800.
        if (boarSize == null) {
            actualwidth = dm.widthPixels;
            actualheight = dm.heightPixels;

            layout_option.measure(widthSpec, heightSpec);
            int heightOption = layout_option.getMeasuredHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualwidth, actualheight - heightOption);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            canvas.setLayoutParams(params);
            canvas.setWidthDraw(actualwidth);
            canvas.setHeightDraw(actualheight - heightOption);
            sendInforDraw.onSendCTDrawReady(actualwidth, actualheight - heightOption);
        } else {
            // An empty board size string leaves the canvas layout as inflated and sets no draw
            // size. A string that is not two numbers joined by a comma throws
            // NumberFormatException here, which is not caught.
            if (boarSize.length() > 0) {
                float width = Float.parseFloat(boarSize.split(",")[0]);
                float height = Float.parseFloat(boarSize.split(",")[1]);
                // The canvas keeps the sender's height-to-width ratio and is centred, so unused
                // screen space appears as bars around it.
                float ratio = height / width;

                layout_option.measure(widthSpec, heightSpec);
                int heightOption = layout_option.getMeasuredHeight();

                // A board relatively wider than the free area uses the full width. Board 1600,900
                // gives ratio 0.5625; on a 1080x1920 screen with a 120 px bar the free ratio is
                // 1800/1080, about 1.667, so the canvas is 1080 by Math.round(607.5) = 608.
                if (ratio <= ((float) (dm.heightPixels - heightOption) / (float) dm.widthPixels)) {
                    actualheight = Math.round(dm.widthPixels * ratio);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, actualheight);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvas.setLayoutParams(params);
                    canvas.setWidthDraw(dm.widthPixels);
                    canvas.setHeightDraw(actualheight);
                } else {
                    // Otherwise the full free height is used and the width follows from it; this
                    // variable holds the height first, then the width. Board 1000,2000 gives ratio
                    // 2.0, so on the same screen the canvas is 900x1800.
                    actualwidth = dm.heightPixels - layout_option.getMeasuredHeight();
                    actualwidth = Math.round(actualwidth / ratio);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualwidth, dm.heightPixels - layout_option.getMeasuredHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvas.setLayoutParams(params);
                    canvas.setWidthDraw(actualwidth);
                    canvas.setHeightDraw(dm.heightPixels - layout_option.getMeasuredHeight());
                }
            }
        }
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(this);

        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    /**
     * Exposes the canvas so other classes can read or change the board directly.
     */
    public CanvasView getCanvas() {
        return canvas;
    }

    /**
     * Called by the canvas when the user finishes a stroke. The label switches to "Me" and the
     * stroke goes out as event type 1; the null check lets drawing work when no channel is set.
     */
    @Override
    public void onMyDraw(ObjOnDraw objOnDraw) {
        tvUserDraw.setTextColor(getUsernameColor("Me"));
        tvUserDraw.setText("Me");
        if (sendInforDraw != null) {
            sendInforDraw.onSendDraw(1, objOnDraw);
        }
        // Only users who may draw see the undo and redo icons change; after a new stroke undo
        // shows enabled and redo disabled.
        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
            lstOption.get(1).setImrDraw(R.drawable.redo_dis);
            lstOption.get(0).setImrDraw(R.drawable.undo);
            adapterOption.notifyDataSetChanged();
        }
    }

    /**
     * Applies one board event on the UI thread, so it can be called from any thread. Type 1 draws
     * a stroke, 2 undoes, 3 redoes, 4 clears; any other type does nothing except update the label.
     */
    @Override
    public void onReciveDraw(final int type, final ObjOnDraw objOnDraw, final ObjInforClient clientInfor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null client, as in the history replay from onCreate, leaves the last author
                // name shown.
                if (clientInfor != null) {
                    tvUserDraw.setTextColor(getUsernameColor(clientInfor.getUserName()));
                    tvUserDraw.setText(clientInfor.getUserName());
                }

                switch (type) {
                    case 1:
                        //width, height hiện tại của canvas view
                        int currentwidth = canvas.getWidthDraw();
                        int currentheight = canvas.getHeightDraw();
                        //getsize từ danh sách vẽ
                        String strSize = objOnDraw.getSize();
                        // The size may come wrapped in braces, so "{800,600}" becomes "800,600"
                        // before it is split.
                        if (strSize.contains("}")) {
                            strSize = strSize.replace("}", "");
                            strSize = strSize.replace("{", "");
                        }
                        // Both stay 0 unless the size holds a comma, so the sender's size must be
                        // "w,h" for the scale factors below to be finite.
                        float sizeW = 0, sizeH = 0;
                        if (strSize.length() > 0) {
                            if (strSize.contains(",")) {
                                sizeW = Float.parseFloat(strSize.split(",")[0]);
                                sizeH = Float.parseFloat(strSize.split(",")[1]);
                            }
                        }

                        // Scale factors from the sender's board to this canvas. Sender 800x600 and
                        // canvas 1200x900 give 1.5 and 1.5; a line width of "4" is then drawn 6 px
                        // wide. The width is scaled by the horizontal factor only.
                        float rateW = (float) currentwidth / sizeW;
                        float rateH = (float) currentheight / sizeH;

                        // The local pen settings are saved so that drawing someone else's stroke
                        // does not change the user's own tool, colour, width, style or mode; they
                        // are put back after the stroke.
                        float leverPencil = canvas.getPaintStrokeWidth();
                        int colorPencil = canvas.getPaintStrokeColor();
                        CanvasView.Drawer drawer = canvas.getDrawer();
                        Paint.Style stylePencil = canvas.getPaintStyle();
                        CanvasView.Mode currentMode = canvas.getMode();

                        //set new pencil
                        canvas.setPaintStrokeWidth(Float.parseFloat(objOnDraw.getLineWidth()) * rateW);
                        // Color.parseColor throws IllegalArgumentException for a colour string it
                        // cannot parse, which nothing here catches.
                        canvas.setPaintStrokeColor(Color.parseColor(objOnDraw.getLineColor()));

                        //type draw
                        if (objOnDraw.getDrawTool().equals("pen")) {
                            canvas.setDrawer(CanvasView.Drawer.PEN);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawPen(objOnDraw.getPath(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("line")) {
                            canvas.setDrawer(CanvasView.Drawer.LINE);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawLine(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("rectangle")) {
                            canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawRectangle(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("rectangle_fill")) {
                            canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                            canvas.setPaintStyle(Paint.Style.FILL);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            // Filled shapes use the line colour as their fill colour as well.
                            canvas.setPaintFillColor(Color.parseColor(objOnDraw.getLineColor()));
                            canvas.drawRectangle(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("ellipse")) {
                            canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawEllipse(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("ellipse_fill")) {
                            canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                            canvas.setPaintStyle(Paint.Style.FILL);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.setPaintFillColor(Color.parseColor(objOnDraw.getLineColor()));
                            canvas.drawEllipse(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("circle")) {
                            canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawCircle(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("arrow")) {
                            canvas.setDrawer(CanvasView.Drawer.ARROW);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.DRAW);
                            canvas.drawArrow(objOnDraw.getFirstPoint(), objOnDraw.getLastPoint(), rateW, rateH);
                        } else if (objOnDraw.getDrawTool().equals("eraser")) {
                            canvas.setDrawer(CanvasView.Drawer.PEN);
                            canvas.setPaintStyle(Paint.Style.STROKE);
                            canvas.setMode(CanvasView.Mode.ERASER);
                            canvas.drawPen(objOnDraw.getPath(), rateW, rateH);
                        }
                        //restor pencil
                        canvas.setPaintStrokeWidth(leverPencil);
                        canvas.setPaintStrokeColor(colorPencil);
                        canvas.setDrawer(drawer);
                        canvas.setPaintStyle(stylePencil);
                        canvas.setMode(currentMode);
                        // Same icon update as for a local stroke: undo enabled, redo disabled.
                        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                            lstOption.get(1).setImrDraw(R.drawable.redo_dis);
                            lstOption.get(0).setImrDraw(R.drawable.undo);
                            adapterOption.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // The icons change only if the canvas reports that an undo took place;
                        // this path does not send anything out.
                        boolean undo = canvas.undo();
                        if (undo) {
                            if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                                lstOption.get(1).setImrDraw(R.drawable.redo);
                                // At a history pointer of 1 or below the undo icon shows disabled.
                                if (canvas.getHistoryPointer() <= 1) {
                                    lstOption.get(0).setImrDraw(R.drawable.undo_dis);
                                }
                                adapterOption.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 3:
                        canvas.redo();
                        // When the pointer reaches the number of stored paths, there is nothing
                        // left to redo and redo shows disabled.
                        if (canvas.getHistoryPointer() == canvas.getPathLists().size()) {
                            if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                                lstOption.get(1).setImrDraw(R.drawable.redo_dis);
                                adapterOption.notifyDataSetChanged();
                            }
                        }
                        // Any pointer above 1 leaves something to undo, so undo shows enabled.
                        if (canvas.getHistoryPointer() > 1) {
                            if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                                lstOption.get(0).setImrDraw(R.drawable.undo);
                                adapterOption.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 4:
                        // A remote clear leaves the undo and redo icons as they are.
                        canvas.clear();
                        break;

                }
            }
        });

    }

    /**
     * Closes without sending the board state and reports RESULT_CANCELED, unlike onConfirmAlert
     * which sends the state first.
     */
    @Override
    public void onCLoseBoard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Back does not close at once; it opens a confirmation popup with this activity as its
     * listener.
     */
    @Override
    public void onBackPressed() {
        new AlertPopup(this, getResources().getString(R.string.message_close_board), this).openPopup();
    }

    @Override
    public void onClick(View v) {
        // Handles the buttons bound in initView; the option bar items reach onItemOptionClick
        // instead.
        switch (v.getId()) {
            case R.id.btnBack:
                new AlertPopup(this, getResources().getString(R.string.message_close_board), this).openPopup();
                break;
            case R.id.imgSave:
                // The formatted string is not kept, so the saved file's name is the Date's own
                // text form plus ".png".
                Date now = new Date();
                DateFormat.format("yyyy-MM-dd_hh:mm:ss.SSS", now);
                boolean isSave = SaveToFile.saveFile(canvas.getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100), now + ".png");
                if (isSave) {
                    File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
                    Toast.makeText(this, "Đã lưu file tại: " + file + "/TriNamFiles", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnUndo:
                // Undo is sent out as type 2 only when the canvas actually undid something; the
                // ObjOnDraw is empty because the type alone carries the event.
                boolean undo = canvas.undo();
                if (undo) {
                    ObjOnDraw objOnDraw = new ObjOnDraw();
                    sendInforDraw.onSendDraw(2, objOnDraw);
                    tvUserDraw.setTextColor(getUsernameColor("Me"));
                    tvUserDraw.setText("Me");
                    if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                        lstOption.get(1).setImrDraw(R.drawable.redo);
                        if (canvas.getHistoryPointer() <= 1) {
                            lstOption.get(0).setImrDraw(R.drawable.undo_dis);
                        }
                        adapterOption.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btnRedo:
                // Redo is sent out as type 3 whether or not there was anything to redo.
                canvas.redo();
                ObjOnDraw objOnDraw = new ObjOnDraw();
                sendInforDraw.onSendDraw(3, objOnDraw);
                tvUserDraw.setTextColor(getUsernameColor("Me"));
                tvUserDraw.setText("Me");
                if (canvas.getHistoryPointer() == canvas.getPathLists().size()) {
                    if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                        lstOption.get(1).setImrDraw(R.drawable.redo_dis);
                        adapterOption.notifyDataSetChanged();
                    }
                }
                if (canvas.getHistoryPointer() > 1) {
                    if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                        lstOption.get(0).setImrDraw(R.drawable.undo);
                        adapterOption.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.btnEraser:
                // Going into eraser mode saves the pen width, drawer and style and switches to a
                // 30 px pen stroke; going back restores what was saved.
                if (canvas.getMode() == CanvasView.Mode.DRAW) {
                    currentLeverPen = canvas.getPaintStrokeWidth();
                    currentDrawerPen = canvas.getDrawer();
                    currentStylePen = canvas.getPaintStyle();
                    canvas.setMode(CanvasView.Mode.ERASER);
                    btnEraser.setImageResource(R.drawable.ic_pen);
                    canvas.setDrawer(CanvasView.Drawer.PEN);
                    canvas.setPaintStyle(Paint.Style.STROKE);
                    canvas.setPaintStrokeWidth(30);
                } else {
                    canvas.setMode(CanvasView.Mode.DRAW);
                    btnEraser.setImageResource(R.drawable.clear);
                    canvas.setPaintStrokeWidth(currentLeverPen);
                    canvas.setDrawer(currentDrawerPen);
                    canvas.setPaintStyle(currentStylePen);
                }
                break;
            case R.id.btnClear:
                // The board is cleared here and on every other client through event type 4.
                canvas.clear();
                ObjOnDraw objOnDraw1 = new ObjOnDraw();
                sendInforDraw.onSendDraw(4, objOnDraw1);
                tvUserDraw.setTextColor(getUsernameColor("Me"));
                tvUserDraw.setText("Me");
                break;
            case R.id.btnSpeak:
                // The speak action carries the stored speaker id, which is "" when nobody holds
                // the right.
                ObjInforClient objIF = new ObjInforClient();
                objIF.setTreeID(idClientSpeaker);
                // The master sends action 1, forgets the speaker and hides the button until a new
                // speaker is chosen.
                if (isMaster) {
                    sendInforDraw.onActonSpeakInBoard(1, objIF);
                    idClientSpeaker = "";
                    btnSpeak.setVisibility(View.GONE);
                } else {
                    // The current speaker sends action 2 and gives up drawing at once: the state
                    // flags are reset, the canvas is locked and the option bar switches to the
                    // disabled icons.
                    if (isMeSpaeking) {
                        sendInforDraw.onActonSpeakInBoard(2, objIF);
                        btnSpeak.setImageResource(R.drawable.ic_speak_on);
                        isMeSpaeking = false;
                        idClientSpeaker = "";
                        canvas.setEnableDrwa(false);
                        imgOption = new int[]{R.drawable.undo_dis, R.drawable.redo_dis, R.drawable.ic_pen_dis,
                                R.drawable.clear_disr, R.drawable.save, R.drawable.ic_delete_dis, R.drawable.ic_paint_dis, R.drawable.line_dis, R.drawable.pen_dis};
                        lstOption.clear();
                        for (int i = 0; i < imgOption.length; i++) {
                            ObjOptionDraw itemOption = new ObjOptionDraw();
                            itemOption.setImrDraw(imgOption[i]);
                            itemOption.setId(i);
                            lstOption.add(itemOption);
                        }
                        adapterOption.notifyDataSetChanged();
                        break;
                    } else {
                        // A viewer sends action 3; nothing changes locally until
                        // onActionSpeakToBoard reports the answer.
                        sendInforDraw.onActonSpeakInBoard(3, objIF);
                    }
                }
                break;
            case R.id.imgNewWantSpeak:
                // The panel opens or closes only while there are pending requests; with none the
                // tap does nothing.
                if (objWantSpeaks.size() > 0) {
                    if (layoutWantSpeak.getVisibility() == View.GONE) {
                        layoutWantSpeak.startAnimation(Animations.inFromLeftAnimation());
                        layoutWantSpeak.setVisibility(View.VISIBLE);

                        imgNewWantSpeak.setImageResource(R.drawable.ic_cancel);
                    } else {
                        layoutWantSpeak.startAnimation(Animations.outToLeftAnimation());
                        layoutWantSpeak.setVisibility(View.GONE);

                        imgNewWantSpeak.setImageResource(R.drawable.ic_no_hand);
                    }
                } else {
                    break;
                }
                break;
            // Opens the popup menu just below the menu icon.
            case R.id.imgMenu:
                ShowPopupMenuDown(this);
                break;
            case R.id.btnDownload:
                // The download uses the address from the last ALLOW_DOWNLOAD broadcast and saves
                // into the "SlideShow" folder under the name taken from that address.
                String fileName = FileUtils.getFileName(urlDownload);
                DownloadFile downloadFile = new DownloadFile(urlDownload, fileName, "SlideShow", this);
                downloadFile.onDownloadFile();
                break;
        }
    }

    /**
     * The picker's value is read when its OK button is pressed, so live changes need no handling
     * here.
     */
    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }

    @Override
    public void onChangeAvatar(boolean isRemove) {

    }

    /**
     * Maps a name to a fixed palette colour with a string hash seeded at 7: each step computes cp
     * + 31 * hash, since (hash << 5) - hash is 31 * hash, wrapping on overflow. For "Me": 77 +
     * 31*7 = 294, then 101 + 31*294 = 9215, and the index is 9215 mod the palette length. The
     * remainder is always smaller than the length, so Math.abs keeps the index in range.
     */
    private int getUsernameColor(String username) {
        int hash = 7;
        for (int i = 0, len = username.length(); i < len; i++) {
            hash = username.codePointAt(i) + (hash << 5) - hash;
        }
        int index = Math.abs(hash % mUsernameColors.length);
        return mUsernameColors[index];
    }


    PopupWindow popup;
    Point p;

    /**
     * Builds the menu popup each time it opens, with three rows: colour, stroke width and draw
     * mode. Each row dismisses the popup after opening its own dialog.
     */
    public void ShowPopupMenuDown(final Activity context) {
        // Inflate the popup rows layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.Layoutpopup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_rows, viewGroup);

        // Creating the PopupWindow
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background drawable, so the popup takes key focus and can be dismissed
        // by touching outside it.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(imgMenu);

        LinearLayout chooseColor = (LinearLayout) layout.findViewById(R.id.paintColor);
        chooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour dialog is created once and reused; its listener changes only the
                // stroke colour, and it opens on the current colour.
                if (colorSelectDialog == null) {
                    colorSelectDialog = new ColorSelectDialog(CTBoardActivity.this);
                    colorSelectDialog.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
                        @Override
                        public void onSelectFinish(int color) {
                            canvas.setPaintStrokeColor(color);
                        }
                    });
                }
                colorSelectDialog.setLastColor(canvas.getPaintStrokeColor());
                colorSelectDialog.show();
                popup.dismiss();
            }
        });
        LinearLayout leverLine = (LinearLayout) layout.findViewById(R.id.leverLine);
        leverLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //thay đổi độ đậm nhạt của nét vẽ
                showChangeLeverLine();
                popup.dismiss();
            }
        });

        LinearLayout modePaint = (LinearLayout) layout.findViewById(R.id.modePaint);
        modePaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeModePaint();
                popup.dismiss();
            }
        });
    }

    /**
     * Opens a dialog 90% of the screen wide and 50% high, for example 972x960 on a 1080x1920
     * screen, for choosing a stroke width from 0 to 100.
     */
    public void showChangeLeverLine() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final int actualwidth = dm.widthPixels * 90 / 100;
        final int actualheight = dm.heightPixels * 50 / 100;

        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Lever line");

        dialog.setContentView(R.layout.layout_dialog_lever_line);

        Button dialogButton1 = (Button) dialog.findViewById(R.id.button1);
        Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setMaxValue(100); // max value 100
        np.setMinValue(0);   // min value 0
        // The picker holds whole numbers, so a width of 12.7 opens as 12.
        np.setValue((int) canvas.getPaintStrokeWidth());
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);


        // if button is clicked, close the custom dialog
        dialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CTBoardActivity.this, String.valueOf(np.getValue()), Toast.LENGTH_LONG).show();
                // OK also updates the saved width, so a later mode change or eraser toggle returns
                // to the new width instead of the old one.
                currentLeverPen = np.getValue();
                canvas.setPaintStrokeWidth(np.getValue());
                dialog.dismiss();
            }
        });

        dialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(actualwidth, actualheight);
        dialog.show();
    }

    /**
     * Opens the draw-mode dialog at the same size as the width dialog, with the current mode
     * highlighted.
     */
    public void showChangeModePaint() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final int actualwidth = dm.widthPixels * 90 / 100;
        final int actualheight = dm.heightPixels * 50 / 100;

        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Mode Draw");

        dialog.setContentView(R.layout.layout_dialog_mode_draw);

        ListView lvModeDrw = (ListView) dialog.findViewById(R.id.lvModeDrw);
        lvModeDrw.setAdapter(modeRawAdapter);
        // Every row is unselected first so that exactly one row, the current mode, shows as
        // selected.
        for (int i = 0; i < lstModeDraw.size(); i++) {
            lstModeDraw.get(i).setIsSelect(false);
        }
        lstModeDraw.get(curentMode).setIsSelect(true);
        modeRawAdapter.notifyDataSetChanged();

        // selecting a mode applies it and closes the dialog
        lvModeDrw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows 0 to 8 are pen, line, rectangle, filled rectangle, ellipse, filled ellipse,
                // circle, filled circle and arrow. Each choice leaves eraser mode, resets the
                // eraser icon, restores the saved stroke width, records the mode and closes the
                // dialog.
                switch (position) {
                    case 0:
                        canvas.setDrawer(CanvasView.Drawer.PEN);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 0;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 1:
                        canvas.setDrawer(CanvasView.Drawer.LINE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 1;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 2:
                        canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 2;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 3:
                        canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 3;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 4:
                        canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 4;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 5:
                        canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 5;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 6:
                        canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 6;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 7:
                        canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 7;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 8:
                        canvas.setDrawer(CanvasView.Drawer.ARROW);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 8;
                        for (int j = 0; j < lstModeDraw.size(); j++) {
                            lstModeDraw.get(j).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                }
                // This runs after any row tap, including a position with no case, and marks
                // position 2 in the option bar adapter.
                adapterOption.setPositionClick(2);
            }
        });

        dialog.getWindow().setLayout(actualwidth, actualheight);
        dialog.show();
    }

    /**
     * Required by OnLoadCompleteListener; the slideshow receivers pass their own load listeners.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int i1) {

    }

    /**
     * Created on first use, from the menu or from the colour option, and reused after that.
     */
    private ColorSelectDialog colorSelectDialog;
    /**
     * Drawer saved on entering eraser mode, restored on leaving it.
     */
    private CanvasView.Drawer currentDrawerPen;
    /**
     * Stroke width to return to after the eraser or a mode change; set in onCreate, on entering
     * eraser mode and by the width dialog.
     */
    private float currentLeverPen;
    /**
     * Paint style saved on entering eraser mode, restored on leaving it.
     */
    private Paint.Style currentStylePen;

    /**
     * Handles a tap on option bar item 'position'. Users who may draw, or anyone in a "ROOM" room,
     * get every option; everyone else can only save, at position 4.
     */
    @Override
    public void onItemOptionClick(int position) {
        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
            switch (position) {
                case 0:
                    // Same as the undo button: type 2 is sent out only if the canvas undid
                    // something.
                    boolean undo = canvas.undo();
                    if (undo) {
                        ObjOnDraw objOnDraw = new ObjOnDraw();
                        sendInforDraw.onSendDraw(2, objOnDraw);
                        tvUserDraw.setTextColor(getUsernameColor("Me"));
                        tvUserDraw.setText("Me");
                        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                            lstOption.get(1).setImrDraw(R.drawable.redo);
                            if (canvas.getHistoryPointer() <= 1) {
                                lstOption.get(0).setImrDraw(R.drawable.undo_dis);
                            }
                            adapterOption.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    // Same as the redo button: type 3 is sent out even when there is nothing to
                    // redo.
                    canvas.redo();
                    ObjOnDraw objOnDraw = new ObjOnDraw();
                    sendInforDraw.onSendDraw(3, objOnDraw);
                    tvUserDraw.setTextColor(getUsernameColor("Me"));
                    tvUserDraw.setText("Me");
                    if (canvas.getHistoryPointer() == canvas.getPathLists().size()) {
                        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                            lstOption.get(1).setImrDraw(R.drawable.redo_dis);
                            adapterOption.notifyDataSetChanged();
                        }
                    }
                    if (canvas.getHistoryPointer() > 1) {
                        if (isMaster || isMeSpaeking || type_room.equals("ROOM")) {
                            lstOption.get(0).setImrDraw(R.drawable.undo);
                            adapterOption.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    // Positions 2 and 3 both toggle the eraser exactly as the eraser button does,
                    // 30 px in eraser mode.
                    if (canvas.getMode() == CanvasView.Mode.DRAW) {
                        currentLeverPen = canvas.getPaintStrokeWidth();
                        currentDrawerPen = canvas.getDrawer();
                        currentStylePen = canvas.getPaintStyle();
                        canvas.setMode(CanvasView.Mode.ERASER);
                        btnEraser.setImageResource(R.drawable.ic_pen);
                        canvas.setDrawer(CanvasView.Drawer.PEN);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setPaintStrokeWidth(30);
                    } else {
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        canvas.setDrawer(currentDrawerPen);
                        canvas.setPaintStyle(currentStylePen);
                    }
                    break;
                case 3:
                    if (canvas.getMode() == CanvasView.Mode.DRAW) {
                        currentLeverPen = canvas.getPaintStrokeWidth();
                        currentDrawerPen = canvas.getDrawer();
                        currentStylePen = canvas.getPaintStyle();
                        canvas.setMode(CanvasView.Mode.ERASER);
                        btnEraser.setImageResource(R.drawable.ic_pen);
                        canvas.setDrawer(CanvasView.Drawer.PEN);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setPaintStrokeWidth(30);
                    } else {
                        canvas.setMode(CanvasView.Mode.DRAW);
                        btnEraser.setImageResource(R.drawable.clear);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        canvas.setDrawer(currentDrawerPen);
                        canvas.setPaintStyle(currentStylePen);
                    }
                    break;
                case 4:
                    // Same save as the save button; the file name is the Date's text form plus
                    // ".png".
                    Date now = new Date();
                    DateFormat.format("yyyy-MM-dd_hh:mm:ss.SSS", now);
                    boolean isSave = SaveToFile.saveFile(canvas.getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100), now + ".png");
                    if (isSave) {
                        File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
                        Toast.makeText(this, "Đã lưu file tại: " + file + "/TriNamFiles", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5:
                    canvas.clear();
                    ObjOnDraw objOnDraw1 = new ObjOnDraw();
                    sendInforDraw.onSendDraw(4, objOnDraw1);
                    tvUserDraw.setTextColor(getUsernameColor("Me"));
                    tvUserDraw.setText("Me");
                    break;
                case 6:
                    // Same lazily created colour dialog as the menu uses, so both share one
                    // instance.
                    if (colorSelectDialog == null) {
                        colorSelectDialog = new ColorSelectDialog(CTBoardActivity.this);
                        colorSelectDialog.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
                            @Override
                            public void onSelectFinish(int color) {
                                canvas.setPaintStrokeColor(color);
                            }
                        });
                    }
                    colorSelectDialog.setLastColor(canvas.getPaintStrokeColor());
                    colorSelectDialog.show();
                    break;
                case 7:
                    showChangeLeverLine();
                    break;
                case 8:
                    showChangeModePaint();
                    break;
            }
        } else {
            if (position == 4) {
                Date now = new Date();
                DateFormat.format("yyyy-MM-dd_hh:mm:ss.SSS", now);
                boolean isSave = SaveToFile.saveFile(canvas.getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100), now + ".png");
                if (isSave) {
                    File file = Environment.getExternalStorageDirectory().getAbsoluteFile();
                    Toast.makeText(this, "Đã lưu file tại: " + file + "/TriNamFiles", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Confirming the close popup reports RESULT_OK and, when a channel is set, hands over the
     * canvas paints, paths and history pointer, so the receiver gets the full board state.
     */
    @Override
    public void onConfirmAlert() {
        setResult(RESULT_OK);
        if (sendInforDraw != null) {
            sendInforDraw.onDrawClose(canvas.getPaintLists(), canvas.getPathLists(), canvas.getHistoryPointer());
        }
        finish();
    }

    /**
     * Called from the request list. Type 0 dismisses without a choice; any other type grants the
     * right to draw to the client at 'position' with action 4, records its id and shows the button
     * that takes the right back.
     */
    @Override
    public void onItemSpeakInBoard(int type, int position) {
        if (type != 0) {
            sendInforDraw.onActonSpeakInBoard(4, objWantSpeaks.get(position));
            idClientSpeaker = objWantSpeaks.get(position).getTreeID();
            btnSpeak.setImageResource(R.drawable.ic_speak_off);
            btnSpeak.setVisibility(View.VISIBLE);
        }

        // Whatever the answer, every pending request is dropped and both the panel and the hand
        // icon are hidden.
        objWantSpeaks.clear();
        speakInBoardAdapter.notifyDataSetChanged();
        layoutWantSpeak.startAnimation(Animations.outToLeftAnimation());
        layoutWantSpeak.setVisibility(View.GONE);
        imgNewWantSpeak.setVisibility(View.GONE);
    }

    /**
     * Applies a speak event on the UI thread. Type 1 is a new request; 3 and 4 give this client
     * the right to draw; 5 takes it away. Any other type is ignored.
     */
    @Override
    public void onActionSpeakToBoard(final int type, final ObjInforClient objInforClient) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1:
                        boolean isContinue = true;
                        if (objWantSpeaks.size() > 0) {
                            // Only the first pending request is compared, so a repeated request
                            // from the client at the head of the list is skipped, while repeats of
                            // any other client are added again.
                            if (objWantSpeaks.get(0).getTreeID().equals(objInforClient.getTreeID())) {
                                isContinue = false;
                            }
                        }

                        if (isContinue) {
                            objWantSpeaks.add(objInforClient);
                        }

                        speakInBoardAdapter.notifyDataSetChanged();
                        // The hand icon reappears only if it was hidden, for example after the
                        // master answered the last batch.
                        if (imgNewWantSpeak.getVisibility() == View.GONE) {
                            imgNewWantSpeak.setImageResource(R.drawable.ic_no_hand);
                            imgNewWantSpeak.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        isMeSpaeking = true;
                        idClientSpeaker = objInforClient.getTreeID();
                        btnSpeak.setImageResource(R.drawable.ic_speak_off);
                        btnSpeak.setVisibility(View.VISIBLE);

                        // active draw item
                        canvas.setEnableDrwa(true);

                        // toast to client is pesenter
                        Toast.makeText(CTBoardActivity.this, "Bạn đã được quyền vẽ lên bảng", Toast.LENGTH_SHORT).show();
                        // With the right to draw the enabled icons return, with undo shown enabled
                        // and redo disabled.
                        imgOption = new int[]{R.drawable.undo, R.drawable.redo_dis, R.drawable.ic_pen,
                                R.drawable.clear, R.drawable.save, R.drawable.ic_delete, R.drawable.ic_paint, R.drawable.line, R.drawable.pen};
                        lstOption.clear();
                        for (int i = 0; i < imgOption.length; i++) {
                            ObjOptionDraw itemOption = new ObjOptionDraw();
                            itemOption.setImrDraw(imgOption[i]);
                            itemOption.setId(i);
                            lstOption.add(itemOption);
                        }
                        adapterOption.notifyDataSetChanged();
                        break;
                    case 4:
                        // Unlike type 3, this grants drawing but hides the speak button and leaves
                        // the option icons unchanged.
                        isMeSpaeking = true;
                        idClientSpeaker = "";
                        btnSpeak.setVisibility(View.GONE);
                        canvas.setEnableDrwa(true);
                        break;
                    case 5:
                        isMeSpaeking = false;
                        idClientSpeaker = "";
                        btnSpeak.setImageResource(R.drawable.ic_speak_on);
                        btnSpeak.setVisibility(View.VISIBLE);
                        canvas.setEnableDrwa(false);
                        // toast to client is pesenter
                        Toast.makeText(CTBoardActivity.this, "Bạn đã mất quyền vẽ lên bảng", Toast.LENGTH_SHORT).show();
                        // Losing the right to draw brings back the same disabled icon set a viewer
                        // starts with.
                        imgOption = new int[]{R.drawable.undo_dis, R.drawable.redo_dis, R.drawable.ic_pen_dis,
                                R.drawable.clear_disr, R.drawable.save, R.drawable.ic_delete_dis, R.drawable.ic_paint_dis, R.drawable.line_dis, R.drawable.pen_dis};
                        lstOption.clear();
                        for (int i = 0; i < imgOption.length; i++) {
                            ObjOptionDraw itemOption = new ObjOptionDraw();
                            itemOption.setImrDraw(imgOption[i]);
                            itemOption.setId(i);
                            lstOption.add(itemOption);
                        }
                        adapterOption.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Unregisters the same four receivers that onCreate registered, so the broadcast manager stops
     * calling this activity once it is gone.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.unregisterReceiver(broadcastStartReceivedSlideShow);
        bm.unregisterReceiver(broadcastChangePagetReceivedSlideShow);
        bm.unregisterReceiver(broadcastStopReceivedSlideShow);
        bm.unregisterReceiver(broadcastDownloadFile);
        super.onDestroy();
    }

    private void registerStartReceivedSlideShow(){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.START_RECEIVED_SLIDESHOW);
        bm.registerReceiver(broadcastStartReceivedSlideShow, filter);
    }
    private void registerChangePageReceivedSlideShow(){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.CHANGE_PAGE_RECEIVED_SLIDESHOW);
        bm.registerReceiver(broadcastChangePagetReceivedSlideShow, filter);
    }
    /**
     * Shows the slideshow: stores the PDF address for later page changes, loads it with only the
     * first page shown and makes the viewer visible.
     */
    private BroadcastReceiver broadcastStartReceivedSlideShow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter this receiver was registered with.
            if (intent.getAction().equals(Constants.START_RECEIVED_SLIDESHOW)){
                //get pdf url here
                urlPDF = intent.getStringExtra("urlPDF");
                pdfView.fromUrl(urlPDF)
                        .enableSwipe(true) // allows to block changing pages using swipe
                        .defaultPage(0)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                Toast.makeText(CTBoardActivity.this, "Load file complete", Toast.LENGTH_SHORT).show();
                            }
                        }) // called after document is loaded and starts to be rendered
                        .onPageChange(new OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int page, int i1) {

                            }
                        }) // called on page change
                        .pages(0) // filter page
                        .swipeHorizontal(false) // set direction scroll file
                        .enableAntialiasing(true)
                        .loadFromUrl();
                pdfView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Changes the slideshow page by reloading the stored address with only the requested page
     * shown.
     */
    private BroadcastReceiver broadcastChangePagetReceivedSlideShow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.CHANGE_PAGE_RECEIVED_SLIDESHOW)){
                String str = intent.getStringExtra("pageNumber");
                try {
                    // A missing or non-numeric "pageNumber" throws here, and the catch below drops
                    // the page change.
                    int pageNumber = Integer.parseInt(str);
                    pdfView.fromUrl(urlPDF)
                            .enableSwipe(true) // allows to block changing pages using swipe
                            .defaultPage(0)
                            .onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int nbPages) {
                                }
                            }) // called after document is loaded and starts to be rendered
                            .onPageChange(new OnPageChangeListener() {
                                @Override
                                public void onPageChanged(int page, int i1) {

                                }
                            }) // called on page change
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {

                                }
                            })
                            .swipeHorizontal(false) // set direction scroll file
                            .enableAntialiasing(true)
                            .pages(pageNumber - 1) // filter page, page numbers arrive 1-based
                            .loadFromUrl();
                    pdfView.setVisibility(View.VISIBLE);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };

    private void registerStopReceivedSlideShow(){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.STOP_RECEIVED_SLIDESHOW);
        bm.registerReceiver(broadcastStopReceivedSlideShow, filter);
    }
    /**
     * Hides the slideshow and the download button; the stored PDF address is kept.
     */
    private BroadcastReceiver broadcastStopReceivedSlideShow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.STOP_RECEIVED_SLIDESHOW)){
                pdfView.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
            }
        }
    };

    private void registerDownloadFile(){
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ALLOW_DOWNLOAD);
        bm.registerReceiver(broadcastDownloadFile, filter);
    }
    /**
     * Stores the download address and shows the download button only when "isDownload" is true; a
     * missing flag counts as false.
     */
    private BroadcastReceiver broadcastDownloadFile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.ALLOW_DOWNLOAD)){
                //get download url here
                urlDownload = intent.getStringExtra("urlDownload");
                boolean allowDownload = intent.getBooleanExtra("isDownload",false);
                if (allowDownload){
                    btnDownload.setVisibility(View.VISIBLE);
                }else {
                    btnDownload.setVisibility(View.GONE);
                }
            }
        }
    };
}
