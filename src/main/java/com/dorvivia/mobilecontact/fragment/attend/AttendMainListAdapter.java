/*
 * Abstract ListView adapter that draws one row per AttendMainListData using the item__attend_main
 * layout. It caches each row's views in an AttendMainListAdapterHolder stored in the row's tag.
 * The subclass supplies onItemClick, which each row's detail and attend buttons call with "detail"
 * or "attend" and that row's data. setList swaps in a new list and tells the ListView to redraw.
 */
package com.dorvivia.mobilecontact.fragment.attend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.AttendMainListData;

import java.util.ArrayList;

public abstract class AttendMainListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AttendMainListData> mList;

    public AttendMainListAdapter(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list is kept as given rather than copied; passing null empties the view, because
     * getCount then returns 0.
     */
    public void setList(ArrayList<AttendMainListData> list) {
        mList = list;

        notifyDataSetChanged();
    }

    /**
     * Only delegates to BaseAdapter, so setList still redraws the ListView.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until the first setList the list is null, so this reports 0 rows and getView is not
        // called.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes whenever setList reorders or replaces the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AttendMainListAdapterHolder holder;
        // A new row view is inflated only when the ListView has none to reuse. The holder is then
        // kept in the tag, so reused rows skip the findViewById lookups. The views must be passed
        // in the holder constructor's parameter order.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item__attend_main, null);

            holder = new AttendMainListAdapterHolder(
                    (TextView) view.findViewById(R.id.title),
                    (TextView) view.findViewById(R.id.name),
                    (TextView) view.findViewById(R.id.tvAttend),
                    (TextView) view.findViewById(R.id.tvAbsence),
                    (TextView) view.findViewById(R.id.tvLate),
                    (TextView) view.findViewById(R.id.tvEarly),
                    (TextView) view.findViewById(R.id.tvLateEarly),
                    (TextView) view.findViewById(R.id.tvError),
                    (TextView) view.findViewById(R.id.tvFailruleTitle1),
                    (TextView) view.findViewById(R.id.tvFailruleTitle2),
                    (TextView) view.findViewById(R.id.tvFailruleContent1),
                    (TextView) view.findViewById(R.id.tvFailruleContent2),
                    (Button) view.findViewById(R.id.btnDetail),
                    (Button) view.findViewById(R.id.btnAttend)
            );

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AttendMainListAdapterHolder) view.getTag();
        }

        // Rows are reused, so every field and both listeners are set again on every call;
        // otherwise a reused row would still show, or click with, the previous row's data.
        final AttendMainListData data = mList.get(position);
        // The Korean or English subject and professor name is picked on each bind from
        // Common.isKorean.
        holder.setTitle(Common.isKorean(mContext) ? data.getSubject() : data.getSubject_en());
        holder.setName(Common.isKorean(mContext) ? data.getProfessor() : data.getProfessor_en());
        // getSummary() and getFailrule() are dereferenced without checks, so every item needs both
        // objects.
        holder.setAttend(data.getSummary().getAttend());
        holder.setAbsence(data.getSummary().getAbsence());
        holder.setLate(data.getSummary().getLate());
        holder.setEarly(data.getSummary().getEarly());
        holder.setLateearly(data.getSummary().getLateearly());
        holder.setError(data.getSummary().getError());
        holder.setFailruleTitle1(data.getFailrule().getRuletitle());
        holder.setFailruleTitle2(data.getFailrule().getMytitle());
        holder.setFailruleContent1(data.getFailrule().getRulescore());
        holder.setFailruleContent2(data.getFailrule().getMyscore());
        // The attend button is enabled only when attendcheck is exactly "y". For example, null,
        // "", "n" or "Y" all disable it.
        holder.setAttendEnabled(!TextUtils.isEmpty(data.getAttendcheck()) ? data.getAttendcheck().equals("y") : false);

        // The listeners capture the final data of this position, so a click reports the row being
        // shown, not the one bound earlier.
        holder.setDetailClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick("detail", data);
            }
        });

        holder.setAttendClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick("attend", data);
            }
        });

        return view;
    }

    /**
     * status is "detail" for the detail button and "attend" for the attend button.
     */
    public abstract void onItemClick(String status, AttendMainListData data);
}
