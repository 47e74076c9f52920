/*
 * Shows a notice dialog whose image comes from the saved preference "IMAGE_NOTICE", loaded through
 * AQuery. Tapping the image opens the URI saved under "IMAGE_NOTICE_LINK" with an ACTION_VIEW
 * intent and closes the dialog, but only when Common.isNotNullString accepts that preference.
 * Confirm just closes the dialog, while cancel first stores the current time, formatted by
 * TimeUtils.getLogTime, under "IMAGE_NOTICE_CHECK".
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.library.utils.PreferUtil;
import com.library.utils.TimeUtils;

public class PopupImageNotice extends AlertDialog {


	/**
	 * Set only by the Context-only constructor; the image load, the link intent and the preference
	 * reads and writes all use it.
	 */
	private Context mContext;
	private ImageView imageView;
	private Button btnConfirm;
	private Button btnCancel;

	public PopupImageNotice(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PopupImageNotice(Context context, int theme) {
		super(context, theme);
	}

	public PopupImageNotice(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__img_notice);
		initXml();
	}

	public static void showDialog(Context context) {
		final PopupImageNotice popup = new PopupImageNotice(context);
		popup.show();
	}

	private void initXml() {		
		setCanceledOnTouchOutside(false);
		// Clearing these flags lets the dialog window take focus and work with the soft keyboard;
		// the input mode keeps the keyboard hidden on open and resizes the window if it appears.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	        	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		AQuery aq = new AQuery(mContext);
		aq.id(imageView).image(PreferUtil.getPreferences(mContext, "IMAGE_NOTICE"));

		imageView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String link = PreferUtil.getPreferences(mContext, "IMAGE_NOTICE_LINK");
				// Without a link the tap does nothing and the dialog stays open.
				if(Common.isNotNullString(link)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link));
					mContext.startActivity(intent);
					dismiss();
				}
			}
		});
		
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the cancel button records this timestamp; confirm and the image tap leave
				// it unchanged.
				PreferUtil.setPreferences(mContext, "IMAGE_NOTICE_CHECK", TimeUtils.getLogTime(System.currentTimeMillis()));
				dismiss();
			}
		});
	}


}
