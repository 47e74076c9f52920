/*
 * Checks a completed four-digit entry against the PIN stored in preferences under
 * "offlinePassword" and reports the result through onPostInput, keeping the left button hidden. On
 * a mismatch the callback runs first and the warning text is set afterwards.
 */
package com.dorvivia.mobilecontact.activity.password;

import android.content.Context;
import android.view.View;

import com.dorvivia.mobilecontact.R;
import com.library.utils.PreferUtil;

public abstract class PageInputPassword extends PageBase {

  private Context mContext;

  public PageInputPassword(Context context, View layout) {
    super(context, layout);
    mContext = context;

    setLeftButtonVisibility(View.INVISIBLE);
    setInfoText(mContext.getString(R.string.msg_input_password));
  }

  @Override
  protected void onLeftButtonClick() {
    super.onLeftButtonClick();
  }

  public abstract void onPostInput(boolean success);

  @Override
  protected void onInputSuccess(String password) {
    String offlinePassword =
        PreferUtil.getPreferences(mContext, "offlinePassword");
    if (offlinePassword.equals(password)) {
      onPostInput(true);
    } else {
      onPostInput(false);
      setInfoText(mContext.getString(R.string.warning_wrong_password));
    }
  }
}
