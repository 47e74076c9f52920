/*
 * Holds the title text and right-side icon of one tag row so the adapter can update a recycled
 * view.
 */
package com.dorvivia.mobilecontact.fragment.taglist;

import android.widget.ImageView;
import android.widget.TextView;

public class ChildListAdapterHolder {

    private TextView mTitleTextView;
    private ImageView ivRight;

    public ChildListAdapterHolder(TextView mTitleTextView, ImageView ivRight) {
        this.mTitleTextView = mTitleTextView;
        this.ivRight = ivRight;
    }

    public void setTag(String tag) {
        mTitleTextView.setText(tag);
    }
    public void setIvRight(int id){
        ivRight.setImageResource(id);
    }
}
