/*
 * Supplies per-session attendance rows to a ListView. setList swaps in a new list and requests a
 * redraw. getView inflates a row layout only when no recycled view is given, and keeps the row's
 * views in an AttendDetailListAdapterHolder stored as the view's tag, so reused rows skip the
 * lookups. Rows get alternating background shades.
 */
package com.dorvivia.mobilecontact.fragment.attenddetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.dto.AttendResult;

import java.util.ArrayList;

/**
 * 출석 - 학생용 - 상세 - 리스트 아답타
 */
public class AttendDetailListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stays null until setList is called; getCount reports 0 for null, so the list stays empty
	 * before the first reply.
	 */
	private ArrayList<AttendResult> mList;
	private LayoutInflater mInflater;
	
	public AttendDetailListAdapter(Context context) {
		mContext = context;
		initData();
	}
	
	private void initData() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setList(ArrayList<AttendResult> list) {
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
		// Called only for positions below getCount, so the list is set whenever this runs.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across setList calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttendDetailListAdapterHolder holder;
		
		// A recycled view already carries its holder as tag; only new views are inflated and
		// looked up.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.item__attend_detail, null);
			holder = new AttendDetailListAdapterHolder(
					(LinearLayout) convertView.findViewById(R.id.container),
					(TextView) convertView.findViewById(R.id.tvDate), 
					(TextView) convertView.findViewById(R.id.tvInDate), 
					(TextView) convertView.findViewById(R.id.tvOutDate), 
					(TextView) convertView.findViewById(R.id.tvResult)
				);
			convertView.setTag(holder);
		} else {
			holder = (AttendDetailListAdapterHolder) convertView.getTag();
		}
		
		AttendResult mData = mList.get(position);
		
		// The position != 0 test adds nothing, so odd rows get 0xffe3e3e3 and even rows, including
		// 0, get 0xffc4c4c4: rows 0, 1, 2 are dark, light, dark.
		if(position !=0 && position % 2 != 0) {
			holder.setBackColor(0xffe3e3e3);
		} else {
			holder.setBackColor(0xffc4c4c4);
		}
		
		holder.setDate(mData.getDate());
		holder.setInDate(mData.getIntime());
		holder.setOutDate(mData.getOuttime());
		holder.setStatus(mData.getStatus());
		
		
		return convertView;
	}
}
