/*
 * Builds a dialog with no title whose content is a code-built LinearLayout: an indeterminate
 * spinner followed by a message, in a row or a column. Every size goes through dp, which scales
 * density-independent pixels by the display metrics, so the padding and the gaps stay in
 * proportion on any screen.
 */
package com.library.popup;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 진행 중 메시지를 보여주는 팝업 (원형 ProgressBar + 메시지)
 * AQuery.progress(Dialog)에 넘기면 요청이 시작될 때 보이고 끝나면 닫힌다.
 */
public class ProgressPopup extends Dialog {

    /**
     * Uses the row layout, with the message to the right of the spinner.
     */
    public ProgressPopup(Context context, String message) {
        this(context, message, false);
    }

    /**
     * @param context
     * @param message   표시할 메시지
     * @param isVertical true 이면 ProgressBar 아래에 메시지를 놓는다 (긴 동기화 메시지용), false 이면 옆에 놓는다
     */
    public ProgressPopup(Context context, String message, boolean isVertical) {
        super(context);
        // This must run before setContentView further down, because Android refuses window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Pixels for 20 dp, e.g. 40 at density 2.0. The same value also sets the gap to the
        // message.
        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView messageTextView = new TextView(context);
        messageTextView.setText(message);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In a column the message sits half the padding below the spinner (20 px at density 2.0).
        // In a row it gets the full padding on its left.
        if (isVertical) {
            params.topMargin = padding / 2;
        } else {
            params.leftMargin = padding;
        }
        layout.addView(messageTextView, params);

        setContentView(layout);
    }

    /**
     * applyDimension returns a float and the cast truncates it, e.g. 20 dp at density 1.33 gives
     * 26.6, which becomes 26.
     */
    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

}
