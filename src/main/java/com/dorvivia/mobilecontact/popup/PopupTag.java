/*
 * Lets the user edit a list of tags in a dialog: selected tags appear as removable chips in a
 * FlowLayout, and every tag from SnappyDbMgr.getPrivateTagList appears both as autocomplete
 * suggestions and as a name-sorted checkbox list. A tag is added by typing a comma, the IME next
 * action, confirm, or ticking a box, and removed by tapping its chip, unticking its box, or
 * backspace in an empty field. addSelectedTag and removeSelectedTag keep the chips, selectedTags,
 * selectedMap and the checkbox states in step, and setTagList must build allTags, allTagsMap and
 * the adapter before either runs. Confirm passes selectedTags to the listener; cancel passes
 * nothing.
 */
package com.dorvivia.mobilecontact.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.component.FlowLayout;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.TagData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PopupTag extends AlertDialog {


	private Context mContext;
	private MultiAutoCompleteTextView mEditTag;
	private FlowLayout mFlowLayout;
	private ListView mListView;
	private Button mBtnConfirm;
	private Button mBtnCancel;
	
	private LayoutInflater mInflater;
	private AllTagListAdapter allTagListAdapter;
	
	/**
	 * Selected tags in chip order: element i matches FlowLayout child i, because both are appended
	 * at the same position; removeSelectedTag depends on this.
	 */
	private ArrayList<TagData> selectedTags;
	/**
	 * Selected names used as a set, so text entry skips a name already chosen.
	 */
	private HashMap<String, String> selectedMap;
	/**
	 * Rows of the checkbox list; setTagList fills it with fresh TagData objects, so their
	 * isSelected flags are separate from the objects in allTagsMap.
	 */
	private ArrayList<TagData> allTags;
	/**
	 * Stored tags by name, holding the objects returned by SnappyDbMgr; with duplicate names the
	 * last one wins.
	 */
	private HashMap<String, TagData> allTagsMap;
	private ArrayList<TagData> tags;

	public PopupTag(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PopupTag(Context context, int theme) {
		super(context, theme);
	}

	public PopupTag(Context context, ArrayList<TagData> tags) {
		super(context);
	    mContext = context;
	    this.tags = tags;
	}

	public PopupTag(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__tag);
		// The inflater must exist before initXml, which builds chips and list rows with it.
		mInflater = LayoutInflater.from(mContext);
		initXml();
	}

	public static void showDialogTag(Context context, ArrayList<TagData> tags, final OnResultListener listener) {
		final PopupTag popup = new PopupTag(context, tags);
		popup.setListener(listener);
		popup.show();
	}
	
    public interface OnResultListener {
        public void onResult(ArrayList<TagData> tags);
    }
    private OnResultListener listener;
    public OnResultListener getListener() {
        return listener;
    }
    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

	private void initXml() {		
		setCanceledOnTouchOutside(false);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
	        	| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mEditTag = (MultiAutoCompleteTextView)findViewById(R.id.editTag);
		mFlowLayout = (FlowLayout)findViewById(R.id.flowLayout);
		mListView = (ListView)findViewById(R.id.listView);
		mBtnConfirm = (Button)findViewById(R.id.btnConfirm);
		mBtnCancel = (Button)findViewById(R.id.btnCancel);
		mEditTag.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		
		selectedTags = new ArrayList<TagData>();
		selectedMap = new HashMap<String, String>();
		// Initial chips are added directly rather than through addSelectedTag, because allTagsMap
		// and the adapter do not exist until setTagList runs below; setTagList then ticks these
		// tags in the list.
		if(this.tags != null) {
			for (TagData data : this.tags) {
				// Inserting at childCount-1 keeps the layout's last child at the end, after every
				// chip.
				mFlowLayout.addView(getTagView(data.getTag()), mFlowLayout.getChildCount()-1);
				selectedTags.add(data);
				selectedMap.put(data.getTag(), data.getTag());
			}
		}
		
		setTagList();
		
		mBtnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = mEditTag.getText().toString().trim();
				// Text still in the field is added on confirm, so typing a name and pressing
				// confirm needs no comma first.
				if(!tag.isEmpty() && !selectedMap.containsKey(tag)) addSelectedTag(tag);
				
				if(listener != null) listener.onResult(selectedTags);
				hideSoftKeyboard(mEditTag);
				dismiss();
			}

		});
		
		mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard(mEditTag);
				dismiss();
			}
		});
		
		mEditTag.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Backspace in an empty field removes the most recently added chip. It is
				 // checked on key down, before the field deletes its last character. Returning
				 // false lets the field handle the key as well.
				 if (keyCode == KeyEvent.KEYCODE_DEL) {
					 if(event.getAction() == KeyEvent.ACTION_DOWN) {
						 String tag = mEditTag.getText().toString();
						 if(Common.isNullString(tag)) {
							 int length = selectedTags.size();
							 if(length > 0) {
								 tag = selectedTags.get(length-1).getTag();
								 removeSelectedTag(tag);
							 }
						 }
					 }
				 }
				 return false;
			}
		});
		

		mEditTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					String tag = v.getText().toString().trim();
					if(!tag.isEmpty() && !selectedMap.containsKey(tag)) addSelectedTag(tag);
					// Clearing the field readies it for the next tag; returning true consumes the
					// action, so the IME's default handling of NEXT does not run.
					mEditTag.setText("");
					return true;
				}
				return false;
			}
		});
		
		mEditTag.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tag = s.toString();
				// Example: typing "work," adds "work" and clears the field; pasting "a,b" removes
				// the comma and adds the single tag "ab". setText("") re-enters this watcher, but
				// the empty text has no comma, so it stops there.
				if(tag.contains(",")) {
					tag = tag.replace(",", "").trim();
					if(!tag.isEmpty() && !selectedMap.containsKey(tag)) addSelectedTag(tag);
					mEditTag.setText("");
				}
			}
		});
		
		
	}

	private View getTagView(final String tag) {
		View view = mInflater.inflate(R.layout.item__tag, null);
		TextView tvTag = (TextView)view.findViewById(R.id.tvTag);
		tvTag.setText(tag);
		view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectedTag(tag);
			}
		});
		
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		params.bottomMargin = 10;
		view.setLayoutParams(params);
		return view;
	}
	
	/**
	 * Callers check selectedMap first on the text paths; the checkbox path relies on the row's
	 * isSelected flag instead.
	 */
	private void addSelectedTag(String tag) {
		mFlowLayout.addView(getTagView(tag), mFlowLayout.getChildCount()-1);
		// A known name reuses the stored TagData, so the result carries its stored id; a new name
		// gets a TagData built from the text alone.
		if(allTagsMap.containsKey(tag)) {
			TagData data = allTagsMap.get(tag);
			selectedTags.add(data);
		}		
		else {
			TagData data = new TagData(tag);
			selectedTags.add(data);
		}
		selectedMap.put(tag, tag);
		checkTag(true, tag);
	}
	
	private void removeSelectedTag(String tag) {
		int length = selectedTags.size();
		// With one tag selected, that tag is removed without comparing names.
		if(length == 1) {
			mFlowLayout.removeViewAt(0);
			selectedTags.remove(0);
		}
		else {
			// A name not found removes no chip, but the list row is still unticked and the map
			// entry dropped.
			for (int i = 0; i < length; i++) {
				if(selectedTags.get(i).getTag().equals(tag)) {
					mFlowLayout.removeViewAt(i);
					selectedTags.remove(i);
					break;
				}
			}
		}
		
		checkTag(false, tag);
		selectedMap.remove(tag);
	}
	
    /**
     * Sets isSelected on every list row with this name and redraws the list for each match.
     */
    private void checkTag(boolean isChecked, String tag) {
		for (TagData data : allTags) {		
			if(data.getTag().equals(tag)) {
				data.isSelected = isChecked;
				allTagListAdapter.notifyDataSetChanged();
			}
		}
    }
	
	
    private class AllTagListAdapter extends BaseAdapter {
    	
		@Override
		public int getCount() {
			return allTags.size();
		}

		@Override
		public Object getItem(int position) {
			return allTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are recycled, so the text, the tick and the click listener are rebound for the
			// current position below.
			if (view == null) {
				view = mInflater.inflate(R.layout.item__select_tag, null);
			}
			
			TextView tvTag = (TextView)view.findViewById(R.id.tvTag);
			CheckBox cbTag = (CheckBox)view.findViewById(R.id.cbTag);
			
			final TagData tagData = allTags.get(position);			
			tvTag.setText(tagData.getTag());
			cbTag.setChecked(tagData.isSelected);
			cbTag.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row flips its own flag first; add or remove then calls checkTag, which
					// sets the same value again.
					if(tagData.isSelected) {
						tagData.isSelected = false;
						removeSelectedTag(tagData.getTag());
					}
					else {
						tagData.isSelected = true;
						addSelectedTag(tagData.getTag());
					}
					
					AllTagListAdapter.this.notifyDataSetChanged();
					
				}
			});
			
			return view;
		}
    	
    }
	
	public void setTagList() {
		ArrayList<String> tempTag = new ArrayList<String>();
		allTags = new ArrayList<TagData>();
		allTagsMap = new HashMap<String, TagData>();
		for (TagData tag : SnappyDbMgr.getPrivateTagList(mContext)) {
			tempTag.add(tag.getTag());
			allTags.add(new TagData(tag.getTag(), tag.getTagid()));
			allTagsMap.put(tag.getTag(), tag);
		}
		
		ArrayAdapter<String> autoList = new ArrayAdapter<String>(mContext, R.layout.item_autocomplete, tempTag);
		mEditTag.setAdapter(autoList);
		// The autocomplete keeps the store's order, while allTags is sorted by name afterwards.
		Collections.sort(allTags, new Sort4String());
		
		allTagListAdapter = new AllTagListAdapter();
		mListView.setAdapter(allTagListAdapter);
		
		// Ticks the rows of tags that were selected when the dialog opened.
		for (TagData data : selectedTags) {
			checkTag(true, data.getTag());
		}
	}
	
	/**
	 * Closes the keyboard on the window of the given view; both buttons call it before dismiss.
	 */
	public void hideSoftKeyboard(View v) {
		InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Plain String.compareTo, so the order is case-sensitive: "Zoo" sorts before "apple" because
	 * uppercase letters have lower code values.
	 */
	private class Sort4String implements Comparator<TagData> {
		@Override
		public int compare(TagData lhs, TagData rhs) {
			return lhs.getTag().compareTo(rhs.getTag());
		}
	}
}
