/*
 * Backs a list where each row is one course, showing its title and five three-way radio groups for
 * mobile, email, company, birth and phone sharing. getView turns each stored share code ("n", "q"
 * or "y") into a column 0–2 with getSeekValue, and then into a button id with getCheckViewId. It
 * also wires each of the fifteen buttons to send its field name and code through
 * requestOpenInfoSetting. When the server call succeeds, the callback rewrites the list stored in
 * SnappyDbMgr and replaces the adapter's list with it, so rows redraw from what was saved; on
 * failure only a toast is shown.
 */
package com.dorvivia.mobilecontact.fragment.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 공개 정보 설정 List Adapter
 */

public class OpenInfoListAdapter extends BaseAdapter {

    /**
     * Field names sent as the "item" parameter and matched again in the response callback to pick
     * which ShareData setter runs, so both uses depend on these exact strings.
     */
    public static final String ITEM_MOBILE = "mobile";
    public static final String ITEM_EMAIL = "email";
    public static final String ITEM_COMPANY = "company";
    public static final String ITEM_BIRTH = "birth";
    public static final String ITEM_PHONE = "phone";

    /**
     * Rows shown, one per course; may be null, in which case getCount reports 0. Replaced by
     * setList and by each successful save.
     */
    private ArrayList<ShareData> mShareList;
    private Context mContext;

    /**
     * Used only to set the row title text in getView.
     */
    private AQuery mAQuery;

    private LayoutInflater mInflater;

    public OpenInfoListAdapter(Context context, ArrayList<ShareData> shareList) {
        super();
        this.mContext = context;
        this.mShareList = shareList;
        this.mAQuery = new AQuery(context);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the whole list by reference and redraws every visible row.
     */
    public void setList(ArrayList<ShareData> data) {
        this.mShareList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.mShareList == null) {
            return 0;
        }
        return this.mShareList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mShareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change whenever the list is
        // replaced.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        ProfessorListAdapterHolder holder = null;
        // A fresh row is inflated and its 21 views (title, five groups, fifteen buttons) are
        // looked up once; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item__open_info_list, null);

            holder = new ProfessorListAdapterHolder();
            holder.title = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.radioGroup01 = (RadioGroup)convertView.findViewById(R.id.radioGroup1);
            holder.radioGroup02 = (RadioGroup)convertView.findViewById(R.id.radioGroup2);
            holder.radioGroup03 = (RadioGroup)convertView.findViewById(R.id.radioGroup3);
            holder.radioGroup04 = (RadioGroup)convertView.findViewById(R.id.radioGroup4);
            holder.radioGroup05 = (RadioGroup)convertView.findViewById(R.id.radioGroup5);

            holder.radio01 = (RadioButton)convertView.findViewById(R.id.radio0);
            holder.radio02 = (RadioButton)convertView.findViewById(R.id.radio1);
            holder.radio03 = (RadioButton)convertView.findViewById(R.id.radio2);
            holder.radio04 = (RadioButton)convertView.findViewById(R.id.radio3);
            holder.radio05 = (RadioButton)convertView.findViewById(R.id.radio4);
            holder.radio06 = (RadioButton)convertView.findViewById(R.id.radio5);
            holder.radio07 = (RadioButton)convertView.findViewById(R.id.radio6);
            holder.radio08 = (RadioButton)convertView.findViewById(R.id.radio7);
            holder.radio09 = (RadioButton)convertView.findViewById(R.id.radio8);
            holder.radio10 = (RadioButton)convertView.findViewById(R.id.radio9);
            holder.radio11 = (RadioButton)convertView.findViewById(R.id.radio10);
            holder.radio12 = (RadioButton)convertView.findViewById(R.id.radio11);
            holder.radio13 = (RadioButton)convertView.findViewById(R.id.radio12);
            holder.radio14 = (RadioButton)convertView.findViewById(R.id.radio13);
            holder.radio15 = (RadioButton)convertView.findViewById(R.id.radio14);

            convertView.setTag(holder);
        }
        else {
            holder = (ProfessorListAdapterHolder)convertView.getTag();
        }

        // The course string is both the row title and the key that the listeners below send to the
        // server.
        final ShareData rowData = this.mShareList.get(position);
        final String code = rowData.getCourse();
        mAQuery.id(holder.title).text(code);

        // Example: getMobile() returning "q" gives column 1, which for radioGroup1 resolves to
        // R.id.radio1, so the middle button is checked.
        holder.radioGroup01.check(getCheckViewId(R.id.radioGroup1, getSeekValue(rowData.getMobile())));
        holder.radioGroup02.check(getCheckViewId(R.id.radioGroup2, getSeekValue(rowData.getEmail())));
        holder.radioGroup03.check(getCheckViewId(R.id.radioGroup3, getSeekValue(rowData.getCompany())));
        holder.radioGroup04.check(getCheckViewId(R.id.radioGroup4, getSeekValue(rowData.getBirth())));
        holder.radioGroup05.check(getCheckViewId(R.id.radioGroup5, getSeekValue(rowData.getPhone())));

