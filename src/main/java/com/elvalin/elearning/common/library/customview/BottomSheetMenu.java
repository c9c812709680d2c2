/*
 * Shows the questions of a test as a grid in a bottom sheet dialog and reports the user's choice
 * through a callback: a tapped cell sends its position, and the close icon sends -1. newInstance
 * keeps the question list, context and listener in static fields rather than in the arguments
 * bundle, which stays empty. The view is built once in onCreateView and reads those fields when it
 * is created. Because the fields are class-wide, the latest newInstance call supplies the data and
 * listener for any instance that builds its view afterwards.
 */
package com.elvalin.elearning.common.library.customview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnChooseBottomShetTestItem;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.search.onlineclass.adapter.GridViewTestAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenu extends BottomSheetDialogFragment implements View.OnClickListener {
    private View view;
    public static List<QuestionInfo> listQuestion = new ArrayList<>();
    public static Context mContext;
    public static OnChooseBottomShetTestItem mOnChooseBottomShetTestItem;
    private ImageView imvClose;
    private GridView gridView;
    private GridViewTestAdapter adapterGrid;

    /**
     * Clears the shared list and copies the caller's items into it, so items added to or removed
     * from the caller's list afterwards do not change listQuestion.
     */
    public static BottomSheetMenu newInstance(List<QuestionInfo> _listQuestion, Context context, OnChooseBottomShetTestItem listener) {
        BottomSheetMenu fragment = new BottomSheetMenu();
        Bundle bundle = new Bundle();
        mContext = context;
        mOnChooseBottomShetTestItem = listener;
        listQuestion.clear();
        listQuestion.addAll(_listQuestion);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused on later calls, so the views are found
        // and the listeners set only once. initView must run first because setOnclickView needs
        // the views it finds.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bottomsheet_test, container, false);
            initView();
            setOnclickView();
        }
        return view;
    }

    private void initView() {
        imvClose = view.findViewById(R.id.imvClose);
        gridView = view.findViewById(R.id.gridView);

        // The adapter is built with the context passed to newInstance, not the fragment's own
        // context, and is filled from the shared list.
        adapterGrid = new GridViewTestAdapter(mContext);
        adapterGrid.clearAll();
        adapterGrid.addAll(listQuestion);

        gridView.setAdapter(adapterGrid);
    }

    private void setOnclickView() {
        imvClose.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so they never collide with the -1 that the close icon
                // sends.
                mOnChooseBottomShetTestItem.onChooseBottomSheetTestItem(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is given this listener; a click from any other id does nothing.
        if (v.getId() == R.id.imvClose) {
            mOnChooseBottomShetTestItem.onChooseBottomSheetTestItem(-1);
        }
    }
}
