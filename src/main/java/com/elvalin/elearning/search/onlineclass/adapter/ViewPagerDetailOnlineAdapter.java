/*
 * Supplies the four pages of an online class's detail screen, along with their tab titles. Each
 * page index maps to one fragment, built from the same class Id. Page 1 also receives classTitle
 * and the open-file listener. getItem, getPageTitle and getCount all assume the same order of
 * positions 0 to 3.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OpenFileListener;
import com.elvalin.elearning.search.onlineclass.fragment.DetailInfoFragment;
import com.elvalin.elearning.search.onlineclass.fragment.DetailResultFragment;
import com.elvalin.elearning.search.onlineclass.fragment.DiscussFragment;
import com.elvalin.elearning.search.onlineclass.fragment.ListContentFragment;

public class ViewPagerDetailOnlineAdapter extends FragmentPagerAdapter {
    public Activity mActivity;
    public String Id = "";
    public String classTitle = "";
    /**
     * Static, so every new adapter overwrites it. Any page 1 created afterwards, from any
     * instance, gets the most recently passed listener.
     */
    public static OpenFileListener mOnOpenFileListener;

    public ViewPagerDetailOnlineAdapter(Activity activity, FragmentManager fm, String id, String classTitle, OpenFileListener mOnOpenFileListener) {
        super(fm);
        this.mActivity = activity;
        this.Id = id;
        this.classTitle = classTitle;
        ViewPagerDetailOnlineAdapter.mOnOpenFileListener = mOnOpenFileListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions must stay in step with getPageTitle and with getCount's 4. Any position
        // outside 0 to 3 falls through to null.
        if (position == 0)
            return DetailInfoFragment.newInstance(mActivity, Id);
        else if (position == 1)
            return ListContentFragment.newInstance(mActivity, Id, classTitle, mOnOpenFileListener);
        else if (position == 2)
            return DiscussFragment.newInstance(mActivity, Id);
        else if (position == 3)
            return DetailResultFragment.newInstance(mActivity, Id);

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from the host activity's resources, so mActivity must be non-null when
        // the pager asks for them.
        if (position == 0)
            return mActivity.getResources().getString(R.string.gioithieu);
        else if (position == 1)
            return mActivity.getResources().getString(R.string.baigiang);
        else if (position == 2)
            return mActivity.getResources().getString(R.string.search_discuss);
        else if (position == 3)
            return mActivity.getResources().getString(R.string.ketquahoctap);

        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
