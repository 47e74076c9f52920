/*
 * Builds and shows app-styled AlertDialogs for an Activity, plus one shared progress spinner.
 * Callers either use a static showAlert, showConfirm, showList or showRadio helper, or set type,
 * title, message, items and listeners on an instance and call show(). crateDialog then picks a
 * builder method by type. Each dialog it builds sends its button clicks and cancels back to this
 * object's onClick and onCancel, which turn them into a single int for OnPopupCloseListener. The
 * progress methods are separate static code that keep one ProgressDialog in dlgProgress, so all
 * callers share and replace the same spinner.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;

public class PopupDialog implements
        DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {

    /**
     * Dialog kinds chosen by setType. crateDialog builds nothing for TYPE_CHECK or for an unset
     * type of 0, so show() then returns null.
     */
    public static final int TYPE_ALERT = 100;
    public static final int TYPE_ALERT_B = 99;
    public static final int TYPE_CONFIRM = 101;
    public static final int TYPE_LIST = 102;
    public static final int TYPE_RADIO = 103;
    public static final int TYPE_CHECK = 104;
    public static final int TYPE_LOADING = 105;

    /**
     * Result codes that TYPE_ALERT_B and TYPE_CONFIRM clicks pass to OnClose; a cancel reports -1
     * instead.
     */
    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_OK = 1;

    public static final int STAT_OPEN = 0;
    public static final int STAT_CLOSE = 1;
    public static final int STAT_DISMISS = 2;

    public static final int ICON_QUESTION = 201;
    public static final int ICON_EXCLAMATION = 202;


    /**
     * Receives one int per close: the button code, the tapped row index for lists, 0 for
     * TYPE_ALERT, or -1 when the dialog is cancelled.
     */
    public interface OnPopupCloseListener {
        void OnClose(int result);
    }

    /**
     * Because it extends DialogInterface.OnDismissListener, it can be handed straight to the
     * dialog, which then calls the inherited onDismiss(DialogInterface); this class never calls
     * OnDismiss().
     */
    public interface OnPopupDismissListener extends DialogInterface.OnDismissListener {
        void OnDismiss();
    }

    Activity ownerActivity;
    Dialog dialog;
    OnPopupCloseListener closeListener;
    OnPopupDismissListener dismissListener;
    int type;
    int icon;
    String title;
    String message;
    String[] items;
    String textYes = null;
    String textNo = null;
    static Dialog dlg;
    /**
     * The single spinner used by every static progress method; it lives beyond any one PopupDialog
     * instance.
     */
    static ProgressDialog dlgProgress;
    /**
     * Row checked when a TYPE_RADIO list opens; -1 leaves no row checked.
     */
    int selected = -1;

    public PopupDialog(Activity ownerActivity) {
        this.ownerActivity = ownerActivity;
    }

    /**
     * Casts the context, so passing anything other than an Activity throws ClassCastException
     * here.
     */
    public PopupDialog(Context ownerActivity) {
        this.ownerActivity = (Activity) ownerActivity;
    }

    public String getTextYes() {
        return textYes;
    }

    public String getTextNo() {
        return textNo;
    }

    public void setTextYes(String textYes) {
        this.textYes = textYes;
    }

    public void setTextNo(String textNo) {
        this.textNo = textNo;
    }

    /**
     * Rebuilds the dialog from the current fields on every call, so setters called after one
     * show() take effect on the next. Returns null when the type has no builder. A failure inside
     * dialog.show() is only printed, and this instance is still returned.
     */
    public PopupDialog show() {
        crateDialog();
        if (dialog == null) return null;
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public static PopupDialog showAlert(Activity ownerActivity, String title, String message, OnPopupCloseListener listener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_ALERT);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        return popup.show();
    }

    /**
     * Uses TYPE_ALERT_B: a plain-message dialog whose single button carries the given label and
     * reports BUTTON_OK.
     */
    public static PopupDialog showAlert(Activity ownerActivity, String title, String message, OnPopupCloseListener listener, String textYes) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setTextYes(textYes);
        popup.setType(TYPE_ALERT_B);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        return popup.show();
    }

    public static PopupDialog showAlert(Activity ownerActivity, String title, String message, OnPopupCloseListener listener, OnPopupDismissListener dismissListener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_ALERT);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        popup.setOnDismissListener(dismissListener);
        return popup.show();
    }

    public static PopupDialog showConfirm(Activity ownerActivity, String title, String message, OnPopupCloseListener listener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_CONFIRM);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        return popup.show();
    }

    public static PopupDialog showConfirm(Activity ownerActivity, String title, String message, OnPopupCloseListener listener, OnPopupDismissListener dismissListener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_CONFIRM);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        popup.setOnDismissListener(dismissListener);
        return popup.show();
    }

    /**
     * Sets both button labels; a null label falls back to the app's confirm or cancel string in
     * createConfirmDialog.
     */
    public static PopupDialog showConfirm(Activity ownerActivity, String title, String message, OnPopupCloseListener listener, String textYes, String textNo) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setTextNo(textNo);
        popup.setTextYes(textYes);
        popup.setType(TYPE_CONFIRM);
        popup.setTitle(title);
        popup.setMessage(message);
        popup.setCloselListener(listener);
        return popup.show();
    }

    public static PopupDialog showList(Activity ownerActivity, String title, String[] items, OnPopupCloseListener listener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_LIST);
        popup.setTitle(title);
        popup.setItems(items);
        popup.setCloselListener(listener);
        return popup.show();
    }

    /**
     * select is the row checked when the list opens; the close listener gets the index of the row
     * tapped.
     */
    public static PopupDialog showRadio(Activity ownerActivity, String title, String[] items, int select, OnPopupCloseListener listener) {

        PopupDialog popup = new PopupDialog(ownerActivity);
        popup.setType(TYPE_RADIO);
        popup.setTitle(title);
        popup.setItems(items);
        popup.setSelected(select);
        popup.setCloselListener(listener);
        return popup.show();
    }

    /**
     * dismiss and cancel do nothing before show() has built a dialog; cancel also reports -1
     * through onCancel.
     */
    public void dismiss() {
        if (dialog == null) return;
        dialog.dismiss();
    }

    public void cancel() {
        if (dialog == null) return;
        dialog.cancel();
    }

    /**
     * Clears the previous dialog first, so an unmatched type leaves dialog null instead of reusing
     * the last one.
     */
    private void crateDialog() {
        dialog = null;
        switch (this.type) {
            case TYPE_ALERT:
                dialog = createAlertDialog();
                break;
            case TYPE_ALERT_B:
                dialog = createAlertBDialog();
                break;
            case TYPE_CONFIRM:
                dialog = createConfirmDialog();
                break;
            case TYPE_LIST:
                dialog = createListDialog();
                break;
            case TYPE_RADIO:
                dialog = createRadioListDialog();
                break;
            case TYPE_LOADING:
                dialog = createLoadingDialog();
                break;
        }
    }

    /**
     * TYPE_LOADING is reachable only through setType followed by show(). It has no buttons, so its
     * only report to the close listener is -1 on cancel.
     */
    private Dialog createLoadingDialog() {
        ProgressDialog progress = new ProgressDialog(ownerActivity);
        progress.setTitle(getTitle());
        progress.setMessage(getMessage());
        progress.setOnDismissListener(this);
        progress.setOnCancelListener(this);
        return progress;
    }

    /**
     * From API 11 on, the message goes in as a custom view with black text; before that it goes
     * through setMessage. The single confirm button reports 0 through onClick.
     */
    private Dialog createAlertDialog() {
        View messageView = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog__text, null);
        TextView message = (TextView) messageView.findViewById(R.id.tv_msg);
        message.setText(getMessage());
        message.setTextColor(Color.BLACK);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ownerActivity, android.R.style.Theme_Holo_Light_Dialog));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getTitle());
        builder.setPositiveButton(ownerActivity.getString(R.string.button_confirm), this);
        builder.setOnCancelListener(this);
        builder.setOnDismissListener(dismissListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder.setMessage(getMessage());
        else
            builder.setView(messageView);

        return builder.create();
    }

    /**
     * Tapping a row closes the dialog and reports its index; the dialog has no buttons.
     */
    private Dialog createListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ownerActivity, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(getTitle());
        builder.setItems(getItems(), this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    /**
     * Built with the plain activity theme, unlike the Holo-wrapped builders. A single-choice list
     * does not close on selection by itself, which is why onClick dismisses it for TYPE_RADIO.
     */
    private Dialog createRadioListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(getTitle());
        builder.setSingleChoiceItems(getItems(), getSelected(), this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    /**
     * Labels fall back to the string resources when no custom text was set. For example,
     * showConfirm(..., null, "No") shows the confirm string and "No".
     */
    private Dialog createConfirmDialog() {

        String textConfirm = ownerActivity.getString(R.string.button_confirm);
        String textCancel = ownerActivity.getString(R.string.button_cancel);
        String textYes = getTextYes() != null ? getTextYes() : textConfirm;
        String textNo = getTextNo() != null ? getTextNo() : textCancel;
        View messageView = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog__text, null);
        TextView message = (TextView) messageView.findViewById(R.id.tv_msg);
        message.setText(getMessage());
        message.setTextColor(Color.BLACK);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ownerActivity, android.R.style.Theme_Holo_Light_Dialog));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getTitle());
        builder.setPositiveButton(textYes, this);
        builder.setNegativeButton(textNo, this);
        builder.setOnCancelListener(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder.setMessage(getMessage());
        else
            builder.setView(messageView);

        // The dismiss listener is set on the created dialog here, while createAlertDialog sets it
        // on the builder; both ways attach it to the same dialog.
        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(dismissListener);
        return dlg;


    }

    /**
     * Uses the activity theme and setMessage on every API level, with one positive button labelled
     * by textYes or the confirm string.
     */
    private Dialog createAlertBDialog() {
        String textConfirm = ownerActivity.getString(R.string.button_confirm);
        String textYes = getTextYes() != null ? getTextYes() : textConfirm;

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());
        builder.setPositiveButton(textYes, this);
        builder.setOnCancelListener(this);


        AlertDialog dlg = builder.create();
        dlg.setOnDismissListener(dismissListener);
        return dlg;

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconType(int icon_type) {
        this.icon = icon_type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Acts on the dialog that show() built, so it must follow show(). A later show() builds a new
     * dialog without this setting.
     */
    public void setCancelAble(boolean cancelAble) {
        dialog.setCancelable(cancelAble);
    }

    public void setOnDismissListener(OnPopupDismissListener listener) {
        dismissListener = listener;

    }

    public OnPopupCloseListener getCloselListener() {
        return closeListener;
    }

    public void setCloselListener(OnPopupCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Maps the click to a result by type. A confirm's positive button gives BUTTON_OK and its
     * negative button BUTTON_CANCEL; list types pass which straight through as the row index.
     * Nothing is reported when no close listener is set.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        if (closeListener == null) return;
        switch (type) {
            case TYPE_ALERT:
                closeListener.OnClose(0);
                break;
            case TYPE_ALERT_B:
                closeListener.OnClose(BUTTON_OK);
                break;
            case TYPE_CONFIRM:
                closeListener.OnClose(which == DialogInterface.BUTTON_POSITIVE ? BUTTON_OK : BUTTON_CANCEL);
                break;
            case TYPE_LIST:
                closeListener.OnClose(which);
                break;
            case TYPE_RADIO:
                closeListener.OnClose(which);
                dialogInterface.dismiss();
                break;
        }
    }

    /**
     * Cancellation reports -1, so callers can tell it apart from button and row results, which are
     * all 0 or above.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (closeListener == null) return;
        closeListener.OnClose(-1);
    }

    public void onDismiss(DialogInterface dialogInterface) {

    }

    /**
     * Builds a horizontal bar running from 0 to total that the user cannot cancel. It is neither
     * shown nor stored in dlgProgress, so the caller shows, updates and dismisses it.
     */
    static public ProgressDialog createProgressDialog(Context context, String message, int total) {
        ProgressDialog progressDlg = null;
        progressDlg = new ProgressDialog(context);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDlg.setMessage(message);
        progressDlg.setCancelable(false);
        progressDlg.setMax(total);

        return progressDlg;
    }


    /**
     * While the shared spinner is showing, returns it unchanged and ignores the new message.
     * Otherwise creates a new one with the Dialog style, without showing it.
     */
    public static ProgressDialog createProgress(Context context, String message) {
        if (dlgProgress != null) {
            if (dlgProgress.isShowing())
                return dlgProgress;
        }
        dlgProgress = new ProgressDialog(context, R.style.Dialog);
        dlgProgress.setMessage(message);
        dlgProgress.setIndeterminate(true);
        dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dlgProgress;
    }


    /**
     * Cancels a spinner that is already showing before building its replacement, then shows one
     * that the user cannot cancel. Errors while showing are printed, and the reference is still
     * returned.
     */
    public static ProgressDialog showProgress(Context context, String message) {
        if (dlgProgress != null) {
            if (dlgProgress.isShowing())
                dlgProgress.cancel();
        }
        try {
            dlgProgress = createProgress(context, message);
            dlgProgress.setCancelable(false);
            dlgProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlgProgress;
    }

    /**
     * Same as the other showProgress, except the caller chooses cancelability. Outside touches
     * never cancel it, and the cancel listener is attached only when cancelable is true.
     */
    public static ProgressDialog showProgress(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (dlgProgress != null) {
            if (dlgProgress.isShowing())
                dlgProgress.cancel();
        }
        try {
            dlgProgress = createProgress(context, message);
            dlgProgress.setCancelable(cancelable);
            dlgProgress.setCanceledOnTouchOutside(false);
            if (cancelable) dlgProgress.setOnCancelListener(cancelListener);

            dlgProgress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlgProgress;
    }

    /**
     * Does nothing when no spinner exists or it is already hidden; exceptions from dismiss are
     * printed rather than thrown.
     */
    public static void dismissProgress() {
        try {
            if (dlgProgress != null) {
                if (dlgProgress.isShowing()) {
                    dlgProgress.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only the shared spinner, not any PopupDialog instance.
     */
    public static boolean isShowing() {
        return dlgProgress != null && dlgProgress.isShowing();
    }


}
