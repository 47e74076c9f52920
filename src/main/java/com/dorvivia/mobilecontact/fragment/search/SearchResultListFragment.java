/*
 * Shows the member list from a name search, passed in as fragment arguments, in an indexed
 * fast-scroll list, and lets the user pick members to text, email or tag. Every button goes
 * through one click listener. The SMS, mail and tag buttons call setSelectMode, which switches the
 * adapter and the bottom bars into a selection state held in selectMode and mCurrentMode. Confirm
 * calls nextPhase, which acts on the adapter's selected members. Tagging opens a tag popup whose
 * listener posts the selection to the server and copies the returned private tags back onto those
 * members.
 */
package com.dorvivia.mobilecontact.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_SetPrivateTag;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.google.gson.Gson;
import com.library.indexlistview.IndexableListView;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 설명 : 이름검색 결과 화면
 */
public class SearchResultListFragment extends BaseFragment {
    /**
     * Selection modes passed to the adapter and switched on by onCheckCount and nextPhase; 0 is
     * used for "not selecting".
     */
    public static final int MODE_SMS = 1;
    public static final int MODE_MAIL = 2;
    public static final int MODE_TAG = 3;
    /**
     * Nothing in this class assigns these view fields, so they must be filled by
     * UIHelper.mappingViews(this) in onViewCreated before setLayout touches them.
     */
    private EditText nameSearchEditTextSearch;
    private Button searchButtonSearch;
    private IndexableListView listViewSearch;
    private LinearLayout selectCountLinearLayoutSearch;
    private TextView selectCountTextViewSearch;
    private Button favoriteButtonSearch;
    private Button deselectAllButtonSearch;
    private Button confirmButtonSearch;
    private Button cancelButtonSearch;
    private LinearLayout confirmLinearLayoutSearch;
    private Button sendSmsButtonSearch;
    private Button sendMailButtonSearch;
    private Button addTagButtonSearch;
    private LinearLayout bottomLinearLayoutSearch;


