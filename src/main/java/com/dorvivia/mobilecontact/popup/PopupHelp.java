/*
 * Shows a full-screen help dialog, and when it closes with its checkbox ticked, stores the
 * helpPopup preference as true.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.dorvivia.mobilecontact.R;
import com.library.utils.PreferUtil;

public class PopupHelp extends AlertDialog {

    private Button mButtonClose;
    private CheckBox checkBox;
    private Context context;


    public PopupHelp(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public PopupHelp(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__help);
        initXml();
    }

    public static void showDialogHelp(Context context){
        PopupHelp popupHelp = new PopupHelp(context);
        popupHelp.show();
    }

    private void initXml() {

        // Stretches the dialog window to fill the screen in both directions.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        mButtonClose = (Button) findViewById(R.id.closeButton);
        checkBox = (CheckBox) findViewById(R.id.againCheckBox);

        mButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupHelp.this.dismiss();
            }
        });
    }

    /**
     * Every close path ends here, including the close button and cancel, so helpPopup is written
     * as true whenever the box is checked at close; an unchecked box leaves any stored value as it
     * is.
     */
    @Override
    public void dismiss() {
        if(checkBox.isChecked()){
            PreferUtil.setPreferencesBoolean(context, "helpPopup", true);
        }
        super.dismiss();
    }
}
