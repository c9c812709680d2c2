/*
 * Runs the main screen after login. It colours the status bar, shows the saved avatar and loads
 * the online course list into a one-column RecyclerView through Ion. Tapping the avatar opens a
 * drop-down popup with the saved username, a change-avatar item and a logout item.
 * GridSpacingItemDecoration computes the gaps around each list item, and getOnlineCourse replaces
 * the adapter contents only when the server returns status "1" with at least one course.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters.LearningAdapter;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone.CourseOnlineRespone;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Utils;

public class MainLearnActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity mActivity;
    private CircleImageView imgAvatar;
    private TextView tvTitleLearning;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recycleViews;
    private LearningAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_learn_activity);
        Window window = this.getWindow();
        // Both flags are needed for a custom status bar colour to show: the translucent flag is
        // cleared and the window is allowed to draw the system bar background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only exists from Android 5.0, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(this.getResources().getColor(R.color.bg_bar_status));
        }
        mActivity = this;
        initView();
        setOnClick();
        getOnlineCourse();
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Disabled so a pull-down gesture does not start a refresh.
        swipeRefreshLayout.setEnabled(false);
        tvTitleLearning = (TextView) findViewById(R.id.tvTitleLearning);
        imgAvatar = (CircleImageView) findViewById(R.id.imgAvatar);
        // Uses the saved avatar bitmap if there is one; otherwise the layout's default image
        // stays.
        Bitmap bitmap = SaveShareReferent.getBitmapAvata(this);
        if (bitmap != null) {
            imgAvatar.setImageBitmap(bitmap);
        }
        recycleViews= (RecyclerView) findViewById(R.id.recycleViews);
        // One span makes the grid behave as a vertical list; the 2dp gap is converted to pixels
        // for the current screen.
        int spanCount = 1;
        int spacing =dpToPx(2) ;
        boolean includeEdge = true;
        GridLayoutManager manager = new GridLayoutManager(MainLearnActivity.this, spanCount);
        recycleViews.setLayoutManager(manager);
        recycleViews.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        recycleViews.setItemAnimator(new DefaultItemAnimator());
        recycleViews.setAdapter(adapter);
        adapter=new LearningAdapter(this);
        // The adapter is attached before getOnlineCourse runs in onCreate, so the network callback
        // always has an adapter to fill.
        recycleViews.setAdapter(adapter);

    }

    private void setOnClick() {
        imgAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgAvatar:{
                ShowPopupMenuDown(mActivity);
            }
        }
    }

    private PopupWindow popup;

    /**
     * Builds a new popup on every tap and keeps it in the popup field so the item listeners can
     * close it.
     */
    public void ShowPopupMenuDown(Activity context) {
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.Layoutpopup);
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_logout, viewGroup);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // Giving the popup a background together with setFocusable(true) lets a tap outside the
        // popup close it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAsDropDown(imgAvatar, 0, 0);

        // Shows the username that the login screen saved under KEY_USERNAME.
        String strusename= SaveShareReferent.getString("KEY_USERNAME",mActivity);
        TextView tvUserName= (TextView) layout.findViewById(R.id.tvUserName);
        tvUserName.setText(strusename);
        LinearLayout LayutName= (LinearLayout) layout.findViewById(R.id.LayutName);
        LayutName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        LinearLayout layoutChangeAvatar= (LinearLayout) layout.findViewById(R.id.layoutChangeAvatar);
        // Only closes the popup; no avatar change is started here.
        layoutChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        LinearLayout layoutLogout= (LinearLayout) layout.findViewById(R.id.layoutLogout);
        layoutLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen and then clears the shared preference data through Utils;
                // this activity itself is not finished.
                Intent i = new Intent();
                i.setClass(MainLearnActivity.this, LoginViettelActivity.class);
                mActivity.startActivity(i);
                Utils.clearSharedPreferencesData(MainLearnActivity.this);
                popup.dismiss();
            }
        });


    }
    private Uri mCropImageUri;
    /**
     * Spreads the spacing across columns so every item gets the same gaps. The values use integer
     * division.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with 3 columns and 6px spacing: column 0 gets left 6 and right 2, column
                // 1 gets 4 and 4, and column 2 gets 2 and 6.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; every item gets a bottom gap, so the rows are
                // evenly separated.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Example with 3 columns and 6px spacing: column 0 gets left 0 and right 4, column
                // 1 gets 2 and 2, and column 2 gets 4 and 0; the outer edges get no gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, which separates rows without padding
                // the top edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Example: 2dp on a screen with density 2.0 gives 4px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void getOnlineCourse(){
        // Sends an empty term parameter with the request.
        Ion.with(this)
                .load("https://elearning.example/api/online")
                .setBodyParameter("term","")
                .as(CourseOnlineRespone.class)
                .setCallback(new FutureCallback<CourseOnlineRespone>() {
                    @Override
                    public void onCompleted(Exception e, CourseOnlineRespone result) {
                        // A null result, a status other than "1" or an empty list leaves the
                        // current items as they are; errors are not reported to the user.
                        if(result!=null){
                            if(result.getStatusCode().equals("1")){
                                if(result.getData().size()>0){
                                    adapter.clearAll();
                                    adapter.addAll(result.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });


    }

    /**
     * Empty override: activity results are ignored and the superclass method is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void startCropImageActivity(Uri imageUri) {
    }
}
