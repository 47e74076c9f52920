/*
 * Shows a tag list whose source depends on the "type" argument. Public tags come from SnappyDbMgr
 * as plain strings, private tags come from SnappyDbMgr as TagData, and any other type comes from a
 * serialized "list" argument. Only the private type shows a bottom bar that toggles delete mode.
 * In delete mode a tap asks for confirmation and sends a removal request; on success the tag is
 * dropped from the adapter and passed to API_RemoveTag. In normal mode a tap opens tag search in
 * MainActivity. deleteId holds the pending tag id between the request and its response.
 */
package com.dorvivia.mobilecontact.fragment.taglist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_RemoveTag;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChildListFragment extends Fragment implements NetworkBridge {

    private ListView mListView;
    private ImageView ivBottom;
    private TextView tvBottom;
    private LinearLayout frameBottom;
    private ChildListAdapter mAdapter;
    /**
     * deleteId holds the tag being removed from confirmation until onReceived reads it again, and
     * it is reset to an empty string after a failed request.
     */
    private String mTagType, deleteId;
    /**
     * Mirrors the adapter's mode so the bottom bar knows which way to switch; the two are changed
     * together.
     */
    private boolean deleteMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__basic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The type decides both the list source and whether the bottom bar appears; a null type
        // makes the equals calls in setBottom and requestTagList throw.
        mTagType = getArguments().getString("type");

        mListView = (ListView) view.findViewById(R.id.listView);
        frameBottom = (LinearLayout) view.findViewById(R.id.frameBottom);
        ivBottom = (ImageView) view.findViewById(R.id.ivBottom);
        tvBottom = (TextView) view.findViewById(R.id.tvBottom);

        // The adapter is created before requestTagList, which fills it at once.
        mAdapter = new ChildListAdapter(getActivity()) {

            @Override
            public void onItemClick(String tag) {
                ((MainActivity) getActivity()).setTagSearchFragment(null, mTagType, tag);
            }

            @Override
            public void onDeleteClick(String id) {
                deleteAction(id);
            }
        };
        mListView.setAdapter(mAdapter);

        requestTagList();
        setBottom();
    }

    public void refreshList() {
        requestTagList();
    }

    private void setBottom() {
        if (mTagType.equals("private")) {
            frameBottom.setVisibility(View.VISIBLE);
            frameBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline mode blocks toggling in both directions, so the current mode stays
                    // as it is.
                    if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")){
                        ToastUtil.shortToast(getActivity(), R.string.error_offline);
                        return;
                    }
                    // Leaving delete mode brings back the icon and the delete label, and entering
                    // it hides the icon and shows the cancel label.
                    if(deleteMode){
                        ivBottom.setVisibility(View.VISIBLE);
                        tvBottom.setText(R.string.button_tag_delete);
                        mAdapter.setMode(false);
                        deleteMode = false;
                    } else {
                        ivBottom.setVisibility(View.GONE);
                        tvBottom.setText(R.string.button_cancel);
                        mAdapter.setMode(true);

                        deleteMode = true;
                    }
                }
            });
        } else {
            frameBottom.setVisibility(View.GONE);
        }
    }

    private void requestTagList() {

        if(mTagType.equals("public")){
            ArrayList<String> tempList;
            ArrayList<TagData> tagList;
            tempList = SnappyDbMgr.getPublicTagList(getActivity());
            tagList = new ArrayList<>();
            // Each public tag string is wrapped in a TagData built from it, so three stored
            // strings give three rows.
            for(int i = 0; i < tempList.size(); i++){
                TagData bean = new TagData(tempList.get(i));
                tagList.add(bean);
            }
            mAdapter.setList(tagList);

        } else {
            if(mTagType.equals("private")){
                mAdapter.setList(SnappyDbMgr.getPrivateTagList(getActivity()));
            } else {
                // The argument must be an ArrayList of TagData; a missing one gives null, which
                // the adapter counts as empty.
                mAdapter.setList((ArrayList<TagData>) getArguments().getSerializable("list"));
            }
        }
    }

    private void deleteAction(final String tagId) {

        // Nothing is sent unless the user presses OK, and deleteId changes only then, so
        // cancelling leaves its previous value.
        PopupDialog.showConfirm(getActivity(), "",
                "해당 태그를 삭제하시겠습니까?", new PopupDialog.OnPopupCloseListener() {

                    @Override
                    public void OnClose(int which) {
                        if (which == PopupDialog.BUTTON_OK) {

                            deleteId = tagId;
                            requestDelete();
                        }
                    }
                });


    }

    // 태그 삭제 요청
    private void requestDelete() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sends the id from deleteId rather than from a parameter, so the same value is available
        // to onReceived for the local removal.
        params.put("tagid", deleteId);

        new NetworkMgr(getActivity(), TR_ID.REMOVE_PRIVATE_TAG, params, this);
    }

    // 응답펑션
    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject response) {

        if (success) {
            if (trId == TR_ID.REMOVE_PRIVATE_TAG) {
                // Both steps rely on deleteId still holding the id sent by requestDelete.
                mAdapter.removeTag(deleteId);
                new API_RemoveTag(getActivity(), deleteId);
            }

        } else {
            // A failed call that has a body shows its errmsg field, and one without a body shows a
            // generic network error.
            if (response != null) {
                ToastUtil.shortToast(getActivity(),
                        JsonUtil.getJsonString(response, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }
            deleteId = "";
        }
    }
}
