package com.elvalin.elearning.myclass.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvalin.elearning.R;
import com.elvalin.elearning.myclass.offline.MyOfflineClassFragment;
import com.elvalin.elearning.myclass.online.MyOnlineClassFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public Activity mActivity;

    public ViewPagerAdapter(Activity mActivity, FragmentManager fm) {
        super(fm);
        this.mActivity = mActivity;
    }

    @Override
    public Fragment getItem(int position) {
        // return fragment at specific position
        if (position == 0) { // if the position is 0, we are returning the First
            // simple fragment
            return MyOnlineClassFragment.newInstance(mActivity);
        } else if (position == 1) { // else if the position is 1, we are returning
            // the Second Simple fragment
            return MyOfflineClassFragment.newInstance(mActivity);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return mActivity.getResources().getString(R.string.online_class);
        else if (position == 1)
            return mActivity.getResources().getString(R.string.offline_class);
        return null;
    }

    @Override
    public int getCount() {
        // return the number of tabs
        return 2;
    }
}
