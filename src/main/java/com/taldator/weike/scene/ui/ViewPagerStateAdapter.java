/*
 * Same list-backed paging as the plain fragment adapter, but on FragmentStatePagerAdapter, which
 * can drop off-screen fragment views and restore their saved state later.
 */
package com.taldator.weike.scene.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * State-saving pager adapter over fragments added in page order.
 */
public class ViewPagerStateAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public ViewPagerStateAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The list keeps every fragment, so a recreated page gets back the same instance it was
        // added with.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
