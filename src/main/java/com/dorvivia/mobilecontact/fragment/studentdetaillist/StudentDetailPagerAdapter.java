package com.dorvivia.mobilecontact.fragment.studentdetaillist;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 학생 상세 화면을 좌우로 넘기는 ViewPager 어댑터
 * 미리 만들어 둔 페이지를 그대로 돌려주므로, getItem 으로 현재 페이지의 데이터를 읽을 수 있다.
 */
public class StudentDetailPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<ChildStudentDetailFragment> mList;

	public StudentDetailPagerAdapter(FragmentManager fm, ArrayList<ChildStudentDetailFragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public ChildStudentDetailFragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

}
