/*
 * Feeds the first-page ViewPager from a private copy of the fragment list. The page count and the
 * fragment at each page come from that copy. Each page's id is its fragment's identity hash, so a
 * rebuilt set of fragments is not mistaken for the old pages at the same positions.
 */
package com.solribex.app.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solribex.app.bean.BabysDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的页面：一页一个Fragment（datas和fragments一一对应）
 */
public class FirstPageAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;

    public FirstPageAdapter(FragmentManager fm, Context context, List<BabysDevices.DataBean> datas, List<Fragment> fragments) {
        super(fm);
        // 复制一份：调用方刷新时会清空并重填它的列表，旧的适配器页数不能跟着变
        this.fragments = new ArrayList<>(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        // Position must lie between 0 and getCount() - 1 of the copied list; anything else throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * 每次刷新都会新建Fragment；按对象区分id，避免FragmentManager按位置复用旧页面
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }
}
