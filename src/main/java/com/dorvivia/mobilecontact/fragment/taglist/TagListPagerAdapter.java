/*
 * Serves a fixed set of prebuilt fragments to a ViewPager and titles each page from a parallel
 * list of strings.
 */
package com.dorvivia.mobilecontact.fragment.taglist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TagListPagerAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<String> mPageList;

	private ArrayList<Fragment> mList;

	public TagListPagerAdapter(FragmentManager fm, ArrayList<String> pageList, ArrayList<Fragment> list)
	{
		super(fm);
		mPageList = pageList;
		mList = list;
	}

	/**
	 * Returns the instance the caller built instead of creating one; the state adapter asks for it
	 * only when it holds no fragment for the position.
	 */
	@Override
	public Fragment getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public int getCount()
	{
		// The count comes from the titles, so mList must have at least as many entries.
		return mPageList.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return mPageList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
	}
}
