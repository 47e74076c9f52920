/*
 * Builds a three-tab pager of tag lists (lecture, public, private) and refreshes the stored public
 * and private tag lists from the server. onViewCreated starts the two tag requests first, then
 * requestData builds the tabs synchronously from locally stored member data. The responses arrive
 * later through onReceived, which relies on mAdapter already being set. onReceived sorts each list
 * with a locale-aware Collator and stores it through SnappyDbMgr. For public tags it then asks the
 * existing public tab to refresh.
 */
package com.dorvivia.mobilecontact.fragment.taglist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.LectureTagData;
import com.dorvivia.mobilecontact.dto.PublicOnlyTagData;
import com.dorvivia.mobilecontact.dto.ResponsePrivateTagData;
import com.dorvivia.mobilecontact.dto.ResponsePublicTagData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class TagListFragment extends BaseFragment implements NetworkBridge
{
	private PagerSlidingTabStrip mIndicator;
	private ViewPager mViewPager;

	/**
	 * Set in requestData and read in onReceived to reach the public tab; it holds the three pages
	 * built up front.
	 */
	private TagListPagerAdapter mAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment__detail_course_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);

		// This only starts the requests; their results come back through the asynchronous
		// callback, by which time requestData below has set mAdapter.
		requestTagList();
		requestData();
	}

	/**
	 * Finds the signed-in member's lecture tags in the cached student or faculty list and builds
	 * the pager from them. If no record's memberidx equals the stored memberIdx, list stays the
	 * empty list created here and the lecture tab gets no tags.
	 */
	private void requestData()
	{
		ArrayList<LectureTagData> list = new ArrayList<>();
		ArrayList<StudentData> studentList = SnappyDbMgr.getStudentData(getActivity());
		ArrayList<FacultyData> facultyList = SnappyDbMgr.getFacultyData(getActivity());

		String myMemberIdx = PreferUtil.getPreferences(getActivity(), "memberIdx");

		// The match ignores case, so "Student" also picks the student list; any other memberType
		// searches the faculty list.
		if (PreferUtil.getPreferences(getActivity(), "memberType").equalsIgnoreCase("student"))
		{
			for (StudentData data : studentList)
			{
				if (data.getMemberidx().equals(myMemberIdx))
				{
					list = data.getLecturetag();
					break;
				}
			}
		}
		else
		{
			for (FacultyData data : facultyList)
			{
				if (data.getMemberidx().equals(myMemberIdx))
				{
					list = data.getLecturetag();
					break;
				}
			}
		}

		ArrayList<String> tagInfos = new ArrayList<>();

		// Decided once for the whole loop: each tag shows its Korean text, or its English one on
		// other locales.
		boolean isKorean = Common.isKorean(getActivity());

		for (LectureTagData data : list)
		{
			String tag = isKorean ? data.getTag() : data.getTag_en();
			tagInfos.add(tag);
		}

		ArrayList<TagData> tagList = new ArrayList<>();

		for (String tag : tagInfos)
		{
			tagList.add(new TagData(tag));
		}

		// Titles by index: 0 lecture, 1 public, 2 private. The adapter takes its page count from
		// this list, so fragmentList must match it in size and order.
		ArrayList<String> pageList = new ArrayList<>();
		pageList.add(getString(R.string._lecture));
		pageList.add(getString(R.string._public));
		pageList.add(getString(R.string._privite));

		ArrayList<Fragment> fragmentList = new ArrayList<>();

		// Only the lecture page gets its tags in the arguments; the public and private pages get
		// just their type, and onReceived refreshes page 1 once public tags are stored.
		for (int i = 0; i < 3; i++)
		{
			Bundle bundle = new Bundle();
			switch (i)
			{
				case 0:
					bundle.putString("type", "lecture");
					bundle.putSerializable("list", tagList);
					break;

				case 1:
					bundle.putString("type", "public");
					break;

				case 2:
					bundle.putString("type", "private");
					break;
			}

			ChildListFragment fragment = new ChildListFragment();
			fragment.setArguments(bundle);
			fragmentList.add(fragment);
		}

		mAdapter = new TagListPagerAdapter(getChildFragmentManager(), pageList, fragmentList);

		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	/**
	 * Both requests share one map; NetworkMgr writes its common parameters into it, so the second
	 * request finds them already set. In offline mode neither request is made and onReceived is
	 * never called for them.
	 */
	private void requestTagList()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();

		if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode"))
			new NetworkMgr(getActivity(), TR_ID.GET_MY_PUBLIC_TAG, map, this);

		// sync private tag
		if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode"))
			new NetworkMgr(getActivity(), TR_ID.GET_ALL_PRIVATE_TAG, map, this);

	}

	/**
	 * Called once per finished request. On success the list is sorted and stored. On failure the
	 * server's errmsg is shown when a JSON body came back; otherwise a generic network error toast
	 * appears.
	 */
	@Override
	public void onReceived(boolean isSuccess, TR_ID trId, JSONObject result)
	{
		if (isSuccess)
		{
			if (trId == TR_ID.GET_ALL_PRIVATE_TAG)
			{
				ResponsePrivateTagData data = new Gson().fromJson(result.toString(), ResponsePrivateTagData.class);
				// Sorted in place before storing, so the stored private list is already in
				// collation order.
				Collections.sort(data.getData(), new Sort4Tag());
				SnappyDbMgr.putPrivateTagList(getActivity(), data.getData());
			}
			else if (trId == TR_ID.GET_MY_PUBLIC_TAG)
			{
				ResponsePublicTagData data = new Gson().fromJson(result.toString(), ResponsePublicTagData.class);

				ArrayList<String> tagList = new ArrayList<>();

				boolean isKorean = Common.isKorean(getActivity());

				for (PublicOnlyTagData tag : data.getData())
				{
					// For example, on a Korean locale the list holds getTag() values and otherwise
					// getTag_en() values; sorting happens after this choice, so the order follows
					// the language shown.
					tagList.add(isKorean ? tag.getTag() : tag.getTag_en());
				}

				Collections.sort(tagList, new Sort4String());
				SnappyDbMgr.putPublicTagList(getActivity(), tagList);
				// instantiateItem returns the page the pager holds, which after a recreation is
				// the restored fragment rather than the one built in requestData.
				mAdapter.startUpdate(mViewPager);
				ChildListFragment fragment = (ChildListFragment) mAdapter.instantiateItem(mViewPager, 1);
				// finishUpdate commits any fragment transaction that instantiateItem began, as the
				// pager adapter contract requires after startUpdate.
				mAdapter.finishUpdate(mViewPager);
				if (fragment != null)
				{
					fragment.refreshList();
				}
			}
		}
		else
		{
			if (result != null)
			{
				String errStr = JsonUtil.getJsonString(result, "errmsg");
				ToastUtil.shortToast(getActivity(), errStr);
			}
			else
				ToastUtil.longToast(getActivity(), R.string.error_network);
		}
	}

	/**
	 * Orders private tags by getTag() using the default locale's Collator, so text sorts by
	 * language rules rather than by raw char codes.
	 */
	private class Sort4Tag implements Comparator<TagData>
	{
		private final Collator mCollator = Collator.getInstance();

		@Override
		public int compare(TagData tag1, TagData tag2)
		{
			return mCollator.compare(tag1.getTag(), tag2.getTag());
		}
	}

	/**
	 * Same Collator ordering, applied to the plain public tag strings.
	 */
	private class Sort4String implements Comparator<String>
	{
		private final Collator mCollator = Collator.getInstance();

		@Override
		public int compare(String s1, String s2)
		{
			return mCollator.compare(s1, s2);
		}
	}
}
