/*
 * Holds a single title TextView so that a row's title can be set without finding the view again.
 */
package com.dorvivia.mobilecontact.fragment.subcoursedetail;

import android.widget.TextView;

public class ChildListAdapterHolder {

    private TextView mGroupTitleTextView;

    public ChildListAdapterHolder(TextView textview) {
        mGroupTitleTextView = textview;
    }

    public void setGroupTitle( String text ) {
        mGroupTitleTextView.setText(text);
    }
}
