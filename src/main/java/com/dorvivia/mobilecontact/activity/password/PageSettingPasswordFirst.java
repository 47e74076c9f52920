/*
 * First step of PIN setup: it only chooses the prompt and hides the left button, leaving
 * onInputSuccess for the creator to supply. isSetting wins over isInstall, and with both false the
 * plain input prompt is shown. clear is widened to public.
 */
package com.dorvivia.mobilecontact.activity.password;

import android.content.Context;
import android.view.View;

import com.dorvivia.mobilecontact.R;

public abstract class PageSettingPasswordFirst extends PageBase {

  public PageSettingPasswordFirst(Context context, View layout,
      boolean isSetting, boolean isInstall) {
    super(context, layout);

    if (isSetting) {
      setInfoText(context.getString(R.string.msg_input_new_password));
    } else {
      if (isInstall) {
        setInfoText(context.getString(R.string.msg_install_password));
      } else {
        setInfoText(context.getString(R.string.msg_input_password));
      }
    }

    setLeftButtonVisibility(View.INVISIBLE);
  }

  @Override
  public void clear() {
    super.clear();
  }

}
