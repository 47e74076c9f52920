/*
 * Holds the four views of one favorite row so the adapter can fill them without searching the
 * layout again. Each setter writes one view.
 */
package com.dorvivia.mobilecontact.fragment.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.utils.LogUtil;

public class FavoriteListAdapterHolder {

    private ImageView mGroupImageView;
    private TextView mGroupUpdateCountTextView;
    private TextView mGroupTitleTextView;
    private TextView mGroupInfoTextView;

    public FavoriteListAdapterHolder(ImageView groupImageView, TextView groupUpdateCountTextView, TextView groupTitleTextView, TextView groupInfoTextView) {
        this.mGroupImageView = groupImageView;
        this.mGroupUpdateCountTextView = groupUpdateCountTextView;
        this.mGroupTitleTextView = groupTitleTextView;
        this.mGroupInfoTextView = groupInfoTextView;
    }

    public void setGroupImage(int resourceId) {
        mGroupImageView.setImageResource(resourceId);
    }

    /**
     * Hides the badge first, then shows it only when the text parses to a non-zero integer. "3"
     * shows "3" and "0" stays hidden. Null or non-numeric text throws, is logged, and leaves the
     * badge hidden.
     */
    public void setUpdateCount(String updateCount) {
        mGroupUpdateCountTextView.setVisibility(View.GONE);
        try {
            if (Integer.parseInt(updateCount) != 0) {
                mGroupUpdateCountTextView.setText(updateCount);
                mGroupUpdateCountTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.err(e);
        }

    }

    public void setGroupTitle(String title) {
        mGroupTitleTextView.setText(title);
    }

    /**
     * Makes the info line visible each time its text is set, whatever the layout's starting
     * visibility.
     */
    public void setGroupInfo(String info) {
        mGroupInfoTextView.setText(info);
        mGroupInfoTextView.setVisibility(View.VISIBLE);
    }
}
