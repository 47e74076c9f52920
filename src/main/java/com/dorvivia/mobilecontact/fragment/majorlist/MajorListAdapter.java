/*
 * Feeds a ListView with major entries, one text row each from item__simple_list, showing the
 * Korean or English title depending on the locale. setGroupList replaces the list and triggers a
 * redraw. Row clicks are passed to the abstract onGroupItemClick, which the owning fragment
 * implements.
 */
package com.dorvivia.mobilecontact.fragment.majorlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.MajorData;

import java.util.ArrayList;

public abstract class MajorListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until setGroupList is called; getCount treats null as empty, so no rows are drawn.
     */
    private ArrayList<MajorData> mMajorList;

    public MajorListAdapter(Context context) {
        mContext = context;

        initData();
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setGroupList(ArrayList<MajorData> majorList) {
        this.mMajorList = majorList;
        notifyDataSetChanged();
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(mMajorList == null) return 0;
        return mMajorList.size();
    }

    @Override
    public Object getItem(int position) {
        // The position has to be below getCount; there is no bounds check.
        return mMajorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not identify an entry across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MajorListAdapterHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item__simple_list, null);

            holder = new MajorListAdapterHolder((TextView) convertView.findViewById(R.id.groupTitleTextView));

            convertView.setTag(holder);

        } else {
            // A recycled row reuses the holder stored as its tag.
            holder = (MajorListAdapterHolder) convertView.getTag();
        }

        final MajorData groupData = mMajorList.get(position);

        holder.setName(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());

        // Rebound on every call so a recycled row reports the entry it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGroupItemClick(groupData);
            }
        });

        return convertView;
    }

    public abstract void onGroupItemClick(MajorData majorData);
}
