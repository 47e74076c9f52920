/*
 * Offers a choice between camera, gallery and delete in a dialog and reports the pick as an int
 * code. All three text views share one click listener that maps the clicked view id to
 * TYPE_CAMERA, TYPE_GALLERY or TYPE_DELETE, passes it to the OnPopupListener if one is set, and
 * then dismisses. Outside touches do not close it, but the back key still can, without any
 * callback.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;

public class PopupPhotoSelect extends AlertDialog {
	
	/**
	 * Codes passed to OnPopupListener.onType: 1 camera, 2 gallery, 3 delete.
	 */
	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_GALLERY = 2;
	public static final int TYPE_DELETE = 3;

	private TextView Camera;
	private TextView Gallery;
	private TextView Delete;

	public PopupPhotoSelect(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PopupPhotoSelect(Context context, int theme) {
		super(context, theme);
	}

	public PopupPhotoSelect(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__photo_select);
		initXml();
	}

	public static void showDialogPhotoSelect(Context context, final OnPopupListener listener) {
		final PopupPhotoSelect popup = new PopupPhotoSelect(context);
		popup.setListener(listener);
		popup.show();
	}
	
    public interface OnPopupListener {
        public void onType(int type);
    }
    /**
     * Optional; each branch checks for null before calling it.
     */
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
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	        	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		Camera = (TextView)findViewById(R.id.Camera);
		Gallery = (TextView)findViewById(R.id.Gallery);
		Delete = (TextView)findViewById(R.id.Delete);
		
		// clickListener is a field initialiser, so it already exists when onCreate reaches this
		// point.
		Camera.setOnClickListener(clickListener);
		Gallery.setOnClickListener(clickListener);
		Delete.setOnClickListener(clickListener);
	}



	private View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Camera: 
					if(listener != null) listener.onType(TYPE_CAMERA);				
					break;
				case R.id.Gallery:
					if(listener != null) listener.onType(TYPE_GALLERY);	
					break;
				case R.id.Delete:
					if(listener != null) listener.onType(TYPE_DELETE);	
					break;
					
			}
			// Dismiss runs after the callback, so the listener is invoked while the dialog is
			// still showing.
			dismiss();
		}
	};
	

}
