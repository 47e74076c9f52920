/*
 * Shows a dialog for typing comma-separated tags, filled in with the given tags and offering
 * completions from the server's private tag list. onCreate inflates the layout and initXml wires
 * it up: it joins the initial tags into the text field, starts the GET_ALL_PRIVATE_TAG request
 * with this dialog as the NetworkBridge, and sets the button handlers. When the response arrives,
 * onReceived fills the field's completion adapter. When the user confirms, the checked text goes
 * to OnPopupListener and the dialog closes.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.ResponsePrivateTagData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PopupEditText extends AlertDialog implements NetworkBridge {

    private MultiAutoCompleteTextView mEditText;
    private TextView mTextView;
    private Button mButtonConfirm, mButtonCancel;
    private OnPopupListener listener;

    /**
     * Receives the whole text of the field, commas included, once it passes the character check.
     */
    public interface OnPopupListener {
        void onMessage(String tag);
    }


    private Context mContext;
    private String title;
    private ArrayList<String> tags;

    public OnPopupListener getListener() {
        return listener;
    }

    public PopupEditText(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PopupEditText(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The constructor used by showDialogEditText; tags may be null, which leaves the field empty.
     */
    public PopupEditText(Context context, String title, ArrayList<String> tags) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.tags = tags;
    }

    public PopupEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__edittext);
        initXml();
    }

    public static void showDialogEditText(Context context, String title, ArrayList<String> tags, final OnPopupListener listener){
        PopupEditText popupEditText = new PopupEditText(context, title, tags);
        popupEditText.setListener(listener);
        popupEditText.show();
    }

    public void setListener(OnPopupListener listener) {
        this.listener = listener;
    }

    private void initXml() {
        setCanceledOnTouchOutside(false);
        // Clearing these flags lets the text field inside an AlertDialog take focus and open the
        // soft keyboard. The input mode keeps the keyboard hidden at first and pans the window
        // when it appears.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mTextView = (TextView) findViewById(R.id.title);
        mEditText = (MultiAutoCompleteTextView) findViewById(R.id.edittext);
        mButtonConfirm = (Button) findViewById(R.id.confirmButton);
        mButtonCancel = (Button) findViewById(R.id.cancelButton);

        // Joins with commas and no spaces, e.g. ["work", "family"] becomes "work,family", matching
        // the comma tokenizer set below.
        if(tags != null) {
            String joined = "";
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);
                if (i == 0) {
                    joined += tag;
                } else {
                    joined += "," + tag;
                }
            }
            mEditText.setText(joined);
        }
        // The request runs while the field is already usable; completions appear only after
        // onReceived sets the adapter.
        setTagList();
        mEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        if(title != null)
            mTextView.setText(title);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Text containing a single quote, double quote or backslash is refused with a
                // toast, and the dialog stays open. Otherwise the text is passed on unchanged,
                // even when empty.
                String text = mEditText.getText().toString();
                if (Common.isNullString(text)) text = "";

                if(text.contains("'") || text.contains("\"") || text.contains("\\")){
                    ToastUtil.shortToast(mContext, R.string.error_invalid_char);
                    return ;
                }

                if(listener != null){
                    listener.onMessage(text);
                }
                hideSoftKeyboard(mEditText);
                PopupEditText.this.dismiss();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyboard(mEditText);
                PopupEditText.this.dismiss();
            }
        });
    }

    /**
     * Sends an empty parameter map; the result comes back through onReceived on this object.
     */
    public void setTagList() {
        HashMap<String, Object> param = new HashMap<>();

        new NetworkMgr(mContext, TR_ID.GET_ALL_PRIVATE_TAG, param, this);
    }

    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onReceived(boolean success, TR_ID trid, JSONObject json) {
        // A failed request leaves the field without completions and shows the user nothing. On
        // success, each returned TagData adds its tag string as one suggestion.
        if (!success) return;

        if (trid == TR_ID.GET_ALL_PRIVATE_TAG) {
            ResponsePrivateTagData response = new Gson().fromJson(json.toString(), ResponsePrivateTagData.class);
            ArrayList<String> tags = new ArrayList<>();

            for(TagData t : response.getData()){
                tags.add(t.getTag());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.item_autocomplete, tags);
            mEditText.setAdapter(adapter);
        }
    }
}
