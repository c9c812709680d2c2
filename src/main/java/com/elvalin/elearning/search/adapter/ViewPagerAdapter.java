/*
 * Supplies the tabs of a search ViewPager: position 0 is the online-class fragment and position 1
 * is the document fragment, each created with the stored activity. Page titles come from string
 * resources and fall back to an empty string when no activity is set.
 */
package com.elvalin.elearning.search.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.document.DocumentFragment;
import com.elvalin.elearning.search.onlineclass.fragment.OnlineClassFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public Activity mActivity = null;

    public ViewPagerAdapter(Activity mActivity, FragmentManager fm) {
        super(fm);
        this.mActivity = mActivity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return OnlineClassFragment.newInstance(mActivity);
        } else if (position == 1) {
            return DocumentFragment.newInstance(mActivity);
        } else if (position == 2) {
            return DocumentFragment.newInstance(mActivity);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String strTitle = "";
        if (position == 0) {
            if (mActivity != null) {
                strTitle = mActivity.getResources().getString(R.string.online_class);
            }
        } else if (position == 1) {
            if (mActivity != null) {
                strTitle = mActivity.getResources().getString(R.string.search_document);
            }
        } else if (position == 2) {
            if (mActivity != null) {
                strTitle = mActivity.getResources().getString(R.string.search_document);
            }
        }
        return strTitle;
    }


    /**
     * Limits the pager to two pages, at positions 0 and 1.
     */
    @Override
    public int getCount() {
        return 2;
    }
}
