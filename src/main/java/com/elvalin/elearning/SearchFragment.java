/*
 * Shows a search box above a tab strip bound to a pager whose pages come from ViewPagerAdapter,
 * and sends a local broadcast when a search should run. Each text change copies the typed text
 * into the static strKeyWord, so other code can read the current query without a reference to the
 * fragment. The broadcast carries no extras. A clear icon is visible only while the trimmed text
 * is non-empty, and tapping it empties the box and sends the same broadcast. The layout is
 * inflated once per instance and reused, so views and listeners are wired a single time.
 */
package com.elvalin.elearning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.adapter.ViewPagerAdapter;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private View view;
    private TabLayout tabLayout;
    private EditText edSearch;
    private ImageView imvDelete;

    /**
     * Shared by every instance and overwritten on each keystroke with the untrimmed text, so "  "
     * is stored even though the clear icon stays hidden.
     */
    public static String strKeyWord = "";

    /**
     * Set by newInstance and again from the host in onAttach. It is used for the adapter,
     * broadcasts and the keyboard.
     */
    public Activity mActivity;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(Activity mActivity) {
        SearchFragment fragment = new SearchFragment();
        fragment.mActivity = mActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and returned again on later calls, which skips
        // re-inflating and avoids attaching a second set of listeners to the same widgets.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_search, container, false);
            initView();
            setOnclickView();
        }
        return view;
    }

    public void initView() {

        imvDelete = (ImageView) view.findViewById(R.id.imvDelete);
        edSearch = (EditText) view.findViewById(R.id.edSearch);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Needs mActivity to be set. When the fragment comes from the empty constructor, onAttach
        // sets it, and onAttach runs before onCreateView.
        viewPagerAdapter = new ViewPagerAdapter(mActivity, getChildFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The tab count and titles come from the adapter through the pager, so the adapter must be
        // set first.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setOnclickView() {
        imvDelete.setOnClickListener(this);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "abc" shows the icon, while "   " or "" hides it.
                if (!edSearch.getText().toString().trim().equals("")) {
                    imvDelete.setVisibility(View.VISIBLE);
                } else {
                    imvDelete.setVisibility(View.GONE);
                }

                strKeyWord = edSearch.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Receivers get no query in the intent and must read strKeyWord.
                    Intent intent = new Intent(Constants.BROADCAST_SEARCH);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard closes it now. Setting the window mode keeps it closed
                    // when the window regains focus.
                    inputManager.hideSoftInputFromWindow(edSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity given to newInstance with the host activity, so after attachment
        // the field always refers to the activity that owns the fragment.
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvDelete) {
            // Setting empty text triggers onTextChanged, which hides the icon and sets strKeyWord
            // to "" before the broadcast goes out.
            edSearch.setText("");
            Intent intent = new Intent(Constants.BROADCAST_SEARCH);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }
}
