/*
 * Feeds a fixed list of prebuilt fragments and their tab titles to a ViewPager. Position n maps to
 * fragment n and title n, so titles needs at least as many entries as fragments.
 */
package com.selveza.antivitus.guuplus.photo.lock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Returns the existing instance from the list rather than building a new one.
     * FragmentStatePagerAdapter calls this whenever a page needs a fragment.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
