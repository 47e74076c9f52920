/*
 * Shows tags one text row each, in one of two modes. In normal mode a tap passes the tag text to
 * onItemClick; in delete mode it passes the tag id to onDeleteClick and the right-side icon
 * changes. The list and the mode are set from outside, removeTag edits the held list in place, and
 * subclasses supply both callbacks.
 */
package com.dorvivia.mobilecontact.fragment.taglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.dto.TagData;

import java.util.ArrayList;

public abstract class ChildListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setList is called, and getCount reports zero until then.
     */
    private ArrayList<TagData> mList;
    /**
     * Each click listener reads this when the tap happens, so a mode switch also affects rows
     * already on screen.
     */
    private boolean deleteMode;

    private LayoutInflater mInflater;

    public ChildListAdapter(Context context) {
        mContext = context;
        initData();
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setList(ArrayList<TagData> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setMode(boolean delete){
        if(delete){
            deleteMode = true;
        } else {
            deleteMode = false;
        }
        // Redraws the rows so each right-side icon matches the new mode.
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry whose id equals tagId, and nothing when no entry has it. tagId must
     * not be null and the list must already be set.
     */
    public void removeTag(String tagId) {

        int position = -1;

        for (int i = 0; i < mList.size(); i++) {
            if (tagId.equals(mList.get(i).getTagid())) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            // Removes the entry from the same list object given to setList, so the caller's list
            // also shrinks.
            mList.remove(position);
        }
        // Called even when no entry matched.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildListAdapterHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item__simple_list, null);

            holder = new ChildListAdapterHolder(
                    (TextView) convertView.findViewById(R.id.groupTitleTextView),
                    (ImageView) convertView.findViewById(R.id.arrowImageView));
            convertView.setTag(holder);
        } else {
            holder = (ChildListAdapterHolder) convertView.getTag();
        }

        final TagData data = mList.get(position);
        holder.setTag(data.getTag());

        // Replaced on every bind so a recycled row reports its current item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(deleteMode){
                    onDeleteClick(data.getTagid());
                } else {
                    onItemClick(data.getTag());
                }
            }
        });

        // Both branches set the icon, because a recycled row may still show the icon of the other
        // mode.
        if(deleteMode){
            holder.setIvRight(R.drawable.list_del_off);
        } else {
            holder.setIvRight(R.drawable.ic_list_arrow_selector);
        }

        return convertView;
    }

    public abstract void onItemClick(String tag);
    public abstract void onDeleteClick(String id);

}
