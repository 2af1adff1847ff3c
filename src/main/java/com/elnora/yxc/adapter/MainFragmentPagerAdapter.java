/*
 * Pager adapter over a caller-supplied fragment array whose slots are filled lazily: getItem
 * creates a position's fragment through the factory the first time it is asked for, stores it in
 * the array, and returns that same instance afterwards. The page count is the array length, so
 * slots still empty count as pages.
 */
package com.elnora.yxc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnora.yxc.AppFragment;

/**
 * 页面数组的适配器，页面在第一次用到时由工厂创建并存入数组
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Shared with the caller by reference, so the caller sees fragments as they are created.
     */
    private final AppFragment[] mFragments;
    private final FragmentFactory mFactory;

    public interface FragmentFactory {
        AppFragment newFragment(int position);
    }

    public MainFragmentPagerAdapter(FragmentManager fm, AppFragment[] fragments, FragmentFactory factory) {
        super(fm);
        mFragments = fragments;
        mFactory = factory;
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            mFragments[position] = mFactory.newFragment(position);
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
