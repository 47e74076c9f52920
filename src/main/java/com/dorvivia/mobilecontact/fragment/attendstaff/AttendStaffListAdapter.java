/*
 * Supplies the students' attendance rows to the professor screen's ListView, in the same way as
 * the detail adapter. setList replaces the list and requests a redraw. getView inflates a row only
 * when no recycled view is given, and keeps its views in an AttendStaffListAdapterHolder stored as
 * the tag. Each row shows the name, the in and out times and the status over an alternating
 * background.
 */
package com.dorvivia.mobilecontact.fragment.attendstaff;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.dto.AttendStudentData;

import java.util.ArrayList;

/**
 * 출석 - 교수용 - 리스트 아답타
 */
public class AttendStaffListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until setList; getCount then reports 0, so nothing is drawn before the first reply.
	 */
	private ArrayList<AttendStudentData> mList;
	private LayoutInflater mInflater;
	
	public AttendStaffListAdapter(Context context) {
		mContext = context;
		initData();
	}
	
	private void initData() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(ArrayList<AttendStudentData> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Only delegates to the base class.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Only reached for positions below getCount, so the list is non-null here.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever setList swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttendStaffListAdapterHolder holder;
		
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// kept in their tag.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item__attend_staff, null);
			holder = new AttendStaffListAdapterHolder(
					(LinearLayout) convertView.findViewById(R.id.container),
					(TextView) convertView.findViewById(R.id.tvName), 
					(TextView) convertView.findViewById(R.id.tvInDate), 
					(TextView) convertView.findViewById(R.id.tvOutDate), 
					(TextView) convertView.findViewById(R.id.tvResult)
				);
			convertView.setTag(holder);
		} else {
			holder = (AttendStaffListAdapterHolder) convertView.getTag();
		}
		
		AttendStudentData mData = mList.get(position);
		
		// The position != 0 part is redundant: odd positions get 0xffe3e3e3 and even ones
		// 0xffc4c4c4, so rows 0 to 3 go dark, light, dark, light.
		if(position !=0 && position % 2 != 0) {
			holder.setBackColor(0xffe3e3e3);
		} else {
			holder.setBackColor(0xffc4c4c4);
		}
		
		holder.setName(mData.getName());
		holder.setInDate(mData.getIntime());
		holder.setOutDate(mData.getOuttime());
		holder.setStatus(mData.getStatus());
		
		return convertView;
	}
}
