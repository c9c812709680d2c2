/*
 * Shows one class's detail screen, with a list of students and two clickable controls. init binds
 * the views, sets up a single-column RecyclerView of students and fills it through StudentAdapter
 * with five generated entries. onClick handles the back image, which finishes the screen, and the
 * enter button, which opens VirtualClassActivity with IS_MASTER set to false.
 * GridSpacingItemDecoration gives every item an offset computed from its column, and dpToPx turns
 * the 2dp spacing into screen pixels.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters.StudentAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjStudent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class DetailClassLearnActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rcvStudent;
    private Activity mActivity;

    private List<ObjStudent> listStudent;
    private StudentAdapter adapter;
    private ImageView imgBackDetail;
    private Button btnEnterClass;


    private TextView tvTitleClass;
    private TextView tvTimeClass;
    private TextView tvTeacherCalss;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.layout_detail_class);
        Window window = this.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.bg_bar_status));
        }
        // The activity is kept as a context for the adapter and for starting the next screen from
        // onClick.
        mActivity = this;
        init();
    }

    public void init() {
        tvTitleClass = (TextView) findViewById(R.id.tvTitleClass);
        tvTimeClass = (TextView) findViewById(R.id.tvTimeClass);
        tvTeacherCalss = (TextView) findViewById(R.id.tvTeacherCalss);

        imgBackDetail = (ImageView) findViewById(R.id.imgBackDetail);
        btnEnterClass = (Button) findViewById(R.id.btnEnterClass);
        btnDone = (Button) findViewById(R.id.btnDone);

        rcvStudent = (RecyclerView) findViewById(R.id.rcvStudent);
        // A span count of 1 makes the grid a single-column list. The spanCount given to the
        // decoration must match this value, or its column math gives the wrong offsets.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        rcvStudent.setLayoutManager(layoutManager);
        int spanCount = 1;
        // Given in dp and converted by dpToPx, so on a density of 3.0 the gap is 6 px.
        int spacing = 2; // in dp
        boolean includeEdge = true;
        rcvStudent.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        rcvStudent.setItemAnimator(new DefaultItemAnimator());
        rcvStudent.setAdapter(adapter);

        adapter = new StudentAdapter(mActivity);
        rcvStudent.setAdapter(adapter);

        listStudent = new ArrayList<>();
        // Builds five sample students with ids "0" to "4", each with an indexed name and the same
        // status text.
        for (int i = 0; i < 5; i++) {
            ObjStudent objStudent = new ObjStudent();
            objStudent.setId(i + "");
            objStudent.setName("Nguyễn Văn A " + i);
            objStudent.setStatus("Đang vào");
            listStudent.add(objStudent);
        }
        adapter.clearAll();
        adapter.addAll(listStudent);

        // Only the back image and the enter button get this listener, so btnDone clicks never
        // reach onClick.
        imgBackDetail.setOnClickListener(this);
        btnEnterClass.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEnterClass:
                Intent intent = new Intent();
                // The flag is read by VirtualClassActivity, and here it is always false.
                intent.putExtra("IS_MASTER", false);
                intent.setClass(mActivity, VirtualClassActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.imgBackDetail:
                finish();
                break;
        }

    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * spanCount must be the layout manager's column count, and spacing is in pixels. When
         * includeEdge is true the outer edges also get the full spacing.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The position in the adapter decides both the column and whether the item is in the
            // first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division splits each gap between neighbours. With spanCount 3 and
                // spacing 6, columns 0, 1 and 2 get left/right offsets of 6/2, 4/4 and 2/6, so
                // every gap adds up to 6. With spanCount 1 both sides get the full spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every item gets bottom spacing, so gaps
                // between rows equal spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, outer sides get nothing. With spanCount 3 and spacing 6, the
                // columns get 0/4, 2/2 and 4/0, and only rows after the first get a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density and Math.round takes the nearest
        // integer, so 2dp at density 2.625 gives 5.25, which becomes 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
