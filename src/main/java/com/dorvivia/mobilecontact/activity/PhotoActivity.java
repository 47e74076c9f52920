/*
 * Shows one image from the URL in the "data" intent extra, or the bundled placeholder when that
 * extra is empty. The views are filled by field-name mapping before any of them is used. Tapping
 * the close button or touching the mapped view ends the screen with no exit animation.
 */
package com.dorvivia.mobilecontact.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.library.utils.UIHelper;

public class PhotoActivity extends BaseActivity {
	private ImageView ivPhoto;
	private ProgressBar progressBar;
	private View view;
	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__photo);

		// 필드 이름으로 뷰를 매핑한다.
		UIHelper.mappingViews(this);
		AQuery aQuery = new AQuery(this);

		String imgUrl = getIntent().getStringExtra("data");
		if (Common.isNotNullString(imgUrl)) {
			// The cached bitmap, if any, is passed as the preset so it shows while the download
			// runs.
			Bitmap cacheImage = aQuery.getCachedImage(imgUrl);
			aQuery.id(ivPhoto).progress(progressBar).image(imgUrl, true, true, 0, R.drawable.thumbnail_info_photo, cacheImage, -1);
		} else {
			aQuery.id(ivPhoto).progress(progressBar).image(R.drawable.thumbnail_info_photo);
			// No download starts in this branch, so the progress bar is hidden by hand.
			aQuery.id(progressBar).gone();
		}

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// finish() is already requested on the first touch event, such as the finger going
				// down; returning false leaves the event unconsumed.
				return false;
			}
		});
	}

	@Override
	public void finish() {
		// Both close paths go through here, so neither of them plays an exit transition.
		overridePendingTransition(0, 0);
		super.finish();
	}

}
