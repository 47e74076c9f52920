/*
 * Holds the four views of one course row so the adapter can fill a recycled row without looking
 * its views up again. Each setter writes to one view.
 */
package com.dorvivia.mobilecontact.fragment.courselist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.utils.LogUtil;

public class CourseListAdapterHolder {
	private ImageView mGroupImageView;
	private TextView mGroupUpdateCountTextView;
	private TextView mGroupTitleTextView;
	private TextView mGroupInfoTextView;

	public CourseListAdapterHolder(ImageView mGroupImageView, TextView mGroupUpdateCountTextView, TextView mGroupTitleTextView, TextView mGroupInfoTextView) {
		this.mGroupImageView = mGroupImageView;
		this.mGroupUpdateCountTextView = mGroupUpdateCountTextView;
		this.mGroupTitleTextView = mGroupTitleTextView;
		this.mGroupInfoTextView = mGroupInfoTextView;
	}

	public void setGroupImage(int resouresId) {
		this.mGroupImageView.setImageResource(resouresId);
	}

	/**
	 * The count view is hidden first, so it shows only for a parsable, non-zero number: "3" shows
	 * it, while "0", null or "abc" leave it hidden.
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
		this.mGroupTitleTextView.setText(title);
	}

	public void setGroupInfo(String info) {
		this.mGroupInfoTextView.setText(info);
	}
}