    /**
     * Search keyword, shown in the header as the search-word label plus this value whenever
     * selection mode is off.
     */
    private String mWord;
    /**
     * Read by goBack to decide whether a back press only leaves selection mode.
     */
    private boolean selectMode;
    private int mCurrentMode;
    private SearchResultListAdapter mAdapter;
    private ArrayList<SearchMemberData> memberItemDatas;
    /**
     * Snapshot of the selection taken in nextPhase. It is kept in a field because the tag popup's
     * result arrives after setSelectMode(false, 0) has already run.
     */
    private ArrayList<SearchMemberData> selectMemberDatas;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__member_search_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);
        // The caller must supply a serializable member list under "data" and the keyword under
        // "keyword".
        memberItemDatas = (ArrayList<SearchMemberData>) getArguments().getSerializable("data");
        mWord = getArguments().getString("keyword");

        // A row click opens the detail screen with the whole list and the clicked position. Check
        // changes report the new count to onCheckCount.
        mAdapter = new SearchResultListAdapter(getActivity(), memberItemDatas) {

            @Override
            public void onItemClick(ArrayList<SearchMemberData> memberItemDatas, int position) {
                ((MainActivity) SearchResultListFragment.this.getActivity()).setSearchDetailFragment(memberItemDatas, position);
            }

            @Override
            public void onCheckCount(int count) {
                // With mCurrentMode 0 no case matches, so the header text is left as it is.
                switch (SearchResultListFragment.this.mCurrentMode) {
                    case MODE_SMS:
                        selectCountTextViewSearch.setText(String.format(SearchResultListFragment.this.getString(R.string.select_sms_count), count));
                        break;
                    case MODE_MAIL:
                        selectCountTextViewSearch.setText(String.format(SearchResultListFragment.this.getString(R.string.select_mail_count), count));
                        break;
                    case MODE_TAG:
                        selectCountTextViewSearch.setText(String.format(SearchResultListFragment.this.getString(R.string.select_count), count));
                        break;
                }
            }
        };

        listViewSearch.setAdapter(mAdapter);
        listViewSearch.setFastScrollEnabled(true);

        // Runs after the adapter exists, because the listeners it attaches call mAdapter.
        setLayout();
    }

    /**
     * Returns true when the back press was used to leave selection mode, so the host should not
     * navigate back; otherwise it returns false.
     */
    public boolean goBack() {
        if(selectMode) {
            setSelectMode(false, 0);
            return true;
        } else {
            return false;
        }
    }

    private void setLayout() {
        selectCountTextViewSearch.setText(getString(R.string.search_word) + " " + mWord);
        selectCountTextViewSearch.setVisibility(View.VISIBLE);
        selectCountLinearLayoutSearch.setVisibility(View.VISIBLE);
        searchButtonSearch.setOnClickListener(clickListener);
        sendSmsButtonSearch.setOnClickListener(clickListener);
        sendMailButtonSearch.setOnClickListener(clickListener);
        addTagButtonSearch.setOnClickListener(clickListener);
        confirmButtonSearch.setOnClickListener(clickListener);
        cancelButtonSearch.setOnClickListener(clickListener);
        deselectAllButtonSearch.setOnClickListener(clickListener);
        // The favorite button is not offered on this screen.
        favoriteButtonSearch.setVisibility(View.GONE);
        nameSearchEditTextSearch.setOnEditorActionListener(editorActionListener);
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.searchButtonSearch:
                    searchAction();
                    break;
                case R.id.sendSmsButtonSearch:
                    setSelectMode(true, MODE_SMS);
                    break;
                case R.id.sendMailButtonSearch:
                    setSelectMode(true, MODE_MAIL);
                    break;
                case R.id.addTagButtonSearch:
	                // Tagging needs a server request, so in offline mode the user gets a toast
	                // instead of entering tag selection.
	                if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
		                ToastUtil.shortToast(getActivity(), R.string.error_offline);
	                } else {
		                setSelectMode(true, MODE_TAG);
	                }
	                break;
                case R.id.cancelButtonSearch:
                    setSelectMode(false, 0);
                    break;
                case R.id.confirmButtonSearch:
                    nextPhase();
                    break;
                case R.id.deselectAllButtonSearch:
                    // The button's own label holds the toggle state. While it reads "select all",
                    // a tap selects every row and relabels the button "deselect all", and the next
                    // tap reverses both.
                    if (deselectAllButtonSearch.getText().toString().equals(getString(R.string.button_select_all))) {
                        mAdapter.setAllSelect();
                        deselectAllButtonSearch.setText(getString(R.string.button_deselect_all));
                    } else {
                        mAdapter.setAllDeselect();
                        deselectAllButtonSearch.setText(getString(R.string.button_select_all));
                    }
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returns false in every case, so the event is not reported as consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAction();
            }
            return false;
        }
    };

    private void searchAction() {
        String text = nameSearchEditTextSearch.getText().toString();
        // Passes the typed text to the adapter's searchList and does not start a new server query
        // here.
        mAdapter.searchList(text);
        hideSoftKeyboard(nameSearchEditTextSearch);
    }

    private void setSelectMode(boolean select, int mode) {
        mCurrentMode = mode;
        mAdapter.setSelectMode(select, mode);
        if (select) {
            selectMode = true;
            // Starts with the generic count text at 0; onCheckCount replaces it with the
            // mode-specific text once checks change.
            selectCountTextViewSearch.setText(String.format(getString(R.string.select_count), 0));
            selectCountLinearLayoutSearch.setVisibility(View.VISIBLE);
            confirmLinearLayoutSearch.setVisibility(View.VISIBLE);
            bottomLinearLayoutSearch.setVisibility(View.GONE);
        } else {
            selectCountTextViewSearch.setText(getString(R.string.search_word) + " " + mWord);
            selectCountTextViewSearch.setVisibility(View.VISIBLE);
            selectMode = false;
            deselectAllButtonSearch.setText(getString(R.string.button_select_all));
            // Clears the checks so the next selection starts empty, and resets the toggle label
            // above to match.
            mAdapter.setAllDeselect();
            confirmLinearLayoutSearch.setVisibility(View.INVISIBLE);
            bottomLinearLayoutSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result array keeps the selection's order, one slot per member.
     */
    private String[] getEmailArr(ArrayList<SearchMemberData> memberItemDatas) {
        String[] emails = new String[memberItemDatas.size()];
        for (int i = 0; i < memberItemDatas.size(); i++) {
            emails[i] = memberItemDatas.get(i).getEmail();
        }
        return emails;
    }

    private void emailAction(ArrayList<SearchMemberData> memberItemDatas) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // Wrapping the intent in a chooser lets the user pick the mail app each time.
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, getEmailArr(memberItemDatas));
        startActivity(Intent.createChooser(i, "Send Email"));
    }

    private void smsNotFreeAction(ArrayList<SearchMemberData> memberItemDatas) {
        StringBuilder sb = new StringBuilder();
        for (SearchMemberData data : memberItemDatas) {
            sb.append(data.getMobile());
            sb.append(";");
        }
        // For two members with mobiles A and B this builds "smsto:A;B;", with a separator after
        // each number.
        Uri uri = Uri.parse("smsto:" + sb.toString());
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(it);
    }

    private void nextPhase() {
        this.selectMemberDatas = mAdapter.getSelectedDatas();
        // With nothing selected only a toast is shown, and selection mode stays on.
        if (selectMemberDatas.size() > 0) {
            switch (mCurrentMode) {
                case MODE_SMS:
	                // Offline mode always uses the device SMS app, even when free SMS is enabled.
	                if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
		                smsNotFreeAction(selectMemberDatas);
	                } else if (PreferUtil.getPreferencesBoolean(getActivity(), "freesmsable")) {
                        ArrayList<String> mobileList = new ArrayList<String>();
                        for(SearchMemberData data : selectMemberDatas) {
                            mobileList.add(data.getMobile());
                        }
                        ((MainActivity)getActivity()).setFreeSmsFragment(mobileList);
                    } else {
                        smsNotFreeAction(selectMemberDatas);
                    }
                    break;
                case MODE_MAIL:
                    emailAction(selectMemberDatas);
                    break;
                case MODE_TAG:
	                // The popup returns its result later through onResultListener, which reads
	                // selectMemberDatas.
	                PopupTag.showDialogTag(getActivity(), null, onResultListener);
	                break;
            }
            // Leaves selection mode right after dispatching, even for tags whose request has not
            // been sent yet.
            setSelectMode(false, 0);
        } else {
            ToastUtil.shortToast(getActivity(), R.string.msg_please_select);
        }
    }

	//Tag등록 결과
	private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
		@Override
		public void onResult(ArrayList<TagData> tagDatas) {
			// An empty tag result sends no request.
			if(tagDatas.size() == 0)
				return;
			final ArrayList<String> newtag = new ArrayList<>();
			final ArrayList<String> tagid = new ArrayList<>();

			for(TagData data : tagDatas) {
				// A tag without an id is a new name to create; one with an id is an existing tag.
				// For example, three picked tags with one lacking an id give newtag one entry and
				// tagid two.
				if(Common.isNullString(data.getTagid())) { //기존 태그가 아닐경우
					newtag.add(data.getTag());
				} else {
					tagid.add(data.getTagid());
				}
			}

			HashMap<String, Object> map = new HashMap<>();
			List<NameValuePair> nameValuePairs = new ArrayList<>();

			// Locale, hashed phone number, certificate number and user id accompany the tag fields
			// in the form.
			nameValuePairs.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			nameValuePairs.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			nameValuePairs.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));

			// The key repeats once per selected member, so the server gets an array of member
			// indexes.
			for (SearchMemberData data : selectMemberDatas) {
				nameValuePairs.add(new BasicNameValuePair("memberidx[]", data.getMemberidx()));
			}
			// An empty value is sent when there is nothing to add, so the tagid[] key is always
			// present; newtag[] below is handled the same way.
			if(tagid.size() == 0) {
				nameValuePairs.add(new BasicNameValuePair("tagid[]", ""));
			} else {
				for(String data : tagid) {
					nameValuePairs.add(new BasicNameValuePair("tagid[]", data));
				}
			}
			if(newtag.size() == 0) {
				nameValuePairs.add(new BasicNameValuePair("newtag[]", ""));
			} else {
				for(String data : newtag) {
					nameValuePairs.add(new BasicNameValuePair("newtag[]", data));
				}
			}

			try {
				// UTF-8 is always supported by the Java platform. The "%entity" key hands the
				// encoded form body to NetworkMgr.
				map.put("%entity", new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new NetworkMgr(getActivity(), TR_ID.SET_GROUP_TAG, map, new NetworkBridge() {
				@Override
				public void onReceived(boolean isSuccess, TR_ID trId, JSONObject resultObj) {
					if(isSuccess) {
						// Only the SET_GROUP_TAG response is handled; any other transaction id is
						// ignored.
						if(trId == TR_ID.SET_GROUP_TAG) {
							ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
							Gson gson = new Gson();
							ResponseTagData data = gson.fromJson(resultObj.toString(), ResponseTagData.class);
							ArrayList<TagResultData> tagResultDatas = data.getData();
							// Each returned row updates the first selected member with the same
							// memberidx and then stops searching. A member missing from the
							// response keeps its old tag.
							for(TagResultData resultData : tagResultDatas) {
								for(SearchMemberData searchData : selectMemberDatas) {
									if(searchData.getMemberidx().equals(resultData.getMemberidx())) {
										searchData.setPrivatetag(resultData.getPrivatetag());
										break;
									}
								}
							}

							// Passes the updated selection on with the search type.
							new API_SetPrivateTag(getActivity(), API_SetPrivateTag.TYPE_SEARCH, selectMemberDatas);
						}
					} else {
						// A server reply shows its errmsg; a missing reply is treated as a network
						// error.
						if(resultObj != null) {
							ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(resultObj, "errmsg"));
						} else {
							ToastUtil.shortToast(getActivity(), R.string.error_network);
						}
					}
				}
			});
		}
	};

    public void hideSoftKeyboard(View view) {
        // Hides the keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
