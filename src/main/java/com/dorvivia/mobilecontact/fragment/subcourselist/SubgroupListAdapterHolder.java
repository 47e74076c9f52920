/*
 * Caches the four views of one group row so the adapter can refill a recycled row without looking
 * them up again.
 */
package com.dorvivia.mobilecontact.fragment.subcourselist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.utils.LogUtil;

public class SubgroupListAdapterHolder {

	private ImageView mGroupImageView;
	private TextView mGroupUpdateCountTextView;
	private TextView mGroupTitleTextView;
	private TextView mGroupInfoTextView;

	public SubgroupListAdapterHolder(ImageView mGroupImageView,
			TextView mGroupUpdateCountTextView, TextView mGroupTitleTextView,
			TextView mGroupInfoTextView) {
		this.mGroupImageView = mGroupImageView;
		this.mGroupUpdateCountTextView = mGroupUpdateCountTextView;
		this.mGroupTitleTextView = mGroupTitleTextView;
		this.mGroupInfoTextView = mGroupInfoTextView;
	}

	public void setGroupImage(int resId) {
		mGroupImageView.setImageResource(resId);
	}

	/**
	 * Hides the badge first, then shows it only when count parses to a nonzero integer; "0" keeps
	 * it hidden, and null or non-numeric text is logged and also leaves it hidden.
	 */
	public void setUpdateCount(String count) {
		mGroupUpdateCountTextView.setVisibility(View.GONE);
		try {
			if (Integer.parseInt(count) != 0) {
				mGroupUpdateCountTextView.setText(count);
				mGroupUpdateCountTextView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			LogUtil.err(e);
		}
	}

	public void setGroupTitle(String title) {
		mGroupTitleTextView.setText(title);
	}

	public void setGroupInfo(String info) {
		mGroupInfoTextView.setText(info);
		// Made visible on every call, whatever visibility the layout starts with.
		mGroupInfoTextView.setVisibility(View.VISIBLE);
	}
}
