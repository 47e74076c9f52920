/*
 * Shows a searchable list of staff members loaded from the "data" fragment argument, and lets the
 * user pick several of them to text, email, tag or save to the device contacts. The bottom buttons
 * call setSelectMode, which puts the adapter into checkbox mode and records mCurrentMode. The
 * confirm button runs nextPhase, which copies the adapter's selection into selectMemberDatas and
 * acts according to that mode. Tagging goes through PopupTag, whose listener posts the chosen tags
 * for the selected members and writes the returned private tags back onto those same StaffData
 * objects. Cancel, goBack and any confirmed non-empty selection put the screen back in browse
 * mode.
 */
package com.dorvivia.mobilecontact.fragment.stafflist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetStaffList;
import com.dorvivia.mobilecontact.api.API_SetPrivateTag;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.dorvivia.mobilecontact.utils.ContactSaveAsync;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StaffListFragment extends BaseFragment {
	
	// Mode
	public static final int MODE_SMS = 1;
	/**
	 * Mode values go to the adapter and into mCurrentMode; 0 is used for "no selection mode".
	 */
	public static final int MODE_MAIL = 2;
	public static final int MODE_TAG = 3;
	public static final int MODE_SAVE = 4;
	
	private ListView listView;
	private EditText nameSearchEditText;
	private Button searchButton;
	private Button sendSmsButton;
	private Button sendMailButton;
	private Button exportContactButton;
	
	private LinearLayout bottomLinearLayout;
	private LinearLayout selectCountLinearLayout;
	private TextView selectCountTextView;
	private Button confirmButton;
	private Button addTagButton;
	
	private LinearLayout confirmLinearLayout;
	private Button cancelButton;
	private Button deselectAllButton;
	
	private StaffListAdapter mAdapter;
	
	private AQuery mAQuery;
	
	/**
	 * Only its type is read here, to tell the adapter whether a DepartmentData was passed.
	 */
	private Object mData;
	
	/**
	 * True while checkboxes are shown; goBack reads it to decide whether back leaves select mode.
	 */
	private boolean selectMode;
	private int mCurrentMode;
	
	/**
	 * The selection snapshot taken in nextPhase. It is not cleared when select mode ends, so the
	 * tag popup listener and its network callback can still use it afterwards.
	 */
	private ArrayList<StaffData> selectMemberDatas;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchButton:
				searchAction();
				break;
			case R.id.sendSmsButton:
				setSelectMode(true, MODE_SMS);
				break;
			case R.id.sendMailButton:
				setSelectMode(true, MODE_MAIL);
				break;
			case R.id.exportContactButton:
				setSelectMode(true, MODE_SAVE);
				break;
			case R.id.addTagButton:
				// Tagging needs a server request, so in offline mode it only shows an error toast
				// and never enters tag mode.
				if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode") == true) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				} else {
					setSelectMode(true, MODE_TAG);
				}
				break;
			case R.id.confirmButton:
				nextPhase();
				break;
			case R.id.cancelButton:
				setSelectMode(false, 0);
				break;
			case R.id.deselectAllButton:
				// The button toggles on its own label. If it reads "select all", everything is
				// selected and the label flips; otherwise everything is deselected. Leaving select
				// mode resets the label to "select all".
				if (mAQuery.id(deselectAllButton).getText().toString().equals(getString(R.string.button_select_all)) == true) {
					mAdapter.setAllSelect();
					mAQuery.id(deselectAllButton).text(getString(R.string.button_deselect_all));
				} else {
					mAdapter.setAllDeselect();
					mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
				}
				break;
			default:
				break;
			}
		}
	};
	
	private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
		
		@Override
		public void onResult(ArrayList<TagData> tagData) {
			// An empty pick from the popup ends here without any request.
			if (tagData.size() == 0) {
				return;
			}
			ArrayList<String> newTag = new ArrayList<>();
			ArrayList<String> preTag = new ArrayList<>();
			
			// A tag with no id is one the user typed, so it is sent by text. A tag with an id
			// already exists and is sent by id.
			for(TagData data : tagData) {
				if(Common.isNullString(data.getTagid()) == true) {
					newTag.add(data.getTag());
				} else {
					preTag.add(data.getTagid());
				}
			}
			
			HashMap<String, Object> params = new HashMap<>();
			
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			nameValuePairs.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			nameValuePairs.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			nameValuePairs.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
			
			// The form repeats array-style keys. For example, members a and b with existing tag 7
			// and new tag "lab" give memberidx[]=a, memberidx[]=b, tagid[]=7, newtag[]=lab.
			for(StaffData data : selectMemberDatas) {
				nameValuePairs.add(new BasicNameValuePair("memberidx[]", data.getMemberidx()));
			}
			
			// When a list is empty, one empty value is still added, so the tagid[] and newtag[]
			// keys always appear in the body.
			if(preTag.size() == 0) {
				nameValuePairs.add(new BasicNameValuePair("tagid[]", ""));
			} else {
				for(String tag : preTag) {
					nameValuePairs.add(new BasicNameValuePair("tagid[]", tag));
				}
			}
			
			if(newTag.size() == 0) {
				nameValuePairs.add(new BasicNameValuePair("newtag[]", ""));
			} else {
				for(String tag : newTag) {
					nameValuePairs.add(new BasicNameValuePair("newtag[]", tag));
				}
			}
			
			try {
				// All pairs become one UTF-8 form body, handed to NetworkMgr under the "%entity"
				// key.
				params.put("%entity", new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new NetworkMgr(getActivity(), TR_ID.SET_GROUP_TAG, params, new NetworkBridge() {
				@Override
				public void onReceived(boolean result, TR_ID tr_ID, JSONObject json) {
					if (result == true) {
						if (tr_ID == TR_ID.SET_GROUP_TAG) {
							ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
							// Each returned result is matched to a selected member by memberidx,
							// and its privatetag is copied over. The inner break stops at the
							// first match, and members missing from the response keep their old
							// tag. The updated list then goes to API_SetPrivateTag.
							ResponseTagData data = new Gson().fromJson(json.toString(), ResponseTagData.class);
							for(TagResultData resultData : data.getData()) {
								for(StaffData member : selectMemberDatas) {
									if(member.getMemberidx().equals(resultData.getMemberidx()) == true) {
										member.setPrivatetag(resultData.getPrivatetag());
										break;
									}
								}
							}
							new API_SetPrivateTag(getActivity(), API_SetPrivateTag.TYPE_STAFF, selectMemberDatas);
						}
					} else {
						// On failure, the server's errmsg is shown when JSON came back; otherwise
						// a generic network error is shown.
						if (json != null) {
							ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(json, "errmsg"));
						} else {
							ToastUtil.shortToast(getActivity(), R.string.error_network);
						}						
					}
				}
			});
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__member_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIHelper.mappingViews(this);
		
		mAQuery = new AQuery(getActivity());
		
		// Requires arguments holding "data"; requestData reads the same key again.
		mData = getArguments().getSerializable("data");
		
		// The boolean tells the adapter whether the argument is a DepartmentData. A row click
		// opens the detail screen for that list and position, titled with the clicked member's
		// deptname.
		mAdapter = new StaffListAdapter(getActivity(), mData instanceof DepartmentData) {
			
			@Override
			public void onItemClick(ArrayList<StaffData> subData, int position) {
				String title = subData.get(position).getDeptname();
				((MainActivity)getActivity()).setStaffDetailListFragment(subData, position, title);
			}

			@Override
			public void onCheckCount(int count) {
				// The label wording depends on the mode. SAVE and TAG share the generic count
				// text.
				switch (mCurrentMode) {
				case MODE_SMS:
					mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_sms_count) ,count));
					break;
				case MODE_MAIL:
					mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_mail_count) ,count));
					break;
				case MODE_SAVE:
				case MODE_TAG:
					mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count) ,count));
					break;
				default:
					break;
				}
				
			}
			
		};
		
		// The adapter is attached before requestData so the list fills as soon as setMemberList
		// runs.
		listView.setAdapter(mAdapter);
		
		setLayout();
		
		requestData();
		
	}

	/**
	 * Returns true when back was consumed by leaving select mode; false lets the caller handle it.
	 */
	public boolean goBack() {
		if (selectMode == true) {
			setSelectMode(false, 0);
			return true;			
		}
		return false;
	}
		
	private void setLayout() {
		// For the "student" member type, the SMS, mail and export buttons are hidden, while
		// tagging stays available.
		if ("student".equalsIgnoreCase(PreferUtil.getPreferences(getActivity(), "memberType")) == true) {
			mAQuery.id(sendSmsButton).gone();
			mAQuery.id(sendMailButton).gone();
			mAQuery.id(exportContactButton).gone();
		}
		
		mAQuery.id(searchButton).clicked(clickListener);
		
		mAQuery.id(sendSmsButton).clicked(clickListener);
		mAQuery.id(sendMailButton).clicked(clickListener);
		mAQuery.id(exportContactButton).clicked(clickListener);
		
		mAQuery.id(addTagButton).clicked(clickListener);
		
		mAQuery.id(confirmButton).clicked(clickListener);
		mAQuery.id(cancelButton).clicked(clickListener);
		
		mAQuery.id(deselectAllButton).clicked(clickListener);
	}
	
	/**
	 * Builds API_GetStaffList from the argument and passes its getList() result straight to the
	 * adapter.
	 */
	private void requestData() {
		Serializable serializable = getArguments().getSerializable("data");
		
		API_GetStaffList apiGetStaffList = new API_GetStaffList(getActivity(), serializable);
		ArrayList<StaffData> list = apiGetStaffList.getList();
		
		mAdapter.setMemberList(list);
		
	}
	
	private void searchAction() {

		// The adapter filters by the typed text, then the keyboard is dismissed.
		String name = mAQuery.id(nameSearchEditText).getText().toString();
		
		mAdapter.searchList(name);
		
		hideSoftKeyboard(mAQuery.id(nameSearchEditText).getView());
		
	}
	
	private void setSelectMode(boolean mode, int curMode) {
		// mCurrentMode is set before the adapter changes, so onCheckCount callbacks already see
		// the new mode.
		mCurrentMode = curMode;
		
		mAdapter.setSelectMode(mode, curMode);
		if (mode == true) {
			selectMode = true;
			// On entry, the count reads 0 using the generic text even for SMS or mail, until the
			// first check callback replaces it.
			mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count) ,0));
			mAQuery.id(selectCountLinearLayout).visible();
			mAQuery.id(confirmLinearLayout).visible();
			mAQuery.id(bottomLinearLayout).gone();
		} else {
			// On exit, the toggle label and all checks are reset. The confirm bar becomes
			// invisible rather than gone, so it keeps its layout space.
			selectMode = false;
			mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
			mAdapter.setAllDeselect();
			mAQuery.id(selectCountLinearLayout).gone();
			mAQuery.id(confirmLinearLayout).invisible();
			mAQuery.id(bottomLinearLayout).visible();
		}
	}
	
	private String[] getEmailArr(ArrayList<StaffData> memberList) {
		// One address per member in list order, copied exactly as getEmail returns it.
		String[] email = new String[memberList.size()];
		
		for(int i = 0 ; i < memberList.size(); i++) {
			email[i] = memberList.get(i).getEmail();
		}
		
		return email;
	}
	
	private void emailAction(ArrayList<StaffData> memberList) {
        // A text/html send intent carrying only the recipients, shown through a chooser.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        
        i.putExtra(Intent.EXTRA_EMAIL, getEmailArr(memberList));
        
        startActivity(Intent.createChooser(i, "Send Email"));
    }
	
	private void smsNotFreeAction(ArrayList<StaffData> memberList) {
		
		// Each mobile number is followed by ";". For example, two members give "smsto:0101;0102;".
		StringBuilder receivers = new StringBuilder();
		for(StaffData data : memberList) {
			receivers.append(data.getMobile());
			receivers.append(";");
		}
		
		Uri smsUri = Uri.parse("smsto:" + receivers.toString());
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        
        startActivity(intent);
	}
	
	private void nextPhase() {
		
		selectMemberDatas = mAdapter.getSelectedDatas();
		
		if (selectMemberDatas.size() > 0) {
			
			switch (mCurrentMode) {
			case MODE_SMS:
				// Offline goes straight to the device SMS app. Online with "freesmsable" opens the
				// in-app free SMS screen with the mobile list. Otherwise the device SMS app is
				// used.
				if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode") == true) {
					smsNotFreeAction(selectMemberDatas);
				} else if (PreferUtil.getPreferencesBoolean(getActivity(), "freesmsable") == true) {
					ArrayList<String> mobiles = new ArrayList<>();
					for(StaffData data : selectMemberDatas) {
						mobiles.add(data.getMobile());
					}
					((MainActivity) getActivity()).setFreeSmsFragment(mobiles);
				} else {
					smsNotFreeAction(selectMemberDatas);
				}
				break;
			case MODE_MAIL:
				emailAction(selectMemberDatas);
				break;
			case MODE_TAG:
				// The listener above takes over once the user picks tags.
				PopupTag.showDialogTag(getActivity(), null, onResultListener);
				break;
			case MODE_SAVE:
				// Saving first asks for confirmation and uses the current title text from
				// MainActivity.
				PopupDialog.showConfirm(getActivity(), "", getActivity().getString(R.string.contact_save_caution), new PopupDialog.OnPopupCloseListener() {
					@Override
					public void OnClose(int result) {
						// Only BUTTON_OK from the confirm popup saves the contacts.
						if (result == PopupDialog.BUTTON_OK) {
							new ContactSaveAsync(getActivity(), ((MainActivity)getActivity()).getTitleText(), selectMemberDatas, true).execute();
						}
					}
				});
				break;
			default:
				break;
			}
			// Select mode ends right after dispatch, before any popup is answered; the selection
			// lives on in selectMemberDatas.
			setSelectMode(false, 0);
		} else {
			// With nothing selected, only a toast appears and select mode stays on.
			ToastUtil.shortToast(getActivity(), R.string.msg_please_select);
		}
	}
	
	public void hideSoftKeyboard(View v) {
        // Uses the window token of the given view to hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
