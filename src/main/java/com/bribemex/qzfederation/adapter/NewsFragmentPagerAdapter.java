/*
 * Supplies a view pager with one fragment per news column and its tab title, both looked up by
 * position in the two lists given to the constructor.
 */
package com.bribemex.qzfederation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 新闻栏目的页面及标题
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * This is a raw list that getPageTitle casts to CharSequence. It needs at least as many
     * CharSequence elements as there are fragments, because the page count comes from fragments
     * alone.
     */
    private List titles;

    public NewsFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return (CharSequence) titles.get(position);
    }
}
