/*
 * Shows one list row per ClassData, choosing the icon, title and info text from the item's
 * subcourse value, and passes taps to a subclass through onItemClick. setGroupList replaces the
 * whole list at once. Row views are recycled through a holder stored in the view tag, so
 * findViewById runs once for each inflated row. Info lines are built by formatting entries of a
 * string-array resource with the item's count.
 */
package com.dorvivia.mobilecontact.fragment.subcourselist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.ClassData;

import java.util.ArrayList;

public abstract class SubgroupListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ClassData> mSubgroupList;
	/**
	 * Format patterns from R.array.list_count; getView reads indexes 0, 1 and 2, so the array must
	 * hold at least three entries.
	 */
	private String[] mSubgroupInfoString;

	private LayoutInflater mInflater;

	public SubgroupListAdapter(Context context) {
		mContext = context;
		mSubgroupList = new ArrayList<ClassData>();
		// Runs after mContext is set, because both the inflater and the string array are taken
		// from it.
		initData();
	}

	private void initData() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSubgroupInfoString = mContext.getResources().getStringArray(R.array.list_count);
	}

	/**
	 * Keeps the caller's list object rather than copying it, and a null list gives a count of
	 * zero.
	 */
	public void setGroupList(ArrayList<ClassData> goupList) {
		mSubgroupList = goupList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSubgroupList == null ? 0 : mSubgroupList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list.
		return mSubgroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubgroupListAdapterHolder holder;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is stored as the tag; the else branch relies on every row from this adapter
		// carrying that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item__group_list, null);

			holder = new SubgroupListAdapterHolder(
					(ImageView) convertView.findViewById(R.id.groupImageView),
					(TextView) convertView.findViewById(R.id.groupUpdateCountTextView),
					(TextView) convertView.findViewById(R.id.groupTitleTextView),
					(TextView) convertView.findViewById(R.id.groupInfoTextView));
			convertView.setTag(holder);
		} else {
			holder = (SubgroupListAdapterHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's item.
		final ClassData groupData = mSubgroupList.get(position);

		// Subcourse matching ignores case, and a null subcourse matches none of the names, so it
		// falls through to the last branch and gets the third curriculum icon.
		if ("faculty".equalsIgnoreCase(groupData.getSubcourse())) {
			holder.setGroupImage(R.drawable.province_professor);
			holder.setGroupTitle(mContext.getString(R.string.course_professor));
			// Pattern 0 is filled with the item's count and the localized professor label; pattern
			// 1 below does the same for staff.
			holder.setGroupInfo(String.format(mSubgroupInfoString[0],
					groupData.getCount(),
					mContext.getString(R.string.professor)));

		} else if ("staff".equalsIgnoreCase(groupData.getSubcourse())) {
			holder.setGroupImage(R.drawable.province_schoolstaff);
			holder.setGroupTitle(mContext.getString(R.string.course_staff));
			holder.setGroupInfo(String
					.format(mSubgroupInfoString[1], groupData.getCount(), mContext.getString(R.string.staff)));

		} else if ("all".equalsIgnoreCase(groupData.getSubcourse())) {
			// The title comes from the Korean or the English title field depending on
			// Common.isKorean, and this row shows a fixed message instead of a count.
			holder.setGroupImage(R.drawable.province_address);
			holder.setGroupTitle(Common.isKorean(mContext) ? groupData
					.getTitle() : groupData.getTitle_en());
			holder.setGroupInfo(mContext.getString(R.string.msg_course_all_data));

		} else {
			// EMBA and BS share one icon, GMBA and MS share another, and every other subcourse
			// gets a third; all three cases format pattern 2 with just the count.
			if ("EMBA".equalsIgnoreCase(groupData.getSubcourse())
					|| "BS".equalsIgnoreCase(groupData.getSubcourse())) {

				holder.setGroupImage(R.drawable.province_curriculum_emba);
				holder.setGroupTitle(Common.isKorean(mContext) ? groupData
						.getTitle() : groupData.getTitle_en());
				holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));

			} else {
				if ("GMBA".equalsIgnoreCase(groupData.getSubcourse())
						|| "MS".equalsIgnoreCase(groupData.getSubcourse())) {

					holder.setGroupImage(R.drawable.province_curriculum_gmba);
					holder.setGroupTitle(Common.isKorean(mContext) ? groupData
							.getTitle() : groupData.getTitle_en());
					holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));

				} else {
					holder.setGroupImage(R.drawable.province_curriculum_smba);
					holder.setGroupTitle(Common.isKorean(mContext) ? groupData
							.getTitle() : groupData.getTitle_en());
					holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
				}
			}
		}

		// A new listener is set on every bind, because a recycled view would otherwise report the
		// item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClick(groupData);
			}
		});

		return convertView;
	}

	/**
	 * Receives the item of the tapped row; the subclass decides where to go.
	 */
	public abstract void onItemClick(ClassData groupData);

}
