/*
 * Shows a dialog listing a user's access history for one process tag. Logs passed to the
 * constructor are shown at once, then getLSTC requests the full list from the web service with the
 * bearer token. The response replaces the adapter contents, or the no-data text is shown when the
 * response is missing or empty. Pull-to-refresh clears the adapter and repeats the request. The
 * views found in openPopup are kept in fields because the asynchronous callback updates them
 * later, so getLSTC relies on openPopup having run first.
 */
package com.elvalin.elearning.search.onlineclass.popup;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.LogInfo;
import com.elvalin.elearning.common.response.LogResponse;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.LichSuTruyCapAdapter;

import java.util.ArrayList;
import java.util.List;

public class LichSuTruyCapPopup {

    private Context context;
    private String processTag = "";
    private Dialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViews;
    private LichSuTruyCapAdapter adapter;
    private TextView tvNodata;
    private LinearLayout llData;
    /**
     * Local copy of the preloaded logs, filled once in the constructor.
     */
    private List<LogInfo> mListLog = new ArrayList<>();

    public LichSuTruyCapPopup(Context context, String processTag, List<LogInfo> datas) {
        this.context = context;
        this.processTag = processTag;
        // datas must not be null, because ArrayList.addAll throws NullPointerException on null.
        mListLog.addAll(datas);
    }

    public void openPopup() {

        int widthScreen = 0, heightScreen = 0, w = 0, h = 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthScreen = metrics.widthPixels;
        heightScreen = metrics.heightPixels;
        // Width is 90% of the screen in portrait and 50% in landscape, and height is always 90%;
        // e.g. 1920x1080 landscape gives 960x972.
        if (widthScreen < heightScreen) {
            w = (widthScreen * 90) / 100;
            h = (heightScreen * 90) / 100;
        } else {
            w = (widthScreen * 50) / 100;
            h = (heightScreen * 90) / 100;
        }

        final View view = LayoutInflater.from(context).inflate(R.layout.popup_lstc, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(w, h);
        dialog.getWindow().setGravity(Gravity.CENTER);

//        AnhXa
        swipeRefreshLayout = (SwipeRefreshLayout) dialog.findViewById(R.id.swipeRefreshLayout);
        recyclerViews = (RecyclerView) dialog.findViewById(R.id.recyclerViews);
        ImageView imvDelete = (ImageView) view.findViewById(R.id.imvDelete);
//        Event
        adapter = new LichSuTruyCapAdapter(context);
        recyclerViews.setLayoutManager(new LinearLayoutManager(context));
        recyclerViews.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden right away; the request's callback later refills the list
                // or shows the no-data text.
                adapter.clear();
                getLSTC();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        tvNodata = (TextView) view.findViewById(R.id.tvNodata);
        llData = (LinearLayout) view.findViewById(R.id.llData);

        imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // When preloaded logs exist they appear immediately; otherwise the layout's initial
        // visibility stays until the request answers.
        if (mListLog != null && mListLog.size() > 0) {
            adapter.clear();
            adapter.addAll(mListLog);
            adapter.notifyDataSetChanged();

            tvNodata.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
        }
       // The request runs even when logs were preloaded, so server data replaces them if it
       // returns any.
       getLSTC();
    }

    private void getLSTC() {
        // With no network nothing is requested, and whatever is already shown stays.
        if (!Utils.isNetworkAvailable(context)) {
            return;
        }

        Application mApplication = Application.getInstance();
        // Without an Application instance, the header carries just "Bearer " with an empty token.
        String token = mApplication != null ? mApplication.access_token : "";
        StringBuilder url = new StringBuilder();
        url.append("?tag=LMS_CLASS_USER_VIEWCONTENT");
        url.append("&processTag=" + processTag);
        url.append("&offset=0");
        // An offset of 0 with a very large limit asks for every record in one page, so this screen
        // does no paging.
        url.append("&limit=9999999");

        Ion.with(context).load(Utils.getApiUrl(Webservice.LICH_SU_TRUY_CAP) + url).addHeader("Authorization", "Bearer " + token).as(LogResponse.class).setCallback(new FutureCallback<LogResponse>() {
            @Override
            public void onCompleted(Exception e, LogResponse result) {

                // Only a non-empty data list replaces the rows; a null result or an empty list
                // shows the no-data text and hides the list.
                if (result != null && result.getData() != null && result.getData().size() > 0) {
                    adapter.clear();
                    adapter.addAll(result.getData());
                    adapter.notifyDataSetChanged();

                    tvNodata.setVisibility(View.GONE);
                    llData.setVisibility(View.VISIBLE);
                } else {
                    tvNodata.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);
                }
            }
        });
    }

}
