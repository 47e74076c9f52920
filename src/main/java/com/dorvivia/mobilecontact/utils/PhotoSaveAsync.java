package com.dorvivia.mobilecontact.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.dorvivia.mobilecontact.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 오프라인 모드용 사진 저장. 각 사진을 받아 files/SNU/<MD5Crypto.encrypt(url)> 파일로 저장한다.
 */
public class PhotoSaveAsync extends AsyncTask<Void, Integer, Void> {

  private AQuery mAQuery;
  private Context mContext;
  private ArrayList<String> mList;
  private int totalCount;
  private boolean isDialogShow;
  private ProgressDialog dialog;


  public PhotoSaveAsync(Context context, ArrayList<String> list, boolean dialogshow){

    mContext = context;
    mAQuery = new AQuery(context);
    mList = list != null ? list : new ArrayList<String>();
    isDialogShow = dialogshow;

  }

  @Override
  protected void onPreExecute() {
    if(isDialogShow) {
      this.dialog = new ProgressDialog(
              new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
      dialog.setMessage(mContext.getString(R.string.running));
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      // The bar counts photos, so after three of ten are handled it shows 3/10.
      dialog.setMax(mList.size());
      dialog.setCancelable(false);
      dialog.show();
    }
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... params) {

    File dir = new File(mContext.getFilesDir().getAbsolutePath() + "/SNU/");
    if(!dir.exists()) {
      dir.mkdirs();
    }

    for(int i=0 ; i<mList.size() ; i++) {
      String url = mList.get(i);
      // Photos are named by their URL, and a new photo gets a new URL, so a saved file is kept.
      if(!TextUtils.isEmpty(url)) {
        File file = new File(dir, MD5Crypto.encrypt(url));
        if(!file.exists() || file.length() == 0) {
          AjaxCallback<byte[]> callback = new AjaxCallback<byte[]>();
          callback.url(url).type(byte[].class);
          // sync blocks until the download ends, so photos are saved one at a time in list order.
          mAQuery.sync(callback);
          saveFile(file, callback.getResult());
        }
      }
      totalCount++;
      publishProgress(totalCount);
    }
    return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    // values[0] is the running total of photos handled so far.
    if(isDialogShow)   dialog.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // Without the dialog the task runs silently, with neither progress nor toast.
    if(isDialogShow) {
      if(dialog.isShowing()) dialog.dismiss();
      Toast.makeText(mContext, R.string.save_complete, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 받은 사진 저장. 실패한 다운로드(null)는 건너뛰고, 쓰다 실패한 파일은 지운다.
   */
  private void saveFile(File file, byte[] data) {
    if(data == null || data.length == 0) {
      return;
    }
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      out.write(data);
    } catch (IOException e) {
      LogUtil.err(e, "photo save failed");
      file.delete();
    } finally {
      if(out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
