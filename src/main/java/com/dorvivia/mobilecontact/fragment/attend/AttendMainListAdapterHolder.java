/*
 * Keeps direct references to one attendance row's text views and two buttons so the adapter can
 * rebind a reused row cheaply. Each text setter writes one string into its matching view.
 * setDetailClick and setAttendClick replace the buttons' listeners. setAttendEnabled changes the
 * attend button's background and enabled state together.
 */
package com.dorvivia.mobilecontact.fragment.attend;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;

public class AttendMainListAdapterHolder {

    private TextView mTitle;
    private TextView mName;
    private TextView mAttend;
    private TextView mAbsence;
    private TextView mLate;
    private TextView mEarly;
    private TextView mLateearly;
    private TextView mError;
    /**
     * The adapter fills Title1 and Content1 with the rule's title and score, and Title2 and
     * Content2 with the user's own title and score.
     */
    private TextView mTvFailruleTitle1;
    private TextView mTvFailruleTitle2;
    private TextView mTvFailruleContent1;
    private TextView mTvFailruleContent2;

    private Button btnDetail;
    private Button btnAttend;

    /**
     * Every TextView parameter has the same type, so passing them in the wrong order still
     * compiles but fills the wrong labels. The adapter's call must follow this exact order.
     */
    public AttendMainListAdapterHolder(
            TextView title,
            TextView name,
            TextView attend,
            TextView absence,
            TextView late,
            TextView early,
            TextView lateearly,
            TextView error,
            TextView failruleTitle1,
            TextView failruleTitle2,
            TextView failruleContent1,
            TextView failruleContent2,
            Button detail,
            Button attend_check
    ) {
        this.mTitle = title;
        this.mName = name;
        this.mAttend = attend;
        this.mAbsence = absence;
        this.mLate = late;
        this.mEarly = early;
        this.mLateearly = lateearly;
        this.mError = error;
        this.mTvFailruleTitle1 = failruleTitle1;
        this.mTvFailruleTitle2 = failruleTitle2;
        this.mTvFailruleContent1 = failruleContent1;
        this.mTvFailruleContent2 = failruleContent2;

        this.btnDetail = detail;
        this.btnAttend = attend_check;
    }

    public void setTitle(String title) {
        this.mTitle.setText(title);
    }

    public void setName(String name) {
        this.mName.setText(name);
    }

    /**
     * Count values are shown exactly as the strings the adapter passes, with no formatting.
     */
    public void setAttend(String attend) {
        this.mAttend.setText(attend);
    }

    public void setAbsence(String absence) {
        this.mAbsence.setText(absence);
    }

    public void setLate(String late) {
        this.mLate.setText(late);
    }

    public void setEarly(String early) {
        this.mEarly.setText(early);
    }

    public void setLateearly(String lateearly) {
        this.mLateearly.setText(lateearly);
    }

    public void setError(String error) {
        this.mError.setText(error);
    }

    public void setFailruleTitle1(String failruleTitle1) {
        this.mTvFailruleTitle1.setText(failruleTitle1);
    }

    public void setFailruleTitle2(String failruleTitle2) {
        this.mTvFailruleTitle2.setText(failruleTitle2);
    }

    public void setFailruleContent1(String failruleContent1) {
        this.mTvFailruleContent1.setText(failruleContent1);
    }

    public void setFailruleContent2(String failruleContent2) {
        this.mTvFailruleContent2.setText(failruleContent2);
    }

    /**
     * setOnClickListener replaces any earlier listener, so rebinding a reused row leaves only the
     * current row's handler.
     */
    public void setDetailClick(View.OnClickListener click) {
        this.btnDetail.setOnClickListener(click);
    }

    public void setAttendClick(View.OnClickListener click) {
        this.btnAttend.setOnClickListener(click);
    }

    /**
     * Both branches set the background and the enabled flag. This way a reused row never keeps the
     * look or clickability left by a previous row.
     */
    public void setAttendEnabled(boolean enabled) {
        if (enabled) {
            this.btnAttend.setBackgroundResource(R.drawable.bg_corner_03dac6);
            this.btnAttend.setEnabled(true);
        } else {
            this.btnAttend.setBackgroundResource(R.drawable.bg_corner_disable);
            this.btnAttend.setEnabled(false);
        }
    }
}
