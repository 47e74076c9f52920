/*
 * Feeds a ListView with class entries (ClassData), one row per entry, built from the
 * item__group_list layout and cached through a FavoriteListAdapterHolder kept as the row's tag. A
 * caller pushes a whole list through setGroupList, which replaces the backing list and asks the
 * list to redraw. getView then picks an icon from the entry's subcourse and a Korean or English
 * title from the locale. Row clicks go to the abstract onItemClick, which each creating screen
 * supplies.
 */
package com.dorvivia.mobilecontact.fragment.favorite;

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

public abstract class FavoriteListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ClassData> mSubgroupList;
    /**
     * Loaded once from R.array.list_count. Only index 2 is read, as a format pattern that takes
     * the entry's count, so the array needs at least three items.
     */
    private String[] mSubgroupInfoString;

    public FavoriteListAdapter(Context context) {
        mContext = context;
        // Starts empty so getCount returns 0 before any list arrives; setGroupList may later store
        // null, which getCount also reports as 0.
        mSubgroupList = new ArrayList<>();

        initData();
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSubgroupInfoString = mContext.getResources().getStringArray(R.array.list_count);
    }

    public void setGroupList(ArrayList<ClassData> subgroupList) {
        this.mSubgroupList = subgroupList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(mSubgroupList == null) return 0;
        return mSubgroupList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null check here: the position has to come from the list view, within
        // getCount.
        return mSubgroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow an entry when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteListAdapterHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item__group_list, null);

            holder = new FavoriteListAdapterHolder((ImageView) convertView.findViewById(R.id.groupImageView)
                    , (TextView) convertView.findViewById(R.id.groupUpdateCountTextView)
                    , (TextView) convertView.findViewById(R.id.groupTitleTextView)
                    , (TextView) convertView.findViewById(R.id.groupInfoTextView));

            convertView.setTag(holder);

        } else {
            // A recycled row carries the holder made when it was first inflated, so its views are
            // not looked up again.
            holder = (FavoriteListAdapterHolder) convertView.getTag();
        }

        final ClassData groupData = mSubgroupList.get(position);

        // The subcourse match ignores case: "emba" or "BS" take the first icon, "GMBA" or "ms" the
        // second, and anything else, including a null subcourse, the third. Title and info are set
        // the same way in all three branches.
        if ("EMBA".equalsIgnoreCase(groupData.getSubcourse()) || "BS".equalsIgnoreCase(groupData.getSubcourse())) {
            holder.setGroupImage(R.drawable.province_curriculum_emba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        } else if ("GMBA".equalsIgnoreCase(groupData.getSubcourse()) || "MS".equalsIgnoreCase(groupData.getSubcourse())) {
            holder.setGroupImage(R.drawable.province_curriculum_gmba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        } else {
            holder.setGroupImage(R.drawable.province_curriculum_smba);
            holder.setGroupTitle(Common.isKorean(mContext) ? groupData.getTitle() : groupData.getTitle_en());
            holder.setGroupInfo(String.format(mSubgroupInfoString[2], groupData.getCount()));
        }

        // A fresh listener is attached on every bind so a recycled row reports the entry it now
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(groupData);
            }
        });

        return convertView;
    }

    public abstract void onItemClick(ClassData classData);
}