        // Listeners are set on every bind, not only on inflate, because a recycled row must send
        // the course of its current position. Each button passes its field and the code for its
        // column, e.g. radio02 sends mobile with "q".
        holder.radio01.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_MOBILE, getShareValue(0));
            }
        });
        holder.radio02.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_MOBILE, getShareValue(1));
            }
        });
        holder.radio03.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_MOBILE, getShareValue(2));
            }
        });
        holder.radio04.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_EMAIL, getShareValue(0));
            }
        });
        holder.radio05.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_EMAIL, getShareValue(1));
            }
        });
        holder.radio06.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_EMAIL, getShareValue(2));
            }
        });
        holder.radio07.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_COMPANY, getShareValue(0));
            }
        });
        holder.radio08.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_COMPANY, getShareValue(1));
            }
        });
        holder.radio09.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_COMPANY, getShareValue(2));
            }
        });
        holder.radio10.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_BIRTH, getShareValue(0));
            }
        });
        holder.radio11.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_BIRTH, getShareValue(1));
            }
        });
        holder.radio12.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_BIRTH, getShareValue(2));
            }
        });
        holder.radio13.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_PHONE, getShareValue(0));
            }
        });
        holder.radio14.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_PHONE, getShareValue(1));
            }
        });
        holder.radio15.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                requestOpenInfoSetting(code, ITEM_PHONE, getShareValue(2));
            }
        });

        return convertView;
    }

    /**
     * Maps a share code to a column: "n" to 0, "q" to 1, "y" to 2; any other string falls back to
     * 0. A null argument throws on equals.
     */
    private int getSeekValue(String str) {
        int col = 0;
        if (str.equals("n")) {
            col = 0;
        }
        else if (str.equals("q")) {
            col = 1;
        }
        else if (str.equals("y")) {
            col = 2;
        }
        return col;
    }

    /**
     * Inverse of getSeekValue for columns 0–2; any other column yields "q".
     */
    private String getShareValue(int row) {
        String str = "q";
        switch (row) {
            case 0:
                str = "n";
                break;
            case 1:
                str = "q";
                break;
            case 2:
                str = "y";
                break;
        }
        return str;
    }

    /**
     * Resolves the button to check from a group id and a column. Ids run in layout order, three
     * per group, so group N column c is radio(3*(N-1)+c); e.g. radioGroup4, column 2 gives 3*3+2,
     * that is radio11. An unknown group or column returns 0.
     */
    private int getCheckViewId(int groupId, int row) {
        int resId = 0;
        switch (groupId) {
            case R.id.radioGroup1:
                switch (row) {
                    case 0: resId = R.id.radio0; break;
                    case 1: resId = R.id.radio1; break;
                    case 2: resId = R.id.radio2; break;
                }
                break;
            case R.id.radioGroup2:
                switch (row) {
                    case 0: resId = R.id.radio3; break;
                    case 1: resId = R.id.radio4; break;
                    case 2: resId = R.id.radio5; break;
                }
                break;
            case R.id.radioGroup3:
                switch (row) {
                    case 0: resId = R.id.radio6; break;
                    case 1: resId = R.id.radio7; break;
                    case 2: resId = R.id.radio8; break;
                }
                break;
            case R.id.radioGroup4:
                switch (row) {
                    case 0: resId = R.id.radio9; break;
                    case 1: resId = R.id.radio10; break;
                    case 2: resId = R.id.radio11; break;
                }
                break;
            case R.id.radioGroup5:
                switch (row) {
                    case 0: resId = R.id.radio12; break;
                    case 1: resId = R.id.radio13; break;
                    case 2: resId = R.id.radio14; break;
                }
                break;
        }

        return resId;
    }

    /**
     * Sends one field's new sharing code for a course as TR_ID.SET_SHARE with course, item and
     * share parameters. Local data changes only inside the success callback.
     */
    @SuppressWarnings("unchecked")
    private void requestOpenInfoSetting(final String course, final String item, final String share) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course", course);
        params.put("item", item);
        params.put("share", share);

        new NetworkMgr(this.mContext, TR_ID.SET_SHARE, params,
        new NetworkBridge() {
            @Override
            public void onReceived(boolean isOK, TR_ID resID, JSONObject jsonObj) {
                if (isOK) {
                    // Starts from the stored list rather than mShareList, so the saved copy is
                    // what the adapter shows afterwards.
                    ArrayList<ShareData> data = SnappyDbMgr.getMyInfoStateData(mContext);

                    for (ShareData shareData : data) {
                        // Only the first row whose course equals the requested one is changed; if
                        // none matches, the list is saved back unchanged.
                        if (shareData.getCourse().equals(course)) {

                            if (item.equals(ITEM_MOBILE)) {
                                shareData.setMobile(share);
                            }
                            else if (item.equals(ITEM_EMAIL)) {
                                shareData.setEmail(share);
                            }
                            else if (item.equals(ITEM_COMPANY)) {
                                shareData.setCompany(share);
                            }
                            else if (item.equals(ITEM_BIRTH)) {
                                shareData.setBirth(share);
                            }
                            else if (item.equals(ITEM_PHONE)) {
                                shareData.setPhone(share);
                            }

                            break;
                        }
                    }

                    // Saved before the adapter's list is swapped, so storage and display hold the
                    // same data.
                    SnappyDbMgr.putMyInfoStateData(mContext, data);

                    mShareList = data;
                    notifyDataSetChanged();
                }
                else {
                    // On failure neither storage nor the adapter's list is touched.
                    ToastUtil.shortToast(mContext, R.string.error_network);
                }
            }
        });
    }

    /**
     * Views of one inflated row, cached in its tag so getView skips the lookups on reuse. radio01
     * to radio15 map in order to R.id.radio0 to R.id.radio14.
     */
    private class ProfessorListAdapterHolder {
        public TextView title;
        public RadioGroup radioGroup01, radioGroup02, radioGroup03, radioGroup04, radioGroup05;
        public RadioButton radio01, radio02, radio03, radio04, radio05;
        public RadioButton radio06, radio07, radio08, radio09, radio10;
        public RadioButton radio11, radio12, radio13, radio14, radio15;
    }
}
