/*
 * Backs a staff list view with a searchable, selectable list of StaffData rows, and leaves count
 * reporting and plain item clicks to subclasses through onCheckCount and onItemClick.
 * setMemberList installs one list as both the shown list and the full list. searchList swaps in a
 * name-filtered copy, while the selection flags stay on the shared StaffData objects. Each
 * selection change sets a row's flag and then calls checkOriginalData. checkOriginalData copies
 * the flag to every full-list entry with the same member index, and checkCount recounts over the
 * full list before reporting. setSelectMode decides which rows show a checkbox and how clicks
 * behave.
 */
package com.dorvivia.mobilecontact.fragment.stafflist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class StaffListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private AQuery mAQuery;
	private Context mContext;
	/**
	 * The list now shown, which is either the same object as mOriginalList or a filtered copy
	 * built by searchList; getCount, getItem, getView and onItemClick read it.
	 */
	private ArrayList<StaffData> mMemberList;
	private ArrayList<StaffData> mOriginalList; // checkbox로 한명이상을 체크했을때 멤버리스트의 데이터 변경
												// -> 검색이나 탭메뉴전환 시
												// checkbox를 제대로 나오게 하기위해서
	private boolean isSelectMode;
	/**
	 * Member index read from preferences; setAllSelect and the save-mode row click skip entries
	 * whose index equals it.
	 */
	private String myIdx;
	private boolean isFreeMsg;
	/**
	 * One of the StaffListFragment mode constants; the row click reads it even when select mode is
	 * off.
	 */
	private int currentMode;
	private boolean isCourseList;

	public StaffListAdapter(Context ctx, boolean isCourseList) {
		mContext = ctx;
		mAQuery = new AQuery(mContext);
		initData();
		// Both preferences are read once here, so later changes are seen only by a new adapter.
		myIdx = PreferUtil.getPreferences(mContext, "memberIdx");
		isFreeMsg = PreferUtil.getPreferencesBoolean(mContext, "freesmsable");
		this.isCourseList = isCourseList;
	}

	private void initData() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMemberList(ArrayList<StaffData> list) {
		mMemberList = list;
		mOriginalList = list; // 잔존하는 리스트
		notifyDataSetChanged();
	}

	/**
	 * A null or empty query restores the full list; otherwise names are matched case-insensitively
	 * by substring, e.g. query "ANN" keeps "Joanna". setMemberList must already have been called,
	 * since the filter iterates mOriginalList.
	 */
	public void searchList(String query) {
		ArrayList<StaffData> searchedList;
		if (query == null || query.equals("")) {
			mMemberList = mOriginalList;
		} else {
			String keyword = query.toLowerCase();
			searchedList = new ArrayList<>();
			for (StaffData data : mOriginalList) {
				if (data.getName().toLowerCase().contains(keyword)) {
					searchedList.add(data);
				}
			}
			mMemberList = searchedList;
		}

		notifyDataSetChanged();
	}

	public void setSelectMode(boolean isSelect, int type) {
		isSelectMode = isSelect;
		currentMode = type;
		notifyDataSetChanged();
	}

	public void setAllDeselect() {
		for (StaffData data : mOriginalList) {
			data.isSelected = false;
			// Every entry of the original list is cleared, entries hidden by a search included; the
			// flag is also set by member index on every matching entry.
			checkOriginalData(data, false);
		}
		onCheckCount(0);
		notifyDataSetChanged();
	};

	/**
	 * Only the rows now shown are selected, so after a search the hidden rows keep their flags,
	 * yet the reported count covers the full list.
	 */
	public void setAllSelect() {
		for (StaffData data : mMemberList) {
			if (!data.getMemberidx().equals(myIdx)) {
				data.isSelected = true;
				checkOriginalData(data, true);
			}
		}
		checkCount(true);
		notifyDataSetChanged();
	};

	/**
	 * Reads the full list, so selections hidden by the current search are still returned.
	 */
	public ArrayList<StaffData> getSelectedDatas() {
		ArrayList<StaffData> list = new ArrayList<StaffData>();
		for (StaffData data : mOriginalList) {
			if (data.isSelected) {
				list.add(data);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids change whenever a search reorders the shown list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StaffListAdapterHolder holder;
		// Recycled rows reuse the holder stored in the tag, so every bound value below must be set
		// on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item__member_list, null);
			holder = new StaffListAdapterHolder();

			holder.thmubnail = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
			holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.info = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.backgroud = (RelativeLayout) convertView.findViewById(R.id.backgroundRelativeLayout);

			convertView.setTag(holder);
		} else {
			holder = (StaffListAdapterHolder) convertView.getTag();
		}

		final StaffData memberData = mMemberList.get(position);

		// Even positions, 0 included, use the first background and odd ones the second, giving
		// alternating stripes.
		if (position == 0 || position % 2 == 0) {
			mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select);
		} else {
			mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select_02);
		}

		// In SMS mode only rows with a mobile number get a visible checkbox, and in mail mode only
		// rows with an email; invisible still keeps the checkbox's space.
		if (isSelectMode) {

			switch (currentMode) {
			case StaffListFragment.MODE_SMS: // msg
				if (Common.isNotNullString(mMemberList.get(position).getMobile())) {
					mAQuery.id(holder.checkBox).visible();
				} else {
					mAQuery.id(holder.checkBox).invisible();
				}
				break;

			case StaffListFragment.MODE_MAIL: // mail
				if (Common.isNotNullString(mMemberList.get(position).getEmail())) {
					mAQuery.id(holder.checkBox).visible();
				} else {
					mAQuery.id(holder.checkBox).invisible();
				}
				break;

			case StaffListFragment.MODE_TAG:
			case StaffListFragment.MODE_SAVE:
				mAQuery.id(holder.checkBox).visible();
				break;

			}
		} else {
			mAQuery.id(holder.checkBox).invisible();
		}

		// 멤버 썸네일 세팅

		if (PreferUtil.getPreferencesBoolean(mContext, "offlineMode")) {

			// The cached photo is looked up by a name that MD5Crypto.encrypt derives from the view
			// photo URL, so it must match the name used when the file was stored.
			String filePath = mContext.getFilesDir().getAbsolutePath() + "/SNU/";
			String fileName = MD5Crypto.encrypt(memberData.getViewphotourl());

			File file = new File(filePath + fileName);

			mAQuery.id(holder.thmubnail).image(file, true, 300, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);

					if (bm == null) {
						iv.setImageResource(R.drawable.ic_noimg_list);
					}
				}
			});
		} else {
			// Loads the photo with memory and file caching at target width 200, falling back to
			// the no-image drawable.
			mAQuery.id(holder.thmubnail).image(memberData.getPhotourl(), true, true, 200, R.drawable.ic_noimg_list);
		}

		// 이름 세팅
		mAQuery.id(holder.name).text(memberData.getName());

		// The checked state comes from the data flag on each bind, which keeps recycled rows
		// correct and undoes refused clicks once the list refreshes.
		mAQuery.id(holder.checkBox).checked(memberData.isSelected);

		// Lines are joined with newlines, e.g. work "Manager" with tel "123" gives "Manager\n123";
		// with no tel it leaves "Manager\n".
		StringBuilder stringbuilder = new StringBuilder();

		if (!isCourseList) {
			if (Common.isNotNullString(memberData.getWork())) {
				stringbuilder.append(memberData.getWork());
				stringbuilder.append("\n");
			}
			if (Common.isNotNullString(memberData.getTel())) {
				stringbuilder.append(memberData.getTel());
			}
		} else {
			if (Common.isNotNullString(memberData.getDeptname())) {
				stringbuilder.append(memberData.getDeptname());
				stringbuilder.append("\n");
			}
			if (Common.isNotNullString(memberData.getWork())) {
				stringbuilder.append(memberData.getWork());
				stringbuilder.append("\n");
			}
			if (Common.isNotNullString(memberData.getEmail())) {
				stringbuilder.append(memberData.getEmail());
			}

		}
		mAQuery.id(holder.info).text(stringbuilder.toString()).textSize(13);

		// Outside select mode, save mode toggles the row (except the own entry) without
		// refreshing, and every other mode hands the shown list and position to onItemClick.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isSelectMode) {

					if (currentMode == StaffListFragment.MODE_SMS) {
						if (!isFreeMsg) {
							// Without free SMS, a click that would select one more is refused once
							// 20 entries are selected across the whole original list.
							if (!memberData.isSelected && checkCount(false) >= 20) {
								ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
							} else {
								memberData.isSelected = !memberData.isSelected;
								checkOriginalData(memberData, memberData.isSelected);
								checkCount(true);
							}
						} else {
							memberData.isSelected = !memberData.isSelected;
							checkOriginalData(memberData, memberData.isSelected);
							checkCount(true);
						}

					} else {
						memberData.isSelected = !memberData.isSelected;
						checkOriginalData(memberData, memberData.isSelected);
						checkCount(true);
					}

					notifyDataSetChanged();
				} else {
					if (currentMode == StaffListFragment.MODE_SAVE) {
						if (!memberData.getMemberidx().equals(myIdx)) {
							memberData.isSelected = !memberData.isSelected;
							checkOriginalData(memberData, memberData.isSelected);
							checkCount(true);
						}
					} else {
						onItemClick(mMemberList, position);
					}
				}
			}
		});

		// The checkbox takes its own clicks, so it repeats the toggle logic; outside select mode a
		// tap changes nothing.
		mAQuery.id(holder.checkBox).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isSelectMode) {
					// The same limit as the row click.
					if (currentMode == StaffListFragment.MODE_SMS && !isFreeMsg && !memberData.isSelected && checkCount(false) >= 20) {
						ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
					} else {
						memberData.isSelected = !memberData.isSelected;
						checkOriginalData(memberData, memberData.isSelected);
						checkCount(true);
					}
					notifyDataSetChanged();
				}
			}
		});

		return convertView;

	}

	/**
	 * Counts over the full list, not the shown one. With isNotify false it only returns the
	 * number, as the SMS limit check needs; deselecting is never blocked, since that check also
	 * requires the row to be unselected.
	 */
	private int checkCount(boolean isNotify) {
		int selectedCount = 0;
		for (StaffData data : mOriginalList) {
			if (data.isSelected) {
				selectedCount++;
			}
		}

		if (isNotify) {
			onCheckCount(selectedCount);
		}
		return selectedCount;
	}

	/**
	 * Matches by member index rather than by object, so entries that share an index are kept in
	 * step across the filtered and full lists.
	 */
	private void checkOriginalData(StaffData data, boolean isSelected) {

		String idx = data.getMemberidx();

		for (StaffData staffData : mOriginalList) {
			if (staffData.getMemberidx().equals(idx)) {
				staffData.isSelected = isSelected;
			}
		}
	}

	/**
	 * Called with the full-list selection count after each counted change, and with 0 after
	 * setAllDeselect.
	 */
	public abstract void onCheckCount(int selectedCount);

	public abstract void onItemClick(ArrayList<StaffData> memberList, int position);

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class StaffListAdapterHolder {
		public ImageView thmubnail;
		public TextView name;
		public TextView info;
		public CheckBox checkBox;
		public RelativeLayout backgroud;
	}
}
