/*
 * Lets the signed-in member view and edit their own contact profile, then save it to the server.
 * setLayout reads the member type and index from preferences, finds the matching record in the
 * local store through SnappyDbMgr, and fills the views through one AQuery instance. A photo change
 * runs photoSelect, then the camera or gallery, then onActivityResult, then a crop activity that
 * writes crop_image.jpeg, whose path is kept in mImgPath until the save. Confirm runs validString,
 * then requestProfileSave, which sends a multipart entity through NetworkMgr. onReceived merges
 * the server's reply into the local record and closes the screen; cropUri and mImgPath carry state
 * across these activity round trips.
 */
package com.dorvivia.mobilecontact.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.SnsData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupPhotoSelect;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

//프로파일 설정 화면
public class ProfileSettingFragment extends BaseFragment implements NetworkBridge {

    /**
     * Bound to the fragment's root view in onViewCreated; every view read and write goes through
     * it, so no method here may touch views before that call.
     */
    private AQuery mAQuery;
    /**
     * Set by setLayout from the memberType preference. It decides which fields are filled and
     * shown, which fields validString checks, and which fields and transaction ID
     * requestProfileSave sends.
     */
    private boolean isStudent;
    /**
     * Path of a cropped photo waiting to be uploaded; when empty, the save carries no photo part.
     * It is set when a crop returns and cleared by a photo delete or by deleteImgFile.
     */
    private String mImgPath="";
    /**
     * FileProvider URI shared between launching an intent and handling its result.
     * getPhotoFromCamera points it at pic.jpeg, and the FROM_CAMERA branch relies on that;
     * cropProcess and mkDir point it at crop_image.jpeg.
     */
    private Uri cropUri;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout params from the container are
        // applied to the root.
        return inflater.inflate(R.layout.fragment__my_profile_setting, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before setLayout, because setLayout and setListener both reach their views only
        // through this instance.
        mAQuery = new AQuery(view);

        // Any exception while loading the profile is printed, and the screen still goes on to get
        // its click handlers.
        try {
            setLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setListener();
    }

    /**
     * Request codes that tell onActivityResult which step returned: crop output, gallery pick or
     * camera capture.
     */
    public final static int AFTER_CROP		= 103;
    public final static int FROM_GALLERY	= 101;
    public final static int FROM_CAMERA	= 102;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves the thumbnail and
        // mImgPath as they were.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == FROM_GALLERY){
                // The DATA column gives a filesystem path for the picked image; it is used only to
                // find the file extension.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                String fPath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Only the first row is read. columnIndex is negative when the provider has no
                    // such column, which leaves fPath null.
                    if (cursor.moveToNext() && columnIndex >= 0) fPath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // The extension comes from the picked file's path, for example "/x/IMG_1.png"
                // gives "png" and the copy becomes pic.png in the app files dir. A provider that
                // gives no path (or one without an extension) gets "jpeg".
                String ext = fPath != null && fPath.contains(".") ? fPath.substring(fPath.lastIndexOf(".")+1) : "jpeg";
                // The picked image is copied into the app's files dir so that FileProvider can
                // hand a URI for it to the crop activity. Each pick overwrites the earlier
                // pic.<ext> copy.
                File sd = new File(getActivity().getFilesDir().getAbsolutePath() + "/pic."+ext);
                try {
                    // copyStream does not close its streams, so both are closed here after the
                    // copy.
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    FileOutputStream out = new FileOutputStream(sd);
                    copyStream(in, out);
                    out.close();
                    in.close();
                } catch (IOException e) {
                    ToastUtil.shortToast(getActivity(), "파일 생성 오류");
                }

                // The authority string must match the one the app's FileProvider is declared with,
                // or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.dorvivia.mobilecontact.fileprovider", sd);
                cropProcess(uri);
            } else if (requestCode == FROM_CAMERA){
                // The camera wrote the full image to pic.jpeg through EXTRA_OUTPUT.
                // captureOrientation rewrites it upright before the crop, so the crop step
                // receives pixels that are already rotated as the EXIF tag says.
                captureOrientation(cropUri);
                cropProcess(cropUri);
            }else if(requestCode == AFTER_CROP){
                // The crop activity wrote its result to this file through the EXTRA_OUTPUT set in
                // cropProcess; the returned intent's data is not read. The image is loaded with
                // memory caching off, because every crop reuses the same file name, at a target
                // width of 300.
                String path = getActivity().getFilesDir().getAbsolutePath() + "/crop_image.jpeg";
                mImgPath = path;
                mAQuery.id(R.id.thumbImageView).image(new File(path), false, 300, new BitmapAjaxCallback());
            }

        }

        // Passed on after the fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //region LAYOUT
    private void setLayout() throws Exception {
        // memberType picks one of three record lists and memberIdx picks the record within it.
        // Matching is by exact string equality on memberidx.
        String memberType = PreferUtil.getPreferences(getActivity(), "memberType");
        String memberIdx = PreferUtil.getPreferences(getActivity(), "memberIdx");
        // Matching ignores case, so "Student" and "STUDENT" both count as a student.
        isStudent = memberType.equalsIgnoreCase("student");
        String photoUrl = "";

        StudentData student = null;
        FacultyData faculty = null;
        StaffData staff = null;

        // Each branch scans its whole list and stops at the first record whose memberidx matches.
        // The name is shown in Korean or English as Common.isKorean says. A memberType outside the
        // three values fills no record fields and leaves photoUrl empty.
        if (isStudent) {
            //학생
            ArrayList<StudentData> array = SnappyDbMgr.getStudentData(getActivity());
            for (StudentData data : array) {
                if (data.getMemberidx().equals(memberIdx)) {
                    student = data;
                    break;
                }
            }

            photoUrl = student.getViewphotourl();
            mAQuery.id(R.id.nameTextView).text(Common.isKorean(getActivity()) ? student.getName() : student.getName_en());
            mAQuery.id(R.id.mobileTextView).text(student.getMobile());
            mAQuery.id(R.id.emailEditText).text(student.getEmail());
            setSns(student.getSns());
        } else if ("faculty".equalsIgnoreCase(memberType)) {
            //교수
            ArrayList<FacultyData> array = SnappyDbMgr.getFacultyData(getActivity());
            for (FacultyData data : array) {
                if (data.getMemberidx().equals(memberIdx)) {
                    faculty = data;
                    break;
                }
            }

            photoUrl = faculty.getViewphotourl();
            mAQuery.id(R.id.nameTextView).text(Common.isKorean(getActivity()) ? faculty.getName() : faculty.getName_en());
            mAQuery.id(R.id.mobileTextView).text(faculty.getMobile());
            mAQuery.id(R.id.emailEditText).text(faculty.getEmail());
            setSns(faculty.getSns());

        } else if ("staff".equalsIgnoreCase(memberType)) {
            //교직원
            ArrayList<StaffData> array = SnappyDbMgr.getStaffData(getActivity());
            for (StaffData data : array) {
                if (data.getMemberidx().equals(memberIdx)) {
                    staff = data;
                    break;
                }
            }
            photoUrl = staff.getViewphotourl();
            mAQuery.id(R.id.nameTextView).text(Common.isKorean(getActivity()) ? staff.getName() : staff.getName_en());
            mAQuery.id(R.id.mobileTextView).text(staff.getMobile());
            mAQuery.id(R.id.emailEditText).text(staff.getEmail());
            setSns(staff.getSns());
        }

        //profile
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            String path = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
            String fileName = MD5Crypto.encrypt(photoUrl);

            File file = new File(path+fileName);
            mAQuery.id(R.id.thumbImageView).image(file, false, 300, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    if (bm == null) {
                        iv.setImageResource(R.drawable.ic_noimg_list);
                    }
                }
            });
        } else {
            // Online, the photo is fetched by URL with memory and file caching on, at a target
            // width of 200, with a fallback drawable.
            mAQuery.id(R.id.thumbImageView).image(photoUrl, true, true, 200, R.drawable.ic_noimg_info);
        }

        // The student description is the user id, a newline, then the birth value and its label.
        // The order depends on language: with birth "1990" the Korean form is "1990" followed by
        // the label, and any other locale gives the label, then " : 1990".
        if (isStudent) {
            StringBuilder sb = new StringBuilder();
            sb.append(PreferUtil.getPreferences(getActivity(), "userId")).append("\n");

            if (Common.isKorean(getActivity())) {
                sb.append(student.getBirth()).append(getString(R.string.birth_year));
            } else {
                sb.append(getString(R.string.birth_year)).append(" : ").append(student.getBirth());
            }

            mAQuery.id(R.id.profileDescriptionTextView).text(sb.toString());

            // The match against "y" here is case-sensitive, unlike the SNS use flag in setSns,
            // which ignores case.
            mAQuery.id(R.id.checkBoxIsCurrent).checked(student.getIscurrent().equals("y"));

            mAQuery.id(R.id.krOfficeNameEditText).text(student.getCompany());
            mAQuery.id(R.id.enOfficeNameEditText).text(student.getCompany_en());

            mAQuery.id(R.id.krDeptEditText).text(student.getDepartment());
            mAQuery.id(R.id.enDeptEditText).text(student.getDepartment_en());

            mAQuery.id(R.id.krPositionEditText).text(student.getTitle());
            mAQuery.id(R.id.enPositionEditText).text(student.getTitle_en());

            //phone
            mAQuery.id(R.id.phoneEditText).text(student.getPhone());
        } else {
            // Non-students see only their user id. The phone field takes the tel value from
            // whichever of faculty or staff was found, and the company block is hidden.
            mAQuery.id(R.id.profileDescriptionTextView).text(PreferUtil.getPreferences(getActivity(), "userId"));
            if (faculty != null) {
                //phone
                mAQuery.id(R.id.phoneEditText).text(faculty.getTel());
            } else if (staff != null) {
                //phone
                mAQuery.id(R.id.phoneEditText).text(staff.getTel());
            }


            // Only students edit company, department and title, so the whole frame is removed from
            // the layout for everyone else.
            mAQuery.id(R.id.companyinfoFrame).gone();
        }
    }
    //endregion

    //region LISTENER
    private void setListener() {
        // All six clickable views share one listener, which dispatches by view id.
        mAQuery.id(R.id.thumbFrame).clicked(clickListener);

        mAQuery.id(R.id.confirmButton).clicked(clickListener);
        mAQuery.id(R.id.cancelButton).clicked(clickListener);

        mAQuery.id(R.id.cbSns01).clicked(clickListener);
        mAQuery.id(R.id.cbSns02).clicked(clickListener);
        mAQuery.id(R.id.cbSns03).clicked(clickListener);
    }

    private void setSns(ArrayList<SnsData> list) {
        // Fills three fixed rows by comparing each entry's site with the string resources,
        // ignoring case. Entries with any other site are skipped, and a repeated site overwrites
        // the earlier URL. A row whose use flag is not "y" is unchecked and disabled with the off
        // background; an enabled row keeps its layout defaults.
        for (SnsData data : list) {
            if (data.getSite().equalsIgnoreCase(getString(R.string.sns_facebook))) {
                mAQuery.id(R.id.editSns01).text(data.getUrl());
                if ("y".equalsIgnoreCase(data.getUse())) {
                    mAQuery.id(R.id.cbSns01).checked(true);
                } else {
                    mAQuery.id(R.id.cbSns01).checked(false);
                    mAQuery.id(R.id.editSns01).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
            } else if (data.getSite().equalsIgnoreCase(getString(R.string.sns_linkedin))) {
                mAQuery.id(R.id.editSns02).text(data.getUrl());
                if ("y".equalsIgnoreCase(data.getUse())) {
                    mAQuery.id(R.id.cbSns02).checked(true);
                } else {
                    mAQuery.id(R.id.cbSns02).checked(false);
                    mAQuery.id(R.id.editSns02).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
            } else if (data.getSite().equalsIgnoreCase(getString(R.string.sns_twitter))) {
                mAQuery.id(R.id.editSns03).text(data.getUrl());
                if ("y".equalsIgnoreCase(data.getUse())) {
                    mAQuery.id(R.id.cbSns03).checked(true);
                } else {
                    mAQuery.id(R.id.cbSns03).checked(false);
                    mAQuery.id(R.id.editSns03).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
            }
        }

        //값이 없을 경우도 처리해야 한다.
        if (Common.isNullString(mAQuery.id(R.id.editSns01).getText().toString())) {
            mAQuery.id(R.id.cbSns01).checked(false);
            mAQuery.id(R.id.editSns01).background(R.drawable.bg_stroke_edit_off).enabled(false);
        }

        if (Common.isNullString(mAQuery.id(R.id.editSns02).getText().toString())) {
            mAQuery.id(R.id.cbSns02).checked(false);
            mAQuery.id(R.id.editSns02).background(R.drawable.bg_stroke_edit_off).enabled(false);
        }

        if (Common.isNullString(mAQuery.id(R.id.editSns03).getText().toString())) {
            mAQuery.id(R.id.cbSns03).checked(false);
            mAQuery.id(R.id.editSns03).background(R.drawable.bg_stroke_edit_off).enabled(false);
        }

    }

    /**
     * position 0, 1 and 2 are the three SNS rows in setSns order. Checking a row with an empty
     * field prefills that site's base profile URL and enables it. Unchecking only disables the
     * field and keeps its text, so requestProfileSave still sends that URL, with use "n".
     */
    private void snsCheckAction(int position) {
        switch (position) {
            case 0 : {
                if (mAQuery.id(R.id.cbSns01).isChecked()) {
                    if (Common.isNullString(mAQuery.id(R.id.editSns01).getText().toString())) {
                        mAQuery.id(R.id.editSns01).text("https://www.facebook.com/").background(R.drawable.bg_stroke_edit).enabled(true);
                    } else {
                        mAQuery.id(R.id.editSns01).background(R.drawable.bg_stroke_edit).enabled(true);
                    }
                } else {
                    mAQuery.id(R.id.editSns01).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
                break;
            }

            case 1 : {
                if (mAQuery.id(R.id.cbSns02).isChecked()) {
                    if (Common.isNullString(mAQuery.id(R.id.editSns02).getText().toString())) {
                        mAQuery.id(R.id.editSns02).text("https://www.linkedin.com/in/").background(R.drawable.bg_stroke_edit).enabled(true);
                    } else {
                        mAQuery.id(R.id.editSns02).background(R.drawable.bg_stroke_edit).enabled(true);
                    }
                } else {
                    mAQuery.id(R.id.editSns02).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
                break;
            }

            case 2 : {
                if (mAQuery.id(R.id.cbSns03).isChecked()) {
                    if (Common.isNullString(mAQuery.id(R.id.editSns03).getText().toString())) {
                        mAQuery.id(R.id.editSns03).text("https://twitter.com/").background(R.drawable.bg_stroke_edit).enabled(true);
                    } else {
                        mAQuery.id(R.id.editSns03).background(R.drawable.bg_stroke_edit).enabled(true);
                    }
                } else {
                    mAQuery.id(R.id.editSns03).background(R.drawable.bg_stroke_edit_off).enabled(false);
                }
                break;
            }
        }
    }
    //endregion

    //region NETWORK EXECUTE
    private void requestProfileSave() throws UnsupportedEncodingException {
        // Text parts that can hold non-ASCII input are built with this charset. Parts built
        // without one (lang, scode, certno, userid, phone, tel, iscurrent) use the library's
        // default charset.
        Charset UTF8_CHARSET = Charset.forName("UTF-8");

        MultipartEntity entity = new MultipartEntity();

        // The entity travels to NetworkMgr inside this map under the key "%entity".
        HashMap<String,Object> data = new HashMap<String, Object>();
        // The photo part is added only while a cropped file is pending.
        if(Common.isNotNullString(mImgPath)) {
            File file = new File(mImgPath);
            entity.addPart("photo", new FileBody(file));
        }

        entity.addPart("lang", new StringBody(Common.getLocale(getActivity())));
        // scode is Common.getHash of the device's phone number, not the raw number.
        entity.addPart("scode", new StringBody(Common.getHash(Common.getPhoneNumber(getActivity()))));
        entity.addPart("certno", new StringBody(PreferUtil.getPreferences(getActivity(), "certNo")));
        entity.addPart("userid", new StringBody(PreferUtil.getPreferences(getActivity(), "userId")));
        entity.addPart("email", new StringBody(mAQuery.id(R.id.emailEditText).getText().toString(), UTF8_CHARSET));

        // Each SNS row sends three parts: its site name from the string resources, the field text,
        // and "y" or "n" from its checkbox. For example, an unchecked row holding a profile URL
        // sends that URL with use "n".
        entity.addPart("sns1site", new StringBody(getString(R.string.sns_facebook), UTF8_CHARSET));
        entity.addPart("sns1url", new StringBody(mAQuery.id(R.id.editSns01).getText().toString(), UTF8_CHARSET));
        entity.addPart("sns1use", new StringBody(mAQuery.id(R.id.cbSns01).isChecked() ? "y" : "n", UTF8_CHARSET));

        entity.addPart("sns2site", new StringBody(getString(R.string.sns_linkedin), UTF8_CHARSET));
        entity.addPart("sns2url", new StringBody(mAQuery.id(R.id.editSns02).getText().toString(), UTF8_CHARSET));
        entity.addPart("sns2use", new StringBody(mAQuery.id(R.id.cbSns02).isChecked() ? "y" : "n", UTF8_CHARSET));

        entity.addPart("sns3site", new StringBody(getString(R.string.sns_twitter), UTF8_CHARSET));
        entity.addPart("sns3url", new StringBody(mAQuery.id(R.id.editSns03).getText().toString(), UTF8_CHARSET));
        entity.addPart("sns3use", new StringBody(mAQuery.id(R.id.cbSns03).isChecked() ? "y" : "n", UTF8_CHARSET));

        // Logs each row's flag and URL, in row order.
        LogUtil.pointI(mAQuery.id(R.id.cbSns01).isChecked() ? "y" : "n");
        LogUtil.pointI(mAQuery.id(R.id.editSns01).getText().toString());

        LogUtil.pointI(mAQuery.id(R.id.cbSns02).isChecked() ? "y" : "n");
        LogUtil.pointI(mAQuery.id(R.id.editSns02).getText().toString());

        LogUtil.pointI(mAQuery.id(R.id.cbSns03).isChecked() ? "y" : "n");
        LogUtil.pointI(mAQuery.id(R.id.editSns03).getText().toString());

        // Students send phone and the six company fields under SET_STUDENT_INFO. Faculty and staff
        // both send only tel, under SET_FACULTY_INFO. The NetworkMgr object is not kept; the reply
        // comes back through onReceived, since this fragment is passed as the bridge.
        if (isStudent) {
            entity.addPart("phone", new StringBody(mAQuery.id(R.id.phoneEditText).getText().toString()));
            entity.addPart("company", new StringBody(mAQuery.id(R.id.krOfficeNameEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("company_en", new StringBody(mAQuery.id(R.id.enOfficeNameEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("department", new StringBody(mAQuery.id(R.id.krDeptEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("department_en", new StringBody(mAQuery.id(R.id.enDeptEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("title", new StringBody(mAQuery.id(R.id.krPositionEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("title_en", new StringBody(mAQuery.id(R.id.enPositionEditText).getText().toString(), UTF8_CHARSET));
            entity.addPart("iscurrent", new StringBody(mAQuery.id(R.id.checkBoxIsCurrent).isChecked() ? "y" : "n"));
            data.put("%entity", entity);
            new NetworkMgr(getActivity(), TR_ID.SET_STUDENT_INFO, data, this);
        } else {
            entity.addPart("tel", new StringBody(mAQuery.id(R.id.phoneEditText).getText().toString()));
            data.put("%entity", entity);
            new NetworkMgr(getActivity(), TR_ID.SET_FACULTY_INFO, data, this);
        }
    }

    /**
     * Only students are checked. Any of the six company, department or title fields that holds a
     * single quote, a double quote or a backslash fails the check; "O'Brien Co." does, for
     * example. Email and SNS URLs are never checked, and non-students always pass.
     */
    private boolean validString(){
        if (isStudent){
            String krCompany = mAQuery.id(R.id.krOfficeNameEditText).getText().toString();
            String enCompany = mAQuery.id(R.id.enOfficeNameEditText).getText().toString();
            String krDepartment = mAQuery.id(R.id.krDeptEditText).getText().toString();
            String enDepartment = mAQuery.id(R.id.enDeptEditText).getText().toString();
            String krTitle = mAQuery.id(R.id.krPositionEditText).getText().toString();
            String enTitle = mAQuery.id(R.id.enPositionEditText).getText().toString();

            if (krCompany.contains("'") || krCompany.contains("\"") || krCompany.contains("\\")) return false;
            if (enCompany.contains("'") || enCompany.contains("\"") || enCompany.contains("\\")) return false;
            if (krDepartment.contains("'") || krDepartment.contains("\"") || krDepartment.contains("\\")) return false;
            if (enDepartment.contains("'") || enDepartment.contains("\"") || enDepartment.contains("\\")) return false;
            if (krTitle.contains("'") || krTitle.contains("\"") || krTitle.contains("\\")) return false;
            if (enTitle.contains("'") || enTitle.contains("\"") || enTitle.contains("\\")) return false;
        }

        return true;
    }

    private void requestPhotoDelete() {
        // Sends an empty parameter map. The thumbnail changes only when a successful reply reaches
        // onReceived.
        HashMap<String,Object> data = new HashMap<String, Object>();
        new NetworkMgr(getActivity(), TR_ID.SET_EMPTY_PHOTO, data, this);
    }
    //endregion

    //region SUCCESS PROCESS
    private void cropProcess(Uri data){
        try {
            // Asks a crop activity for a 480 by 480 square JPEG of the source image given in data,
            // which is either the gallery copy or the camera's pic.jpeg.
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType (data, "image/*");

            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", false);
            intent.putExtra("return-data", true);
            intent.putExtra("scaleUpIfNeeded", true);//if image is smaller than output resolution scale it up.
            intent.putExtra("noFaceDetection", true);

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            String path = getActivity().getFilesDir().getAbsolutePath() + "/crop_image.jpeg";
            File file	= new File (path);
            // cropUri is pointed at crop_image.jpeg only after data has already been set as the
            // source. When the caller passed cropUri itself, the parameter still holds the old
            // value, so the source stays the camera file.
            cropUri =  FileProvider.getUriForFile(getActivity(), "com.dorvivia.mobilecontact.fileprovider", file);

            // The grant flags on the intent cover its data URI but not the output extra, so every
            // activity that can handle the crop intent is granted read and write on the output URI
            // explicitly.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities (intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra (MediaStore.EXTRA_OUTPUT, cropUri);

            // The result comes back as AFTER_CROP. If nothing can handle the intent, the exception
            // is only logged, and the user sees no change.
            startActivityForResult(intent, AFTER_CROP);
        }catch (Exception e) {
            LogUtil.pointI(e);
            e.printStackTrace();
        }

    }

    private void getPhotoFromCamera(){
        // The camera writes the full-size image to pic.jpeg through this URI. cropUri is set here
        // so that the FROM_CAMERA branch can find that file again.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = getActivity().getFilesDir().getAbsolutePath() + "/pic.jpeg";
        File file	= new File (path);
        cropUri =  FileProvider.getUriForFile(getActivity(), "com.dorvivia.mobilecontact.fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, FROM_CAMERA);

    }

    private void getPhotoFromGalleryImage(){
        // The picked image's URI comes back in the FROM_GALLERY branch of onActivityResult.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, FROM_GALLERY);
    }

    private void mkDir(){
        // Creates no directory. It grants read and write on both the crop_image.jpeg and pic.jpeg
        // URIs to two gallery app packages named below, and leaves cropUri pointing at the crop
        // file. photoSelect runs it before the popup, and any failure is only logged.
        try{
            String path = getActivity().getFilesDir().getAbsolutePath() + "/crop_image.jpeg";
            File file	= new File (path);
            cropUri =  FileProvider.getUriForFile(getActivity(), "com.dorvivia.mobilecontact.fileprovider", file);
            getActivity().grantUriPermission("com.sec.android.gallery3d", cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().grantUriPermission("com.google.android.apps.photos", cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String path2 = getActivity().getFilesDir().getAbsolutePath() + "/pic.jpeg";
            File file2	= new File (path2);
            Uri cropUri2 =  FileProvider.getUriForFile(getActivity(), "com.dorvivia.mobilecontact.fileprovider", file2);
            getActivity().grantUriPermission("com.sec.android.gallery3d", cropUri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().grantUriPermission("com.google.android.apps.photos", cropUri2, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }catch (Exception e) {
            LogUtil.point(e);
        }
    }

    /**
     * Removes the cropped file that mImgPath names. onReceived calls it after a successful student
     * save and after any failed save.
     */
    private void deleteImgFile() {
        try {
            File file = new File(mImgPath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is gone, so a later save must not attach it.
        mImgPath = "";
    }

    private void captureOrientation(Uri data){
        try{
            // The path is fixed to pic.jpeg, so this works only for the camera capture, whose file
            // the URI in data refers to.
            String path = getActivity().getFilesDir().getAbsolutePath() + "/pic.jpeg";


            // The whole capture is decoded at full size. An OutOfMemoryError is caught below and
            // leaves pic.jpeg unrotated.
            Bitmap captured = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data);

            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal. For example, ROTATE_90 gives 90 degrees, and the
            // bitmap is turned 90 degrees clockwise.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            Bitmap bmp = rotate(captured,exifDegree);
            // The file is rewritten at JPEG quality 100. Bitmap.compress writes no EXIF tag, so
            // the rotation cannot be applied a second time later.
            BitmapSaveToFileCach(path,bmp,100);
        }catch(	OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private File BitmapSaveToFileCach(String path, Bitmap image, int quality) {
        // Writes the bitmap as JPEG to path and returns the File even when compress failed. If
        // opening the stream fails, out stays null, and the empty catch in finally also absorbs
        // the failed close.
        FileOutputStream out = null;
        File file= null;
        try {
            file = new File(path);
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch(Exception e) {
            }
        }
        return file;
    }

    /**
     * 주어진 각도에 따라 비트맵을 회전한다
     *
     * @param bitmap Bitmap to rotate.
     * @param degrees Number of degrees.
     * @return Rotated bitmap.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        // Rotates about the bitmap's centre with filtering. For 90 or 270 degrees, width and
        // height swap: 4000x3000 becomes 3000x4000. The input is recycled only when a new bitmap
        // was made, so callers must use the return value. On OutOfMemoryError, a zero angle or a
        // null bitmap, the input comes back unchanged.
        if ((degrees != 0) && (bitmap != null)) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,(float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }



    public void copy(File src, File dst) throws IOException {
        // Copies src to dst with a 4 KB buffer. The nested finally blocks close both streams even
        // when a read or write throws.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024*4];
                int len;
                // The loop stops on the first read that returns 0 or less, and -1 marks end of
                // stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }



    public void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies with a 2 KB buffer until read returns -1. It closes neither stream; callers own
        // both.
        byte[] buffer = new byte[2048];
        int readBytes;
        while((readBytes = in.read(buffer)) != -1){
            out.write(buffer, 0, readBytes);
        }
    }
    //endregion

    //region EVENT HANDLER
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirm saves only after validString passes, and shows an invalid-character toast
            // otherwise. An encoding error from building the request is only printed.
            switch (view.getId()) {
                case R.id.confirmButton: {
                    if(validString()){
                        try {
                            requestProfileSave();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else{
                        ToastUtil.shortToast(getActivity(), R.string.error_invalid_char);
                    }

                    break;
                }

                case R.id.cancelButton: {
                    ((MainActivity)getActivity()).onBackPressed();
                    break;
                }

                case R.id.thumbFrame: {
                    photoSelect();
                    break;
                }

                // By the time the listener runs, a CompoundButton has already toggled itself, so
                // snsCheckAction reads the new checked state.
                case R.id.cbSns01: {
                    snsCheckAction(0);
                    break;
                }

                case R.id.cbSns02: {
                    snsCheckAction(1);
                    break;
                }

                case R.id.cbSns03: {
                    snsCheckAction(2);
                    break;
                }
            }
        }
    };

    private void photoSelect() {
        // Runs before the popup so that the gallery packages hold their URI grants before the user
        // makes a choice.
        mkDir();
        PopupPhotoSelect.showDialogPhotoSelect(getActivity(), new PopupPhotoSelect.OnPopupListener() {
            @Override
            public void onType(int type) {
                // 1: camera, 2: gallery, 3: delete photo
                switch (type) {
                    case PopupPhotoSelect.TYPE_CAMERA: {
                        getPhotoFromCamera();
                        break;
                    }

                    case PopupPhotoSelect.TYPE_GALLERY: {
                        getPhotoFromGalleryImage();
                        break;
                    }

                    case PopupPhotoSelect.TYPE_DELETE: {
                        // Delete goes straight to the server. Locally, mImgPath and the thumbnail
                        // change only when a successful reply arrives.
                        requestPhotoDelete();
                        break;
                    }
                }
            }
        });
    }
    //endregion

    @Override
    public void onReceived(boolean result, TR_ID trId, JSONObject data) {
        // A successful photo delete drops any pending crop and shows the placeholder drawable.
        if (result) {
            if (trId == TR_ID.SET_EMPTY_PHOTO) {
                mImgPath	= "";
                mAQuery.id(R.id.thumbImageView).image(R.drawable.ic_noimg_list);
            } else if (trId == TR_ID.SET_STUDENT_INFO) {
                // Parses the reply's "data" object and copies the editable fields into the local
                // student record with the same memberidx. Name and birth are not copied. The whole
                // list is written back, and a parse or store error is swallowed, so the success
                // popup still appears.
                deleteImgFile();

                try {
                    Gson gson = new Gson();
                    StudentData responseData = gson.fromJson(data.getJSONObject("data").toString(), StudentData.class);

                    ArrayList<StudentData> array = SnappyDbMgr.getStudentData(getActivity());

                    for (StudentData sdata : array) {
                        if (sdata.getMemberidx().equals(responseData.getMemberidx())) {

                            sdata.setEmail(responseData.getEmail());
                            sdata.setPhone(responseData.getPhone());

                            sdata.setSns(responseData.getSns());
                            sdata.setIscurrent(responseData.getIscurrent());
                            sdata.setCompany(responseData.getCompany());
                            sdata.setCompany_en(responseData.getCompany_en());
                            sdata.setDepartment(responseData.getDepartment());
                            sdata.setDepartment_en(responseData.getDepartment_en());
                            sdata.setTitle(responseData.getTitle());
                            sdata.setTitle_en(responseData.getTitle_en());

                            sdata.setPhotourl(responseData.getPhotourl());
                            sdata.setViewphotourl(responseData.getViewphotourl());

                            break;
                        }
                    }

                    SnappyDbMgr.putStudentData(getActivity(), array);
                } catch (Exception e) {
                }
            } else if (trId == TR_ID.SET_FACULTY_INFO) {
                // Faculty and staff share one transaction ID, so memberType is read again to
                // choose which record type to parse and which list to update. Only email, SNS, tel
                // and the two photo URLs are copied.
                String memberType = PreferUtil.getPreferences(getActivity(), "memberType");
                boolean isFaculty = memberType.equalsIgnoreCase("faculty");
                try {
                    if (isFaculty) {
                        Gson gson = new Gson();
                        FacultyData responseData = gson.fromJson(data.getJSONObject("data").toString(), FacultyData.class);

                        ArrayList<FacultyData> array = SnappyDbMgr.getFacultyData(getActivity());

                        for (FacultyData sdata : array) {
                            if (sdata.getMemberidx().equals(responseData.getMemberidx())) {

                                sdata.setEmail(responseData.getEmail());
                                sdata.setSns(responseData.getSns());
                                sdata.setTel(responseData.getTel());
                                sdata.setPhotourl(responseData.getPhotourl());
                                sdata.setViewphotourl(responseData.getViewphotourl());
                                break;
                            }
                        }

                        SnappyDbMgr.putFacultyData(getActivity(), array);
                    } else {
                        Gson gson = new Gson();
                        StaffData responseData = gson.fromJson(data.getJSONObject("data").toString(), StaffData.class);

                        ArrayList<StaffData> array = SnappyDbMgr.getStaffData(getActivity());

                        for (StaffData sdata : array) {
                            if (sdata.getMemberidx().equals(responseData.getMemberidx())) {

                                sdata.setEmail(responseData.getEmail());
                                sdata.setSns(responseData.getSns());
                                sdata.setTel(responseData.getTel());
                                sdata.setPhotourl(responseData.getPhotourl());
                                sdata.setViewphotourl(responseData.getViewphotourl());

                                break;
                            }
                        }

                        SnappyDbMgr.putStaffData(getActivity(), array);
                    }
                } catch (Exception e) {
                }
            }

            // Both save types end with a success popup. Closing it has MainActivity refresh the
            // user data and then go back, which again requires MainActivity as the host.
            if (trId == TR_ID.SET_FACULTY_INFO || trId == TR_ID.SET_STUDENT_INFO) {
                PopupDialog.showAlert(getActivity(), "", getString(R.string.msg_success_req_profile), new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int result) {
                        ((MainActivity)getActivity()).refreshUserData();
                        ((MainActivity)getActivity()).onBackPressed();
                    }
                });
            }
        } else {
            if (data != null) {
                // When the failure came with a body, the server's "errmsg" is shown. Without one,
                // a generic network error appears as a long toast.
                ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(data, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }

            // A failed save also discards the cropped file, so a retry saves without the new
            // photo. A failed photo delete leaves mImgPath as it is.
            if (trId == TR_ID.SET_FACULTY_INFO || trId == TR_ID.SET_STUDENT_INFO) {
                deleteImgFile();
            }
        }
    }

    private int exifOrientationToDegrees(int exifOrientation)	{
        // Maps the three rotation tags to 90, 180 and 270. Every other value, including the
        // mirrored orientations, returns 0, so no rotation is applied for them.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return   90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)   return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)   return 270;
        return 0;
    }
}
