/*
 * Adapter that lists DepartmentData rows with only a title, in Korean or English depending on
 * Common.isKorean. A fragment subclasses it to handle taps and passes data through setList. Row
 * reuse works as in the course adapter, with a DepartmentListAdapterHolder kept in the row's tag.
 */
package com.dorvivia.mobilecontact.fragment.departmentlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.DepartmentData;

import java.util.ArrayList;

public abstract class DepartmentListAdapter extends BaseAdapter {
	/**
	 * Null until setList is called, and getCount returns 0 in that case.
	 */
	private ArrayList<DepartmentData> mList;

	private Context mContext;
	private LayoutInflater mInflater;

	public DepartmentListAdapter(Context context) {
		this.mContext = context;
		initData();
	}

	private void initData() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public abstract void onGroupItemClick(DepartmentData item);

	public void setList(ArrayList<DepartmentData> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		} else {
			return mList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Expects setList to have been called; there is no null check here.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		DepartmentListAdapterHolder holder = null;

		if (v == null) {
			// item__simple_list provides only the title view, so the holder wraps that single
			// view.
			v = mInflater.inflate(R.layout.item__simple_list, null);

			TextView groupTitleTextView = (TextView) v.findViewById(R.id.groupTitleTextView);
			holder = new DepartmentListAdapterHolder(groupTitleTextView);
			v.setTag(holder);
		} else {
			holder = (DepartmentListAdapterHolder) v.getTag();
		}

		final DepartmentData data = mList.get(position);

		holder.setTitle(Common.isKorean(mContext) ? data.getTitle() : data.getTitle_en());

		// The listener is reset on every bind so a reused row reports its current item.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onGroupItemClick(data);
			}
		});

		return v;
	}

}
