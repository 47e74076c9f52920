package com.dorvivia.mobilecontact.fragment.majorlist;

import android.widget.TextView;

/**
 * Holds the single title view of a major row for reuse across binds.
 */
public class MajorListAdapterHolder {

    private TextView mProfessorNameTextView;


    public MajorListAdapterHolder(TextView nameTextView) {
        this.mProfessorNameTextView = nameTextView;

    }

    public void setName(String name) {
        mProfessorNameTextView.setText(name);
    }
}
