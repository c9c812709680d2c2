/*
 * Shows the classes saved for offline use in a list loaded from DatabaseHelper, and swaps to a
 * no-data panel when there are none. onCreateView inflates the layout, initView wires up the list,
 * the adapter and the swipe gesture, and getListMyOfflineClass fills them. That load runs again on
 * swipe-to-refresh and whenever the adapter reports a removal.
 */
package com.elvalin.elearning.myclass.offline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.listener.OnRemoveOfflineListener;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.myclass.offline.adapter.ListMyOfflineClassAdapter;

import java.util.List;

public class MyOfflineClassFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlNodata;
    private RecyclerView recyclerViews;
    public Activity mActivity;
    private ListMyOfflineClassAdapter adapter;
    View view;

    /**
     * The activity stored here is replaced in onCreateView by getActivity(), so it only matters
     * before the view is created.
     */
    public static MyOfflineClassFragment newInstance(Activity activity) {
        MyOfflineClassFragment fragment = new MyOfflineClassFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        view = inflater.inflate(R.layout.fragment_my_offline_class,
                container, false);
        // initView must run first, because getListMyOfflineClass uses the adapter and views that
        // it assigns.
        initView();
        getListMyOfflineClass();

        return view;
    }

    /**
     * Reads the full list from the database again on each call. A non-empty result replaces the
     * adapter contents, while a null or empty result shows rlNodata and hides the list.
     */
    private void getListMyOfflineClass() {
        List<ClassOfflineInfo> listClass = new DatabaseHelper(mActivity).getListClass();

        if (listClass != null && listClass.size() > 0) {
            adapter.clear();
            adapter.addAll(listClass);
            adapter.notifyDataSetChanged();
            rlNodata.setVisibility(View.GONE);
            recyclerViews.setVisibility(View.VISIBLE);
        } else {
            rlNodata.setVisibility(View.VISIBLE);
            recyclerViews.setVisibility(View.GONE);
        }
        // Ends the refresh spinner in both branches, so a swipe does not leave it running.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerViews = (RecyclerView) view.findViewById(R.id.recyclerViews);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(linearLayoutManager);
        // After the adapter removes an offline class it calls back here, and the list is rebuilt
        // from the database so the screen matches what is stored.
        adapter = new ListMyOfflineClassAdapter(mActivity, new OnRemoveOfflineListener() {
            @Override
            public void onRemoveOfflineListener() {
                getListMyOfflineClass();
            }
        });
        recyclerViews.setAdapter(adapter);
        rlNodata = (RelativeLayout) view.findViewById(R.id.rlNodata);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListMyOfflineClass();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
