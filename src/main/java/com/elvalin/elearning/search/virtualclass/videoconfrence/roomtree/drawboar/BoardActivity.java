/*
 * Runs a full-screen shared whiteboard: a CanvasView, sized to the screen minus the toolbar, takes
 * drawing input, while a horizontal option bar, a popup menu and dialogs drive undo/redo, eraser,
 * colour, stroke width and shape mode. When the intent carries a stream id, a SocKetStream is
 * opened. Once it reports ready, a background thread pushes the canvas bitmap every 500 ms, and a
 * broadcast receiver sends one bitmap whenever a new-client intent arrives. The board's paths,
 * paints and history pointer are kept in static fields of MainActivity (type "ROOM") or
 * VirtualClassActivity (type "TREE"). onCreate reads them back and onBackPressed writes them, so a
 * board survives being closed and reopened.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.drawboar;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.adapter.ModeRawAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomrtc.MainActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters.OptionDrawAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ClickOptionDrawListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ListenerMyDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.SendInforDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjModeDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOptionDraw;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SaveToFile;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.SocKetStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zhou.colorpalette.ColorSelectDialog;

public class BoardActivity extends Activity implements ClickOptionDrawListener, SocKetStream.SocketStreamListener, View.OnClickListener, NumberPicker.OnValueChangeListener, ListenerMyDraw {
    private Activity mActivity;
    private CanvasView canvas = null;
    private ImageView btnUndo, btnRedo, btnBack, imgSave, btnChooseColor, btnClear, imgMenu;
    /**
     * Palette loaded in initView from R.array.username_colors.
     */
    private int[] mUsernameColors;
    private TextView tvUserDraw;
    private ColorSelectDialog colorSelectDialog;
    private ListView lvModeDrw;
    /**
     * One entry per name in R.array.arrayItemsMode; the position of an entry in this list is the
     * position handled by the mode dialog's switch, so the array order decides which shape each
     * row selects.
     */
    private List<ObjModeDraw> lstModeDraw = new ArrayList<>();
    private int[] imgOption;
    /**
     * Toolbar options built in step with imgOption, so each option's id equals its index; undo (0)
     * and redo (1) swap their icon between the enabled and "_dis" drawables to show whether the
     * action is available.
     */
    List<ObjOptionDraw> lstOption;
    private String TAG = "BoardActivity";
    private RecyclerView rc_option;
    private OptionDrawAdapter adapterOption;
    private RelativeLayout layout_option;
    private ModeRawAdapter modeRawAdapter;
    /**
     * Index into lstModeDraw of the selected draw mode; 0 (pen) until the mode dialog picks
     * another, and used to re-mark the selected row each time that dialog opens.
     */
    private int curentMode = 0;
    /**
     * Stroke width the user chose for drawing, kept apart from the canvas so it can be reapplied
     * after the eraser's fixed width of 30 or when a new shape mode is picked.
     */
    private float currentLeverPen;
    /**
     * Drawer and style saved when switching into eraser mode and restored when switching back to
     * drawing.
     */
    private CanvasView.Drawer currentDrawerPen;
    private Paint.Style currentStylePen;


    private String mRoomType, mRoomStream, mSocketStreamAdd;
    private SocKetStream socKetStream;
    /**
     * Keeps the screenshot thread in onStreamReady looping; set true there and false in
     * onBackPressed and onDestroy.
     */
    private boolean shares;
    Handler handler;
    PopupWindow popup;
    Point p;

    /**
     * Receives the drawing area size from initView, which calls it without a null check, so it has
     * to be assigned before this activity is created.
     */
    public static SendInforDraw sendInforDraw;

    private AsyncTask<Void, Void, Void> asyncTask;
    /**
     * Registered only after the stream reports ready; null before that and after it is
     * unregistered, which lets both onBackPressed and onDestroy unregister it at most once.
     */
    private BroadcastReceiver receiverNewClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById below, and the canvas listener is
        // attached early so drawing events can update the undo/redo icons.
        setContentView(R.layout.layout_board);
        mActivity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        canvas = findViewById(R.id.canvas);
        canvas.setListenerMyDraw(this);
        //init option draw
        imgOption = new int[]{
                R.drawable.undo_dis,
                R.drawable.redo_dis,
                R.drawable.ic_pen,
                R.drawable.clear,
                R.drawable.save,
                R.drawable.ic_delete,
                R.drawable.ic_paint,
                R.drawable.line,
                R.drawable.pen,
        };
        // Builds one option per icon, with id = index: 0 undo, 1 redo, 2 pen, 3 clear, 4 save, 5
        // delete, 6 paint, 7 line, 8 pen. onItemOptionClick switches on the same positions.
        lstOption = new ArrayList<>();
        for (int i = 0; i < imgOption.length; i++) {
            ObjOptionDraw obj = new ObjOptionDraw();
            obj.setImrDraw(imgOption[i]);
            obj.setId(i);
            lstOption.add(obj);

        }
        adapterOption = new OptionDrawAdapter(lstOption, this, this);
        rc_option = findViewById(R.id.rc_option);
        LinearLayoutManager ln = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rc_option.setLayoutManager(ln);
        rc_option.setAdapter(adapterOption);
        // initView runs before the extras are read because it sizes the canvas and reports that
        // size to sendInforDraw.
        initView();
        // getExtras() must not be null here; a missing "KEY_MYID" only skips the socket, while a
        // missing "TYPE_ROOM" only skips restoring a saved board.
        mRoomStream = getIntent().getExtras().getString("KEY_MYID");
        mRoomType = getIntent().getExtras().getString("TYPE_ROOM");
        // The stream address is the host string followed directly by the port string, so the two
        // resources must form a valid address together.
        mSocketStreamAdd = getResources().getString(R.string.host) + getResources().getString(R.string.port_stream);
        if (mRoomStream != null) {
            // The socket reports back through onStreamReady or onStreamError on this activity.
            socKetStream = new SocKetStream(mRoomStream, mSocketStreamAdd, this, mActivity);
        }


        handler = new Handler();
        String[] txt = getResources().getStringArray(R.array.arrayItemsMode);
        for (int i = 0; i < txt.length; i++) {
            ObjModeDraw obj = new ObjModeDraw();
            obj.setNameMode(txt[i]);
            lstModeDraw.add(obj);
        }
        modeRawAdapter = new ModeRawAdapter(lstModeDraw, this);

        // Restores the board saved by onBackPressed for the same room type; the history pointer is
        // set before the lists, and nothing is restored while the saved paint list is empty.
        if (mRoomType != null && mRoomType.equals("ROOM")) {
            List<Paint> myPaints = MainActivity.getMyPaintListsBoard();
            List<Path> myPaths = MainActivity.getMyPathListsBoard();
            int myHistoryPointer = MainActivity.getMyHistoryPointerBoard();
            if (myPaints.size() > 0) {
                canvas.setHistoryPointer(myHistoryPointer);
                canvas.setPathLists(myPaths);
                canvas.setPaintLists(myPaints);
            }
        } else if (mRoomType != null && mRoomType.equals("TREE")) {
            List<Paint> myPaints = VirtualClassActivity.getMyPaintListsTreeBoard();
            List<Path> myPaths = VirtualClassActivity.getMyPathListsTreeBoard();
            int myHistoryPointer = VirtualClassActivity.getMyHistoryPointerTreeBoard();
            if (myPaints.size() > 0) {
                canvas.setHistoryPointer(myHistoryPointer);
                canvas.setPathLists(myPaths);
                canvas.setPaintLists(myPaints);
            }
        }
        // Seeds the remembered pen width from the canvas, so choosing a shape mode before any
        // width change keeps the canvas default.
        currentLeverPen = canvas.getPaintStrokeWidth();
    }

    private void initView() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The first full-screen params are replaced by params2 further down once the toolbar
        // height is known.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvas.setLayoutParams(params);
        layout_option = findViewById(R.id.layout_option);
        tvUserDraw = findViewById(R.id.tvUserDraw);
        btnUndo = findViewById(R.id.btnUndo);
        btnRedo = findViewById(R.id.btnRedo);
        btnBack = findViewById(R.id.btnBack);
        imgSave = findViewById(R.id.imgSave);
        btnClear = findViewById(R.id.btnClear);
        btnChooseColor = findViewById(R.id.btnChooseColor);
        imgMenu = findViewById(R.id.imgMenu);
        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnChooseColor.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        mUsernameColors = getResources().getIntArray(R.array.username_colors);
        // canvas fills the screen below the toolbar
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthLocal = displayMetrics.widthPixels;
        int heightLocal = displayMetrics.heightPixels;
        layout_option.measure(w, h);
        int heightToolBar = layout_option.getMeasuredHeight();
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(widthLocal, heightLocal - heightToolBar);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvas.setLayoutParams(params2);
        canvas.setWidthDraw(widthLocal);
        canvas.setHeightDraw(heightLocal - heightToolBar);
        // The same width and height given to the canvas are passed on, so receivers of the drawing
        // see the real drawing area and not the full screen.
        sendInforDraw.onSendDrawReady(widthLocal, heightLocal - heightToolBar);
    }

    public CanvasView getCanvas() {
        return canvas;
    }


    @Override
    public void onStreamError() {
        Log.d(TAG, "onStreamError");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, getResources().getString(R.string.connect_error), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    @Override
    public void onStreamReady() {
        // The receiver is created and registered on the UI thread, so it is set up after this
        // method returns; that is why onDestroy also checks and unregisters it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                receiverNewClient = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (socKetStream != null) {
                            Bitmap bitmapSend = canvas.getBitmap();
                            socKetStream.onSendScreenShortOnly(bitmapSend);
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter(Constant.INTENT_FINTER_NEW_CLIENT_SCREEN);
                registerReceiver(receiverNewClient, intentFilter);
            }
        });
        // Set before the thread starts so its first loop check passes; a later false from
        // onBackPressed or onDestroy ends the loop after at most one more send.
        shares = true;
        // Pushes a full canvas bitmap about twice a second until shares turns false in
        // onBackPressed or onDestroy. An InterruptedException ends the loop.
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    while (shares) {
                        Bitmap bitmapSend = canvas.getBitmap();
                        socKetStream.onSendScreenShort(bitmapSend);
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }


    @Override
    public void onBackPressed() {
        // Stops the screenshot loop before the socket is disconnected below.
        shares = false;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        if (socKetStream != null) {
            socKetStream.disConnect();
        }
        // Saves the board into the static holder that matches the room type, for onCreate to
        // restore on the next opening; any other type keeps nothing.
        if (mRoomType != null && mRoomType.equals("ROOM")) {
            MainActivity.myPaintListsBoard = canvas.getPaintLists();
            MainActivity.myPathListsBoard = canvas.getPathLists();
            MainActivity.myHistoryPointerBoard = canvas.getHistoryPointer();
        } else if (mRoomType != null && mRoomType.equals("TREE")) {
            VirtualClassActivity.myPaintListsTreeBoard = canvas.getPaintLists();
            VirtualClassActivity.myPathListsTreeBoard = canvas.getPathLists();
            VirtualClassActivity.myHistoryPointerTreeBoard = canvas.getHistoryPointer();
        }
        // Unregistered before finish so the receiver does not outlive the activity; setting it to
        // null keeps onDestroy from unregistering it a second time.
        if (receiverNewClient != null) {
            unregisterReceiver(receiverNewClient);
            receiverNewClient = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A board left without onBackPressed (e.g. on rotation), or whose receiver was registered
        // after it, stops its screenshot loop, socket and receiver here.
        shares = false;
        if (socKetStream != null) {
            socKetStream.disConnect();
        }
        if (receiverNewClient != null) {
            unregisterReceiver(receiverNewClient);
            receiverNewClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnClear:
                canvas.clear();
                break;
            // Same undo handling as toolbar option 0: on success, redo becomes available, and undo
            // is greyed out once the history pointer is at or below 1.
            case R.id.btnUndo:
                if (canvas.undo()) {
                    if (canvas.getHistoryPointer() <= 1) {
                        lstOption.get(0).setImrDraw(R.drawable.undo_dis);
                    }
                    lstOption.get(1).setImrDraw(R.drawable.redo);
                    adapterOption.notifyDataSetChanged();
                }
                break;
            case R.id.btnRedo:
                canvas.redo();
                break;
            case R.id.imgMenu:
                // Opens the popup with the colour, line-width and draw-mode rows.
                ShowPopupMenuDown(this);
                break;
            case R.id.imgSave:
                Date dt = new Date();
                CharSequence s = DateFormat.format("yyyy-MM-dd_hh:mm:ss.SSS", dt);
                // Saves the canvas as a PNG at quality 100 through SaveToFile; the toast naming
                // the SampleFiles folder on external storage shows only when the save reports
                // success.
                boolean isFileSave = SaveToFile.saveFile(canvas.getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100), dt + ".png");
                if (isFileSave) {
                    Toast.makeText(this, "Đã lưu file tại: " + Environment.getExternalStorageDirectory().getAbsoluteFile() + "/SampleFiles", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Picks a stable color from the palette for the given username.
     */
    private int getUsernameColor(String  username) {
        int hash = 7;
        for (int i = 0, len = username.length(); i < len; i++) {
            hash = username.codePointAt(i) + (hash << 5) - hash;
        }
        int index = Math.abs(hash % mUsernameColors.length);
        return mUsernameColors[index];
    }

    /**
     * Inflates the three-row menu and shows it under imgMenu. The background drawable and
     * focusable flag let a tap outside or the back key dismiss it, and each row dismisses it after
     * opening its own dialog.
     */
    public void ShowPopupMenuDown(Activity context) {
        LinearLayout viewGroup = context.findViewById(R.id.Layoutpopup);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_rows, viewGroup);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(imgMenu);

        LinearLayout rowColor = (LinearLayout) layout.findViewById(R.id.paintColor);
        rowColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour dialog is created once and reused; its listener writes the picked
                // colour straight to the canvas stroke colour.
                if (colorSelectDialog == null) {
                    colorSelectDialog = new ColorSelectDialog(BoardActivity.this);
                    colorSelectDialog.setOnColorSelectListener(new ColorSelectDialog.OnColorSelectListener() {
                        @Override
                        public void onSelectFinish(int color) {
                            canvas.setPaintStrokeColor(color);
                        }
                    });
                }
                // Seeded with the current stroke colour each time, so the picker opens on the
                // colour in use.
                colorSelectDialog.setLastColor(canvas.getPaintStrokeColor());
                colorSelectDialog.show();
                popup.dismiss();
            }
        });
        LinearLayout rowLine = (LinearLayout) layout.findViewById(R.id.leverLine);
        rowLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLeverLine();
                popup.dismiss();
            }
        });
        LinearLayout rowDraw = (LinearLayout) layout.findViewById(R.id.modePaint);
        rowDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeModePaint();
                popup.dismiss();
            }
        });
    }

    /**
     * Shows a width picker from 0 to 100, starting at the current stroke width cut down to an int,
     * and only applies the value when Set is pressed.
     */
    public void showChangeLeverLine() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthInfo = 90;
        int heightInfo = 50;
        // Dialog takes 90% of the screen width and 50% of its height; e.g. on 1080×1920 that is
        // 972×960 px.
        int screenWidth = displayMetrics.widthPixels * widthInfo / 100;
        int screenHeight = displayMetrics.heightPixels * heightInfo / 100;
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Lever line");
        dialog.setContentView(R.layout.layout_dialog_lever_line);
        Button buttonSet = (Button) dialog.findViewById(R.id.button1);
        Button btnCannel = (Button) dialog.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker1);
        np.setMaxValue(100); // max value 100
        np.setMinValue(0);   // min value 0
        np.setValue((int) canvas.getPaintStrokeWidth());
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(BoardActivity.this, String.valueOf(np.getValue()), Toast.LENGTH_LONG).show();
                // The width is kept in currentLeverPen too, so a draw mode chosen later, or leaving
                // the eraser, reapplies it.
                currentLeverPen = np.getValue();
                canvas.setPaintStrokeWidth(np.getValue());
                dialog.dismiss();
            }
        });
        btnCannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setLayout(screenWidth, screenHeight);
        dialog.show();
    }

    /**
     * Shows the draw-mode list sized like the width dialog, re-marks only the row at curentMode as
     * selected, and applies the tapped mode to the canvas.
     */
    public void showChangeModePaint() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthInfo = 90;
        int heightInfo = 50;
        int screenWidth = displayMetrics.widthPixels * widthInfo / 100;
        int screenHeight = displayMetrics.heightPixels * heightInfo / 100;
        final Dialog dialog = new Dialog(this);
        dialog.setTitle("Mode Draw");
        dialog.setContentView(R.layout.layout_dialog_mode_draw);
        lvModeDrw = (ListView) dialog.findViewById(R.id.lvModeDrw);
        lvModeDrw.setAdapter(modeRawAdapter);
        for (int i = 0; i < lstModeDraw.size(); i++) {
            lstModeDraw.get(i).setIsSelect(false);
        }
        lstModeDraw.get(curentMode).setIsSelect(true);
        modeRawAdapter.notifyDataSetChanged();

        lvModeDrw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions map to 0 pen, 1 line, 2 rectangle, 3 filled rectangle, 4 ellipse, 5
                // filled ellipse, 6 circle, 7 filled circle, 8 arrow. Each case also sets DRAW
                // mode and restores currentLeverPen, so picking a mode also leaves the eraser.
                switch (position) {
                    case 0:
                        canvas.setDrawer(CanvasView.Drawer.PEN);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 0;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 1:
                        canvas.setDrawer(CanvasView.Drawer.LINE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 1;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 2:
                        canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 2;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 3:
                        canvas.setDrawer(CanvasView.Drawer.RECTANGLE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 3;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 4:
                        canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 4;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 5:
                        canvas.setDrawer(CanvasView.Drawer.ELLIPSE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 5;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 6:
                        canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 6;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 7:
                        canvas.setDrawer(CanvasView.Drawer.CIRCLE);
                        canvas.setPaintStyle(Paint.Style.FILL);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 7;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;
                    case 8:
                        canvas.setDrawer(CanvasView.Drawer.ARROW);
                        canvas.setPaintStyle(Paint.Style.STROKE);
                        canvas.setMode(CanvasView.Mode.DRAW);
                        canvas.setPaintStrokeWidth(currentLeverPen);
                        curentMode = 8;
                        for (int k = 0; k < lstModeDraw.size(); k++) {
                            lstModeDraw.get(k).setIsSelect(false);
                        }
                        lstModeDraw.get(curentMode).setIsSelect(true);
                        modeRawAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        break;

                }
                // Runs for every tapped row and marks toolbar position 2 in the option adapter.
                adapterOption.setPositionClick(2);
            }
        });

        dialog.getWindow().setLayout(screenWidth, screenHeight);
        dialog.show();
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {

    }

    @Override
    public void onItemOptionClick(int postion) {
        switch (postion) {
            case 0:
                // Undo succeeds only when canvas.undo() returns true. After it, redo is shown
                // enabled, and undo is greyed out once the history pointer drops to 1 or below.
                if (canvas.undo()) {
                    if (canvas.getHistoryPointer() <= 1) {
                        lstOption.get(0).setImrDraw(R.drawable.undo_dis);
                    }
                    lstOption.get(1).setImrDraw(R.drawable.redo);
                    adapterOption.notifyDataSetChanged();
                }


                break;
            case 1:
                // After redo, the redo icon is greyed out once the history pointer reaches the
                // number of stored paths, e.g. pointer 3 with 3 paths, and undo is re-enabled
                // while the pointer is above 1.
                canvas.redo();
                if (canvas.getHistoryPointer() == canvas.getPathLists().size()) {
                    lstOption.get(1).setImrDraw(R.drawable.redo_dis);
                    adapterOption.notifyDataSetChanged();

                }
                if (canvas.getHistoryPointer() > 1) {
                    lstOption.get(0).setImrDraw(R.drawable.undo);
                    adapterOption.notifyDataSetChanged();
                }

                break;
            case 2:
                // Toggles the eraser. Entering it saves the pen's width, drawer and style, then
                // erases with a 30 px freehand stroke. Leaving it restores those three values and
                // DRAW mode.
                if (canvas.getMode() == CanvasView.Mode.DRAW) {
                    currentLeverPen = canvas.getPaintStrokeWidth();
                    currentDrawerPen = canvas.getDrawer();
                    currentStylePen = canvas.getPaintStyle();
                    canvas.setMode(CanvasView.Mode.ERASER);
                    canvas.setDrawer(CanvasView.Drawer.PEN);
                    canvas.setPaintStyle(Paint.Style.STROKE);
                    canvas.setPaintStrokeWidth(30);
                } else {
                    canvas.setMode(CanvasView.Mode.DRAW);
                    canvas.setPaintStrokeWidth(currentLeverPen);
                    canvas.setDrawer(currentDrawerPen);
                    canvas.setPaintStyle(currentStylePen);
                }

                break;
            case 3:
                // Position 3 runs the same eraser toggle as position 2.
                if (canvas.getMode() == CanvasView.Mode.DRAW) {
                    currentLeverPen = canvas.getPaintStrokeWidth();
                    currentDrawerPen = canvas.getDrawer();
                    currentStylePen = canvas.getPaintStyle();
                    canvas.setMode(CanvasView.Mode.ERASER);
                    canvas.setDrawer(CanvasView.Drawer.PEN);
                    canvas.setPaintStyle(Paint.Style.STROKE);
                    canvas.setPaintStrokeWidth(30);
                } else {
                    canvas.setMode(CanvasView.Mode.DRAW);
                    canvas.setPaintStrokeWidth(currentLeverPen);
                    canvas.setDrawer(currentDrawerPen);
                    canvas.setPaintStyle(currentStylePen);
                }

                break;
            case 4:
                Date dt = new Date();
                CharSequence s = DateFormat.format("yyyy-MM-dd_hh:mm:ss.SSS", dt);
                // Same PNG save and success toast as the imgSave button.
                boolean isFileSave = SaveToFile.saveFile(canvas.getBitmapAsByteArray(Bitmap.CompressFormat.PNG, 100), dt + ".png");
                if (isFileSave) {
                    Toast.makeText(this, "Đã lưu file tại: " + Environment.getExternalStorageDirectory().getAbsoluteFile() + "/SampleFiles", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                // Position 5 clears the canvas, like btnClear.
                canvas.clear();
                break;
            case 6:
                // Same lazily created, reused colour dialog as the popup's colour row.
                if (colorSelectDialog == null) {
                    colorSelectDialog = new ColorSelectDialog(BoardActivity.this);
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
    }



    @Override
    public void onMyDraw(ObjOnDraw obj) {
        lstOption.get(1).setImrDraw(R.drawable.redo_dis);
        lstOption.get(0).setImrDraw(R.drawable.undo);
        adapterOption.notifyDataSetChanged();
    }


}
