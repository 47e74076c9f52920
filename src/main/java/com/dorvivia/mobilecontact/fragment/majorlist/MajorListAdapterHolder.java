/*
 * Keeps the single title view of a major row so the adapter can set its text without searching the
 * layout.
 */
package com.dorvivia.mobilecontact.fragment.majorlist;

import android.widget.TextView;

public class MajorListAdapterHolder {

    private TextView mTitleTextView;


    public MajorListAdapterHolder(TextView nameTextView) {
        this.mTitleTextView = nameTextView;

    }

    public void setName(String name) {
        mTitleTextView.setText(name);
    }
}
