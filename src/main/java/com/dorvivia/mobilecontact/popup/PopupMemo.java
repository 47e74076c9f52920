/*
 * Edits a free-text memo in a dialog: the text passed to showDialogMemo fills the field, and
 * confirm hands the trimmed text to an OnMemoListener. Confirm refuses text containing a single
 * quote, double quote or backslash, showing a toast and leaving the dialog open. Both buttons hide
 * the soft keyboard before dismissing, and cancel never calls the listener.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.library.utils.ToastUtil;

public class PopupMemo extends AlertDialog {


	private Context mContext;
	private EditText editMemo;
	private Button btnConfirm;
	private Button btnCancel;
	
	/**
	 * Starting text; the field is filled only when Common.isNotNullString accepts it.
	 */
	private String mMemo;

	public PopupMemo(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PopupMemo(Context context, int theme) {
		super(context, theme);
	}

	public PopupMemo(Context context, String memo) {
		super(context);
	    mContext = context;
	    mMemo = memo;
	}

	public PopupMemo(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__memo);
		initXml();
	}

	public static void showDialogMemo(Context context, String memo, final OnMemoListener listener) {
		final PopupMemo popup = new PopupMemo(context, memo);
		popup.setListener(listener);
		popup.show();
	}
	
    /**
     * Called once, on a successful confirm, with the trimmed memo.
     */
    public interface OnMemoListener {
        public void onMemo(String text);
    }
    private OnMemoListener listener;
    public OnMemoListener getListener() {
        return listener;
    }
    public void setListener(OnMemoListener listener) {
        this.listener = listener;
    }

	private void initXml() {		
		setCanceledOnTouchOutside(false);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	        	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		editMemo = (EditText)findViewById(R.id.editMemo);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		if(Common.isNotNullString(mMemo)) {
			editMemo.setText(mMemo);
		}
		
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String memo = editMemo.getText().toString();
				// Anything Common.isNullString flags is sent on as an empty string.
				if(Common.isNullString(memo)) memo = "";
				// The check runs on the untrimmed text; for example "it's" is rejected and nothing
				// reaches the listener.
				if(memo.contains("'") || memo.contains("\"") || memo.contains("\\")) {
					ToastUtil.shortToast(mContext, R.string.error_invalid_char);
				}
				else {
					if(listener != null) listener.onMemo(memo.trim());
					// The keyboard is hidden before dismiss, while the field's window token is
					// still valid.
					hideSoftKeyboard(editMemo);
					dismiss();
				}
			}
		});
		
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(editMemo);
				dismiss();
			}
		});
		
		
	}

	/**
	 * Asks the input method service to close the keyboard attached to the window of the given
	 * view.
	 */
	public void hideSoftKeyboard(View v) {
		InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
