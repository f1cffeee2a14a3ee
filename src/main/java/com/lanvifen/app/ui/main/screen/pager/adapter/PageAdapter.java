/*
 * Feeds a ViewPager with the caller's fragment list by index. Each fragment's getTitle() string
 * resource becomes its page title through the context.
 */
package com.lanvifen.app.ui.main.screen.pager.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvifen.app.ui.main.Fragment;

import java.util.List;

/**
 * Pages over the given fragments, each titled with its getTitle() string.
 */
public class PageAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Fragment> fragments;

    public PageAdapter(Context context, List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getTitle() must return a valid string resource id; a null Integer fails on unboxing.
        return context.getString(fragments.get(position).getTitle());
    }
}
