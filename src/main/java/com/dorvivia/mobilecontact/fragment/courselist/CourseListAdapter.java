/*
 * Adapter that feeds CourseData rows into a list view, each row showing an icon chosen from the
 * course code and a title in the device's language. A fragment subclasses it anonymously, supplies
 * onGroupItemClick, and then calls setGroupList, which swaps the backing list and refreshes the
 * view. getView reuses recycled rows through a CourseListAdapterHolder kept in the row's tag, so
 * views are only looked up when a row is first inflated.
 */
package com.dorvivia.mobilecontact.fragment.courselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.CourseData;

import java.util.ArrayList;

public abstract class CourseListAdapter extends BaseAdapter{
	/**
	 * Stays null until setGroupList is called; getCount treats null as an empty list.
	 */
	private ArrayList<CourseData> mCourseList;

	private Context mContext;
	private LayoutInflater mInflater;

	public CourseListAdapter(Context context) {
		this.mContext = context;
		initData();
	}

	private void initData() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Receives the CourseData bound to a tapped row at the moment of the tap.
	 */
	public abstract void onGroupItemClick(CourseData courseData);

	public void setGroupList(ArrayList<CourseData> list) {
		this.mCourseList = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mCourseList == null) {
			return 0;
		} else {
			return mCourseList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for null, so it expects setGroupList to have
		// supplied a list first.
		return mCourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows already carry their holder as a tag, so the findViewById lookups happen
		// only for newly inflated rows.
		CourseListAdapterHolder holder = null;

		if (v == null) {
			v = mInflater.inflate(R.layout.item__group_list, null);

			ImageView groupImageView = (ImageView) v.findViewById(R.id.groupImageView);
			TextView groupUpdateCountTextView = (TextView) v.findViewById(R.id.groupUpdateCountTextView);
			TextView groupTitleTextView = (TextView) v.findViewById(R.id.groupTitleTextView);
			TextView groupInfoTextView = (TextView) v.findViewById(R.id.groupInfoTextView);

			holder = new CourseListAdapterHolder(groupImageView, groupUpdateCountTextView, groupTitleTextView, groupInfoTextView);
			v.setTag(holder);
		} else {
			holder = (CourseListAdapterHolder) v.getTag();
		}

		final CourseData data = mCourseList.get(position);

		// Course codes are compared ignoring case, so "FACULTY" and "faculty" both get the
		// professor icon; any other code falls through to the curriculum icon.
		if ("faculty".equalsIgnoreCase(data.getCourse())) {
			holder.setGroupImage(R.drawable.province_professor);
		} else if ("staff".equalsIgnoreCase(data.getCourse())) {
			holder.setGroupImage(R.drawable.province_schoolstaff);
		} else {
			holder.setGroupImage(R.drawable.province_curriculum);
		}

		holder.setGroupTitle(Common.isKorean(mContext) ? data.getTitle() : data.getTitle_en());

		// The listener is set again on every bind, so a recycled row reports the data at its
		// current position, not the one it first showed.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onGroupItemClick(data);
			}
		});

		return v;
	}
	
}
