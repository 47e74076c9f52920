/*
 * Supplies prebuilt page fragments and their tab titles to a ViewPager. Both lists come from the
 * caller and are matched by index. As a FragmentStatePagerAdapter, it can destroy pages that are
 * off screen and ask for them again later through getItem.
 */
package com.dorvivia.mobilecontact.fragment.subcoursedetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SubGroupDetailListPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> mPageList;
    private ArrayList<Fragment> mList;

    public SubGroupDetailListPagerAdapter(FragmentManager fm,
                                          ArrayList<String> pages, ArrayList<Fragment> list) {
        super(fm);
        mPageList = pages;
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the title list, so the fragment list must be at least as long,
        // or getItem fails on the extra positions.
        return mPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
