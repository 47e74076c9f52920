/*
 * Shows a list of ClassData entries as rows with an image, a title and a formatted count line, and
 * passes row taps to a subclass through onGroupItemClick. The constructor loads the inflater and a
 * string array from the given Context right away, so that Context must be usable at construction.
 * setGroupList swaps in the data and triggers a redraw. getView then inflates or reuses a row,
 * picks its image by subcourse, and attaches a click listener bound to that row's entry.
 */
package com.dorvivia.mobilecontact.fragment.subcoursedetail;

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
import com.dorvivia.mobilecontact.fragment.subcourselist.SubgroupListAdapterHolder;

import java.util.ArrayList;

public abstract class ChildListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClassData> mCourseList;
    /**
     * Loaded from R.array.list_count; only index 2 is read, as a format pattern for the count, so
     * the array needs at least three entries.
     */
    private String[] mSubgroupInfoString;

    public ChildListAdapter(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSubgroupInfoString = mContext.getResources().getStringArray(R.array.list_count);
    }

    public void setGroupList(ArrayList<ClassData> list) {
        // The caller's list is kept by reference; later changes to it appear only after another
        // notifyDataSetChanged.
        mCourseList = list;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until setGroupList is called the list is null and the adapter reports zero rows, so it
        // can be attached to a ListView before data arrives.
        return mCourseList == null ? 0 : mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCourseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubgroupListAdapterHolder holder;
        // A new row is inflated only when there is no recycled view; its four child views are
        // looked up once and kept in the holder stored as the view's tag.
        if( convertView == null ) {

            convertView = mInflater.inflate(R.layout.item__group_list, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.groupImageView);
            TextView groupUpdateCountTextview = (TextView) convertView.findViewById(R.id.groupUpdateCountTextView);
            TextView groupTitleTextview = (TextView) convertView.findViewById(R.id.groupTitleTextView);
            TextView groupInfoTextview = (TextView) convertView.findViewById(R.id.groupInfoTextView);

            holder = new SubgroupListAdapterHolder(imageView, groupUpdateCountTextview, groupTitleTextview, groupInfoTextview);

            convertView.setTag(holder);
        } else {
            holder = (SubgroupListAdapterHolder) convertView.getTag();
        }

        final ClassData groupData = mCourseList.get(position);
        // Subcourse "EMBA" or "BS" gets the emba image, "GMBA" or "MS" gets the gmba image, and
        // anything else, including a null subcourse, gets the smba image. The comparison ignores
        // case, so "bs" counts as "BS". Every branch uses the title field when Common.isKorean is
        // true and title_en otherwise.
        if( "EMBA".equalsIgnoreCase(groupData.getSubcourse()) || "BS".equalsIgnoreCase(groupData.getSubcourse()) ) {
            holder.setGroupImage(R.drawable.province_curriculum_emba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        } else if( "GMBA".equalsIgnoreCase(groupData.getSubcourse()) || "MS".equalsIgnoreCase(groupData.getSubcourse()) ) {
            holder.setGroupImage(R.drawable.province_curriculum_gmba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        } else {
            holder.setGroupImage(R.drawable.province_curriculum_smba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        }

        // The listener is replaced on every bind, so a recycled row reports the entry it shows
        // now, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGroupItemClick(groupData);
            }
        });

        return convertView;
    }

    public abstract void onGroupItemClick(ClassData data);

}
