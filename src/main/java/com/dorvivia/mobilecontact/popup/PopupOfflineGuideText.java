/*
 * Asks the user to confirm or decline through a two-button dialog whose heading can be replaced by
 * a caller-supplied title. showDialogOfflineGuideText turns off back-key cancelling, and touches
 * outside are ignored, so the user can close the dialog only through its buttons. Confirm reports
 * true and cancel reports false to the OnPopupListener, each followed by dismiss.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;

public class PopupOfflineGuideText extends AlertDialog {

	private Button mButtonConfirm;
	private Button mButtonCancel;
	private TextView mTextView;
	/**
	 * Optional heading; when null, the layout's own text in R.id.title stays.
	 */
	private String title;
	
	
	public PopupOfflineGuideText(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PopupOfflineGuideText(Context context, int theme) {
		super(context, theme);
	}

	public PopupOfflineGuideText(Context context, String title) {
		super(context);
		this.title = title;
	}

	public PopupOfflineGuideText(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__offline);
		initXml();
	}

	public static void showDialogOfflineGuideText(Context context, String title, final OnPopupListener listener) {
		final PopupOfflineGuideText popup = new PopupOfflineGuideText(context, title);
		popup.setListener(listener);
		// Together with setCanceledOnTouchOutside(false) in initXml, this leaves the two buttons
		// as the only ways the user can close the dialog.
		popup.setCancelable(false);
		popup.show();
	}
	
    public interface OnPopupListener {
        public void onConfirm(boolean isConfirm);
    }
    private OnPopupListener listener;
    public OnPopupListener getListener() {
        return listener;
    }
    public void setListener(OnPopupListener listener) {
        this.listener = listener;
    }
    

	private void initXml() {		
		setCanceledOnTouchOutside(false);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The soft keyboard stays hidden on open; if it appears, the window pans instead of
		// resizing.
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	        	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		mTextView = (TextView)findViewById(R.id.title);
		mButtonConfirm = (Button)findViewById(R.id.confirmButton);
		mButtonCancel = (Button)findViewById(R.id.cancelButton);
		
		if(this.title != null)
			mTextView.setText(this.title);
		
		mButtonConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is optional; with none set, both buttons only close the dialog.
				if(listener != null) listener.onConfirm(true);
				dismiss();
			}

		});
		
		mButtonCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) listener.onConfirm(false);
				dismiss();
			}
		});
	}


}
