/*
 * Confirmation step of PIN setup: compares the second entry with the one given through
 * setPassword, saves a match under "offlinePassword", and reports the outcome through
 * onPostSetting. The save happens before the callback, so the callback can rely on the stored
 * value.
 */
package com.dorvivia.mobilecontact.activity.password;

import android.content.Context;
import android.view.View;

import com.dorvivia.mobilecontact.R;
import com.library.utils.PreferUtil;

public abstract class PageSettingPasswordSecond extends PageBase {

  private Context mContext;
  private String mPassword;

  public PageSettingPasswordSecond(Context context, View layout) {
    super(context, layout);
    mContext = context;

    setInfoText(mContext.getString(R.string.msg_input_password_re));
    setLeftButtonVisibility(View.INVISIBLE);
  }

  /**
   * Must be called before four digits are entered on this page, since onInputSuccess compares
   * against this value.
   */
  public void setPassword(String password) {
    mPassword = password;
  }

  @Override
  public void clear() {
    super.clear();
  }

  @Override
  protected void onInputSuccess(String password) {
    if (mPassword.equals(password)) {
      PreferUtil.setPreferences(mContext, "offlinePassword", password);
      onPostSetting(true);
    } else {
      onPostSetting(false);
    }
  }

  public abstract void onPostSetting(boolean success);

}
