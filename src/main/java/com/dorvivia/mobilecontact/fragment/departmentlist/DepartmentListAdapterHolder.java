/*
 * Caches the title view of a department row for reuse.
 */
package com.dorvivia.mobilecontact.fragment.departmentlist;

import android.widget.TextView;

public class DepartmentListAdapterHolder {
	private TextView mTitleTextView;

	public DepartmentListAdapterHolder(TextView mTitleTextView) {
		this.mTitleTextView = mTitleTextView;
	}

	public void setTitle(String title) {
		this.mTitleTextView.setText(title);
	}
}
