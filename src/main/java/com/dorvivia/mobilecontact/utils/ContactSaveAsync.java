/*
 * Saves a list of contacts into the device contacts under one group on a background thread,
 * optionally showing a horizontal progress dialog. The constructor picks the contact kind from the
 * first list element. doInBackground walks the list in order and casts each item to that kind.
 * Items with a photo URL are downloaded synchronously through AQuery and saved with PNG bytes in
 * the callback; the others are saved without a photo. Each save publishes a running count to the
 * dialog, and onPostExecute closes the dialog and shows a toast.
 */
package com.dorvivia.mobilecontact.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ContactSaveAsync extends AsyncTask<Void, Integer, Void> {

  private AQuery mAQuery;
  private Context mContext;
  private ArrayList  mList;
  /**
   * Number of items handled so far. It is raised in both the photo callback and the no-photo
   * branch, so with a dialog showing 10 items it ends at 10.
   */
  private int totalCount;
  private String mGroup;
  /**
   * 1 student, 2 faculty, 3 staff. It stays 0 for an empty list or an unrecognized first element,
   * and then the switch matches no case and nothing is saved.
   */
  private int member_type;
  private boolean isDialogShow;
  private ProgressDialog dialog;


  public ContactSaveAsync(Context context, String  group,ArrayList list ,boolean dialogshow){

    mContext = context;
    mAQuery = new AQuery(context);
    mList = list;
    mGroup = group;
    isDialogShow =dialogshow;

    // Only the first element decides the kind. A later element of another class fails its cast in
    // doInBackground with ClassCastException.
    if(mList!=null&&mList.size()>0 ){
      if(mList.get(0) instanceof StudentData){
        member_type=1;
      }else if( mList.get(0) instanceof FacultyData){
        member_type=2;
      }else if(mList.get(0) instanceof StaffData){
        member_type=3;
      }
    }

  }

  @Override
  protected void onPreExecute() {
    if(isDialogShow) {
      // The maximum is the list size, so the published count maps directly to progress, e.g. 4 of
      // 10. The dialog is not cancelable, so it stays up until onPostExecute.
      this.dialog = new ProgressDialog(
              new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
      dialog.setMessage(mContext.getString(R.string.msg_export_contact));
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      dialog.setMax(mList.size());
      dialog.setCancelable(false);
      dialog.show();
    }
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... params) {

    for(int i=0 ; i<mList.size() ; i++) {

      switch (member_type){
        case 1:
          final StudentData studentData = (StudentData) mList.get(i);
          if(!TextUtils.isEmpty(studentData.getPhotourl())) {
            // AQuery's sync blocks this worker thread until the download is done and the callback
            // has run, so contacts are saved strictly one after another in list order.
            AjaxCallback<Bitmap> bitmapAjaxCallback = new AjaxCallback<Bitmap>(){
              public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                // A failed download gives a null bitmap, which bitmapToByteArray turns into a null
                // photo, so the contact is still saved.
                new ContactsUtil().saveContacts(mContext ,mGroup ,studentData,bitmapToByteArray(bitmap));
                totalCount++;
                publishProgress(totalCount);
                super.callback(url, bitmap, status);
              }
            };
            bitmapAjaxCallback.url(studentData.getPhotourl()).type(Bitmap.class);
            mAQuery.sync(bitmapAjaxCallback);
          }else{
            // No photo URL: counted first, then saved without photo bytes.
            totalCount++;
            publishProgress(totalCount);
            new ContactsUtil().saveContacts(mContext ,mGroup ,studentData,null);
          }

          break;
        case 2:
          final FacultyData facultydata = (FacultyData) mList.get(i);
          if(!TextUtils.isEmpty(facultydata.getPhotourl())) {
            AjaxCallback<Bitmap> bitmapAjaxCallback = new AjaxCallback<Bitmap>(){
              public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                new ContactsUtil().saveContacts(mContext ,mGroup ,facultydata,bitmapToByteArray(bitmap));
                totalCount++;
                publishProgress(totalCount);
                super.callback(url, bitmap, status);
              }
            };
            bitmapAjaxCallback.url(facultydata.getPhotourl()).type(Bitmap.class);
            mAQuery.sync(bitmapAjaxCallback);
          }else{
            totalCount++;
            publishProgress(totalCount);
            new ContactsUtil().saveContacts(mContext ,mGroup ,facultydata,null);
          }
          break;
        case 3:
          final StaffData  staffdata= (StaffData) mList.get(i);
          if(!TextUtils.isEmpty(staffdata.getPhotourl())) {
            AjaxCallback<Bitmap> bitmapAjaxCallback = new AjaxCallback<Bitmap>(){
              public void callback(String url, Bitmap bitmap, AjaxStatus status) {
                new ContactsUtil().saveContacts(mContext ,mGroup ,staffdata,bitmapToByteArray(bitmap));
                totalCount++;
                publishProgress(totalCount);
                super.callback(url, bitmap, status);
              }
            };
            bitmapAjaxCallback.url(staffdata.getPhotourl()).type(Bitmap.class);
            mAQuery.sync(bitmapAjaxCallback);
          }else{
            totalCount++;
            publishProgress(totalCount);
            new ContactsUtil().saveContacts(mContext ,mGroup ,staffdata,null);
          }
          break;
      }

    }
    return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    // values[0] is the running totalCount.
    if(isDialogShow)   dialog.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if(isDialogShow)    dialog.dismiss();
    // Shown after every run, including one that saved nothing.
    Toast.makeText(mContext, R.string.save_complete, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
  }

  public byte[] bitmapToByteArray( Bitmap bitmap ) {
    // failed photo downloads arrive as null; save the contact without a photo
    if (bitmap == null) {
      return null;
    }

    ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
    // PNG is lossless, so the quality argument of 100 has no effect on the output.
    bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
    byte[] byteArray = stream.toByteArray() ;
    return byteArray ;
  }




}
