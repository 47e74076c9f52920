/*
 * Feeds a list view of class members, keeping a full member list and a filtered view of it, and
 * tracks which members are selected for a bulk action. setMemberList replaces both lists and works
 * out per-member share flags from the viewer's own share settings and each member's, so those
 * flags are ready before rows are drawn. The searchList overloads then narrow the view list from
 * the full list. Selection state lives on the StudentData objects themselves: checkOriginalData
 * writes it into the full list by member index, and checkCount recounts it there and reports
 * through onCheckCount. Subclasses receive row taps, result counts and selection counts through
 * the three abstract callbacks.
 */
package com.dorvivia.mobilecontact.fragment.studentlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.StudentTypeData;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.indexlistview.util.StringMatcher;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * As a SectionIndexer it uses each character of the sections string resource as one section, so a
 * fast-scroll index can jump to the first member whose name starts with a matching character.
 */
public abstract class StudentListAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Holds a row's child views and is stored on the row view with setTag, so a recycled row skips
	 * the findViewById lookups.
	 */
	private class ProfessorListAdapterHolder {
		public ImageView thmubnail;
		public TextView name;
		public TextView info;
		public CheckBox checkBox;
		public RelativeLayout backgroud;

	}

	/**
	 * Full list as last set; selection counting, select-all clearing and searches all read from
	 * it.
	 */
	private ArrayList<StudentData> mOriginalList;
	/**
	 * List currently shown. It is the same object as mOriginalList until a search builds a new
	 * list holding the same StudentData objects.
	 */
	private ArrayList<StudentData> mMemberList;
	private ClassData mClassData;
	private LayoutInflater mInflater;
	private String mSections;
	/**
	 * isFreeMsg comes from the freesmsable preference and lifts the 20-member SMS limit;
	 * isSelectMode decides whether taps toggle selection or open an item.
	 */
	private boolean isFreeMsg, isStudent, isSelectMode;
	private Context mContext;
	private AQuery mAQuery;
	/**
	 * One of the StudentListFragment mode constants, set through setSelectMode and used by the
	 * select-all and tap rules.
	 */
	private int currentMode;
	private String myIdx;
	/**
	 * Supplied by the caller; when true, a share value of "q" counts as shared as well as "y",
	 * both for the viewer's own settings and, for student viewers, for other members' settings.
	 */
	private boolean isSameClass = false;
	/**
	 * These five flags hold the viewer's own share settings for the class's course and are set in
	 * setOpenInfoData.
	 */
	private boolean myShareEmailFlag = false;
	private boolean myShareCompanyFlag = false;
	private boolean myShareMobileFlag = false;
	private boolean myShareBirthFlag = false;
	private boolean mySharePhoneFlag = false;

	/**
	 * Starts with an empty list that also serves as the full list, so getCount is 0 until
	 * setMemberList runs. The memberType preference must be non-null, since equalsIgnoreCase is
	 * called on it; isStudent becomes true only for "student" in any letter case.
	 */
	public StudentListAdapter(Context context,ClassData classData,boolean isSameClass) {
		mContext = context;
		mMemberList = new ArrayList<StudentData>();
		mOriginalList = mMemberList;
		mClassData = classData;
		this.isSameClass = isSameClass;
		mAQuery = new AQuery(context);
		mInflater = LayoutInflater.from(context);
		mSections = context.getString(R.string.sections);
		isFreeMsg = PreferUtil.getPreferencesBoolean(context, "freesmsable");
		String memberType = PreferUtil.getPreferences(context, "memberType");
		myIdx =  PreferUtil.getPreferences(mContext,"memberIdx");
		if(memberType.equalsIgnoreCase("student"))isStudent = true; 
	}

	/**
	 * Pointing both fields at the same list also drops any earlier search. mClassData must be
	 * non-null here because setOpenInfoData reads its course, and that step runs before
	 * notifyDataSetChanged so getView and selection see the new share flags.
	 */
	public void setMemberList(ArrayList<StudentData> memberList) {
		mMemberList = memberList;
		mOriginalList = memberList;
		
		setOpenInfoData();
		
		onResultCount(memberList.size());
		notifyDataSetChanged();
	}

	public void searchList(String searchString) {

		// A null or empty query restores the full list. Otherwise the test is a case-insensitive
		// substring match on the name, e.g. the query "Kim" becomes "kim" and matches a name
		// "kimura". Names must be non-null.
		if (searchString == null || searchString.equals("") == true) {
			mMemberList = mOriginalList;
		} else {
			searchString = searchString.toLowerCase();
			ArrayList<StudentData> list = new ArrayList<StudentData>();
			for (StudentData data : mOriginalList) {
				String name = data.getName();
				if (name.toLowerCase().contains(searchString)) {
					list.add(data);
				}
			}

			mMemberList = list;
		}

		notifyDataSetChanged();

	}

	/**
	 * Keeps members with an enrollment whose subcourse and class number equal those of classData
	 * and whose type equals the stype of one of studentTypes. Only the first enrollment matching
	 * the class is checked: the outer break ends the search there, whether or not the type
	 * matched.
	 */
	public void searchList(ClassData classData, ArrayList<StudentTypeData> studentTypes) {
		Boolean check = false;
		ArrayList<StudentData> list = new ArrayList<StudentData>();
		for (StudentData data : mOriginalList) {
			check = false;
			for (StudentClassData studentClass : data.getClasses()) {
				if (classData.getSubcourse().equals(studentClass.getSubcourse()) && classData.getClassnumber().equals(studentClass.getClassnumber())) {
					for (StudentTypeData studentType : studentTypes) {
						if (studentType.getStype().equals(studentClass.getType())) {
							check = true;
							break;
						}
					}
					if (check) {
						list.add(data);
					}
					break;
				}
			}
		}

		// With no types given, the view becomes an empty list and onResultCount reports 0.
		if (studentTypes.size() > 0) {
			mMemberList = list;
		} else {
			mMemberList = new ArrayList<StudentData>();
		}
		onResultCount(mMemberList.size());
		notifyDataSetChanged();
	}

	/**
	 * Existing selections are left as they are; the new mode changes only how getView shows
	 * checkboxes and which taps are accepted.
	 */
	public void setSelectMode(boolean selectMode, int mode) {
		isSelectMode = selectMode;
		currentMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * Every member of the full list is cleared, also those hidden by a search.
	 */
	public void setAllDeselect() {
		for (StudentData data : mOriginalList) {
			data.isSelected = false;
			checkOriginalData(data, false);
		}
		onCheckCount(0);
		notifyDataSetChanged();
	}

	/**
	 * Walks only the visible list, but writes each choice into the full list by member index.
	 * Members that fail a mode's test keep their earlier state, except over-limit SMS members,
	 * which are cleared.
	 */
	public void setAllSelect() {
		int smsLimitCount = 0;
		for (StudentData data : mMemberList) {

			switch (currentMode) {
			case StudentListFragment.MODE_SMS:
				if (data.isShareMobile && Common.isNotNullString(data.getMobile())) {
					
					// Without free messaging, only the first 20 members sharing a mobile number
					// are selected and the rest are cleared. With 25 such members, 20 are selected,
					// the counter ends at 25, and the limit toast below is shown.
					if(!isFreeMsg){	// 무료가 아니며 20명 미만까지 선택 가능
						if(smsLimitCount < 20)
						{
							data.isSelected = true;
							checkOriginalData(data, true);	
						}
						else{
							data.isSelected = false;
							checkOriginalData(data, false);
						}
						smsLimitCount++;
					}
					else{	// 무료 회원이면 번호가 있는 경우 모두 선택
						if(Common.isNotNullString(data.getMobile())){
							data.isSelected = true;
							checkOriginalData(data, true);
						}
					}
				}
				break;
			case StudentListFragment.MODE_MAIL:
				if (data.isShareEmail){
					if(Common.isNotNullString(data.getEmail())){
						data.isSelected = true;
						checkOriginalData(data, true);
					}
				}
				break;
				
			case StudentListFragment.MODE_SAVE:
				if ((data.isShareMobile && Common.isNotNullString(data.getMobile())) || (data.isSharePhone && Common.isNotNullString(data.getPhone()))){
					if(!data.getMemberidx().equals(myIdx)){  // 자기자신은 선택 되면 안됨
						data.isSelected = true;
						checkOriginalData(data, true);
					}
				}
				break;				
			// Any other mode, MODE_TAG included, selects every visible member with no share test.
			default:
				data.isSelected = true;
				checkOriginalData(data, true);
				break;
			}
		}
		
		// The count sent to onCheckCount comes from the full list, so selections hidden by a
		// search are included.
		if(smsLimitCount > 20){
			ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
		}
		onCheckCount(getSelectedDatas().size());
		notifyDataSetChanged();
	}

	/**
	 * Reads the selection from the full list, so members filtered out by a search are still
	 * returned.
	 */
	public ArrayList<StudentData> getSelectedDatas() {
		ArrayList<StudentData> datas = new ArrayList<StudentData>();
		for (StudentData data : mOriginalList) {
			if (data.isSelected) {
				datas.add(data);
			}
		}

		return datas;
	}

	@Override
	public int getCount() {

		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public StudentData getItem(int position) {

		return mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions in the current view list, so the same member can get a different id
		// after a search.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ProfessorListAdapterHolder holder;
		final StudentData memberData = mMemberList.get(position);
		// A new row is inflated only when there is no recycled view; otherwise the holder is read
		// back from the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item__member_list, parent, false);

			holder = new ProfessorListAdapterHolder();
			holder.thmubnail = (ImageView) convertView.findViewById(R.id.thumbnailImageView);
			holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.info = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.backgroud = (RelativeLayout) convertView.findViewById(R.id.backgroundRelativeLayout);

			convertView.setTag(holder);
		} else {

			holder = (ProfessorListAdapterHolder) convertView.getTag();
		}

		// Even positions (0, 2, 4, …) get the first background and odd positions get the second,
		// giving alternating row shading.
		if (position == 0 || position % 2 == 0) {
			mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select);
		} else {
			mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select_02);
		}

		/*
		 * Thumbnail
		 */
		
		if(PreferUtil.getPreferencesBoolean(mContext, "offlineMode")){	// 오프라인 모드
			
			// In offline mode the photo is read from a folder named SNU under the app's files
			// directory. The file name is the MD5Crypto.encrypt result of the view-photo URL.
			String path = mContext.getFilesDir().getAbsolutePath() + "/SNU/";
			String url = MD5Crypto.encrypt(memberData.getViewphotourl());
			File file = new File(path+url);
			mAQuery.id(holder.thmubnail).image(file, true, 200, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					
					if(bm == null){	//비트맵이 생성이 안될 경우 기본이미지로 대체
						iv.setImageResource(R.drawable.ic_noimg_list);
					}
				}
			});			
		}
		else{
			// Online, AQuery loads the photo URL with memory and file caching, scaled to a target
			// width of 200, and shows the placeholder as its fallback.
			mAQuery.id(holder.thmubnail).image(memberData.getPhotourl(), true, true, 200, R.drawable.ic_noimg_list);
		}
		
		/*
		 * Name
		 */
		mAQuery.id(holder.name).text(memberData.getName());

		/*
		 * CheckBox
		 */
		mAQuery.id(holder.checkBox).checked(memberData.isSelected);
		// In select mode the checkbox is shown, and it is enabled when the member can take part in
		// the current mode. Outside select mode it is made invisible, which keeps its layout
		// space.
		if (isSelectMode) {
			
			switch (currentMode) {
			case StudentListFragment.MODE_SMS:		//문자보내기
				if(memberData.isShareMobile){
					if(Common.isNotNullString(memberData.getMobile()))
						mAQuery.id(holder.checkBox).visible().enabled(true);
					else
						mAQuery.id(holder.checkBox).visible().enabled(false);
				}
				else{
					mAQuery.id(holder.checkBox).visible().enabled(false);
				}
				break;
			case StudentListFragment.MODE_MAIL:		//이메일 보내기
				if(memberData.isShareEmail){
					if(Common.isNotNullString(memberData.getEmail()))
						mAQuery.id(holder.checkBox).visible().enabled(true);
					else
						mAQuery.id(holder.checkBox).visible().enabled(false);
				}
				else{
					mAQuery.id(holder.checkBox).visible().enabled(false);
				}
				break;
				
			case StudentListFragment.MODE_TAG:
			case StudentListFragment.MODE_SAVE:
				mAQuery.id(holder.checkBox).visible().enabled(true);
				break;
			}
		} else {
			mAQuery.id(holder.checkBox).invisible();
		}

		/*
		 * Info
		 */
		StringBuilder sb = new StringBuilder();
		// Builds at most two lines, e.g. "company | department", a line break, then the email
		// address. A field is added only when it is shared and non-empty.
		if(memberData.isShareCompany && Common.isNotNullString(memberData.getCompany())){	//회사 정보가 공개상태일 경우 보여줌
			sb.append(memberData.getCompany());
			if(Common.isNotNullString(memberData.getDepartment())){
				sb.append(" | ");
				sb.append(memberData.getDepartment());
			}
			sb.append("\n");
		}
		if(memberData.isShareEmail && Common.isNotNullString(memberData.getEmail())){
			sb.append(memberData.getEmail());
		}		
		mAQuery.id(holder.info).text(sb.toString()).textSize(13);

		// Share flags are copied when the row is bound, while the listeners below read mobile,
		// email and phone from memberData at tap time.
		final boolean mobile = memberData.isShareMobile;
		final boolean email = memberData.isShareEmail;
		final boolean phone = memberData.isSharePhone;
		// In select mode a row tap toggles selection under the mode's rules and shows a toast when
		// the needed info is not shared. Outside select mode it passes the visible list and the
		// position to onItemClick.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelectMode) {
					// At 20 or more selections, a tap can only deselect. Selecting one more shows
					// the limit toast instead.
					if(currentMode == StudentListFragment.MODE_SMS){	// 문자보내기(체크전 반드시 선택을 한정해야함)	
											
						if(mobile && Common.isNotNullString(memberData.getMobile())){// 문자기능이 공개되어 있고 번호가 있는경우
							
							if(!isFreeMsg){	// 유료 회원이고 문자가 가능한 사람일 경우 20명까지 선택 가능
								// checkCount(false) counts over the full list without calling
								// onCheckCount, so the limit includes selections hidden by a
								// search.
								if(checkCount(false) >= 20){
									if(memberData.isSelected){
										memberData.isSelected = !memberData.isSelected;
										checkOriginalData(memberData, memberData.isSelected);
										checkCount(true);
									}									
									else{
										ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
									}									
								}
								else{
									memberData.isSelected = !memberData.isSelected;
									checkOriginalData(memberData, memberData.isSelected);
									checkCount(true);
								}
								
							}
							else{	// 무료 회원이면 제한 없이 선택
								memberData.isSelected = !memberData.isSelected;
								checkOriginalData(memberData, memberData.isSelected);												
								checkCount(true);
							}
						}						
						else{
							ToastUtil.shortToast(mContext, R.string.msg_not_open_info);
						}
					}		
					else if(currentMode == StudentListFragment.MODE_MAIL){	// 이메일 보내기(체크전 반드시 선택을 한정해야함)
						if(email && Common.isNotNullString(memberData.getEmail())){	// 이메일 기능이 공개가 되어 있으며 이메일 주소가 있는경우
							
							memberData.isSelected = !memberData.isSelected;
							checkOriginalData(memberData, memberData.isSelected);											
							
							checkCount(true);
						}
						else{
							ToastUtil.shortToast(mContext, R.string.msg_not_open_info);
						}
					}
					else if(currentMode == StudentListFragment.MODE_SAVE){	// 체크전 반드시 선택을 한정해야함
						if((mobile && Common.isNotNullString(memberData.getMobile())) || (phone && Common.isNotNullString(memberData.getPhone()))){	// 휴대폰 또는 전화번호가 공개되어 있고 번호가 있는경우
							// A tap on the viewer's own row in save mode changes nothing and shows
							// no toast.
							if(!memberData.getMemberidx().equals(myIdx)){ // 자기자신은 선택 하면 안됨																		
								memberData.isSelected = !memberData.isSelected;
								checkOriginalData(memberData, memberData.isSelected);
								checkCount(true);
							}
						}
						else{
							ToastUtil.shortToast(mContext, R.string.msg_not_open_info);
						}
					}
					else{
						memberData.isSelected = !memberData.isSelected;
						checkOriginalData(memberData, memberData.isSelected);
						checkCount(true);	
					}
					// Redraw so every checkbox again shows its member's isSelected state.
					notifyDataSetChanged();
				} else {
					onItemClick(mMemberList, position);
				}
			}
		});

		// Checkbox taps follow the row rules, but the only toast they show is the SMS limit one. A
		// CheckBox toggles itself when clicked, so the redraw below sets it back to isSelected,
		// which undoes a refused tap.
		mAQuery.id(holder.checkBox).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelectMode) {

					if(currentMode == StudentListFragment.MODE_SMS){	// 문자보내기(체크전 반드시 선택을 한정해야함)	
											
						if(mobile && Common.isNotNullString(memberData.getMobile())){ // 문자기능이 공개되어 있고 번호가 있는경우
							if(!isFreeMsg){	// 유료 회원이고 문자가 가능한 사람일 경우 20명까지 선택 가능
								
								if(checkCount(false) >= 20){
									
									if(memberData.isSelected){
										memberData.isSelected = !memberData.isSelected;
										checkOriginalData(memberData, memberData.isSelected);
										checkCount(true);
									}									
									else{
										ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
									}		
									
									
								}
								else{
									memberData.isSelected = !memberData.isSelected;
									checkOriginalData(memberData, memberData.isSelected);
									checkCount(true);
								}
								
								
																
							}
							else{	// 무료 회원이면 제한 없이 선택
								memberData.isSelected = !memberData.isSelected;
								checkOriginalData(memberData, memberData.isSelected);												
								checkCount(true);
							}
						}						
					}								
					else if(currentMode == StudentListFragment.MODE_MAIL){	// 이메일 보내기(체크전 반드시 선택을 한정해야함)
						if(email && Common.isNotNullString(memberData.getEmail())){	// 이메일 기능이 공개가 되어 있으며 이메일 주소가 있는경우
							memberData.isSelected = !memberData.isSelected;
							checkOriginalData(memberData, memberData.isSelected);								
							checkCount(true);
						}
					}
					else if(currentMode == StudentListFragment.MODE_SAVE){	// 행 클릭과 같이 공개된 번호가 있고 자기자신이 아닌 경우만
						if(((mobile && Common.isNotNullString(memberData.getMobile())) || (phone && Common.isNotNullString(memberData.getPhone()))) && !memberData.getMemberidx().equals(myIdx)){
							memberData.isSelected = !memberData.isSelected;
							checkOriginalData(memberData, memberData.isSelected);
							checkCount(true);
						}
					}
					else{
						memberData.isSelected = !memberData.isSelected;
						checkOriginalData(memberData, memberData.isSelected);
						checkCount(true);
					}
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	/**
	 * Counts the selected members in the full list. When isChanged is true, the count is also
	 * reported through onCheckCount.
	 */
	private int checkCount(boolean isChanged) {
		int count = 0;

		for (StudentData data : mOriginalList) {
			if (data.isSelected) {
				count++;
			}
		}
		if (isChanged)
			onCheckCount(count);
		return count;
	}

	/**
	 * Sets the selection on every full-list entry with an equal member index, so repeated entries
	 * for one member stay in step. Search results hold the same objects, so the visible entry
	 * changes too. Member indexes in the full list must be non-null.
	 */
	private void checkOriginalData(StudentData memberData, boolean isCheck) {
		String idx = memberData.getMemberidx();
		for (StudentData data : mOriginalList) {
			if (data.getMemberidx().equals(idx)) {
				data.isSelected = isCheck;
			}
		}
	}

	/**
	 * Starts at the requested section and works backwards, returning the first visible row whose
	 * name's first character StringMatcher matches the section character. For example, if no name
	 * matches the third section, the second is tried. If no section matches, row 0 is returned.
	 * Names must be non-empty, since charAt(0) is read.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {

		for (int i = sectionIndex; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				String section = String.valueOf(getItem(j).getName().charAt(0));
				if (StringMatcher.match(section, String.valueOf(mSections.charAt(i)))) {
					return j;
				}
			}
		}
		return 0;

	}

	@Override
	public int getSectionForPosition(int position) {

		return 0;
	}

	/**
	 * Returns one single-character string per character of the sections resource, in order, so the
	 * indices match those used by getPositionForSection.
	 */
	@Override
	public Object[] getSections() {

		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}

		return sections;
	}
	
	/**
	 * 공개된 정보가 있는지 확인하고 리스트 데이터를 조정한다.
	 */
	private void setOpenInfoData(){
		
		// Takes the viewer's share settings from the first stored entry whose course equals this
		// class's course, ignoring case. With no such entry all five values stay empty, so none of
		// the viewer's flags is set.
		String course = mClassData.getCourse();
		
		ArrayList<ShareData> myShareDatas = SnappyDbMgr.getMyInfoStateData(mContext);
		
		String myMobileShare = "";
		String myEmailShare = "";
		String myCompanyShare = "";
		String myBirthShare = "";
		String myPhoneShare = "";
		for (ShareData data : myShareDatas) {
			if(data.getCourse().equalsIgnoreCase(course)){
				myMobileShare = data.getMobile();
				myEmailShare = data.getEmail();
				myCompanyShare = data.getCompany();
				myBirthShare = data.getBirth();
				myPhoneShare = data.getPhone();
				break;
			}
		}
		// For the same class, a viewer value of "y" or "q" in any case sets a flag; otherwise only
		// "y" does.
		if(isSameClass){
			myShareMobileFlag = myMobileShare.equalsIgnoreCase("y") || myMobileShare.equalsIgnoreCase("q")? true : false;
			myShareEmailFlag = myEmailShare.equalsIgnoreCase("y") || myEmailShare.equalsIgnoreCase("q")? true : false;
			myShareCompanyFlag = myCompanyShare.equalsIgnoreCase("y") || myCompanyShare.equalsIgnoreCase("q")? true : false;
			myShareBirthFlag = myBirthShare.equalsIgnoreCase("y") || myBirthShare.equalsIgnoreCase("q")? true : false;
			mySharePhoneFlag = myPhoneShare.equalsIgnoreCase("y") || myPhoneShare.equalsIgnoreCase("q")? true : false;
		}
		else{
			myShareMobileFlag = myMobileShare.equalsIgnoreCase("y")? true : false;
			myShareEmailFlag = myEmailShare.equalsIgnoreCase("y")? true : false;
			myShareCompanyFlag = myCompanyShare.equalsIgnoreCase("y")? true : false;
			myShareBirthFlag = myBirthShare.equalsIgnoreCase("y")? true : false;
			mySharePhoneFlag = myPhoneShare.equalsIgnoreCase("y")? true : false;
		}
		
		
		String theOtherMobileShare;
		String theOtherEmailShare;
		String theOtherCompanyShare;
		String theOtherBirthShare;
		String theOtherPhoneShare;
		
		// For a student viewer, a member's field counts as shared only if the viewer also shares
		// that field and the member's value for the course is "y", or "q" together with
		// isSameClass. For example, with viewer mobile "y", member mobile "q" and isSameClass
		// false, isShareMobile is false.
		for (StudentData data : mMemberList) {
			
			if(isStudent){
				theOtherMobileShare = "";
				theOtherEmailShare = "";
				theOtherCompanyShare = "";
				theOtherBirthShare = "";
				theOtherPhoneShare ="";
				for (ShareData shareData : data.getShare()) {
					if(shareData.getCourse().equalsIgnoreCase(course)){
						theOtherMobileShare = shareData.getMobile();
						theOtherEmailShare = shareData.getEmail();
						theOtherCompanyShare = shareData.getCompany();
						theOtherBirthShare = shareData.getBirth();
						theOtherPhoneShare = shareData.getPhone();
						break;
					}
				}
				data.isShareMobile = (myShareMobileFlag && (theOtherMobileShare.equalsIgnoreCase("y") || (theOtherMobileShare.equalsIgnoreCase("q") && isSameClass))) ? true : false; 
				data.isShareEmail = (myShareEmailFlag && (theOtherEmailShare.equalsIgnoreCase("y") || (theOtherEmailShare.equalsIgnoreCase("q") && isSameClass))) ? true : false; 
				data.isShareCompany = (myShareCompanyFlag && (theOtherCompanyShare.equalsIgnoreCase("y") || (theOtherCompanyShare.equalsIgnoreCase("q") && isSameClass))) ? true : false; 
				data.isShareBirth = (myShareBirthFlag && (theOtherBirthShare.equalsIgnoreCase("y") || (theOtherBirthShare.equalsIgnoreCase("q") && isSameClass))) ? true : false; 		
				data.isSharePhone = (mySharePhoneFlag && (theOtherPhoneShare.equalsIgnoreCase("y") || (theOtherPhoneShare.equalsIgnoreCase("q") && isSameClass))) ? true : false;
				
			}				
			else{
				data.isShareMobile = true;
				data.isShareEmail = true;
				data.isShareCompany = true;
				data.isShareBirth = true;
				data.isSharePhone = true;
			}						
			
			// 자기 자신의 정보는 모두 공개
			if(PreferUtil.getPreferences(mContext, "memberIdx").equalsIgnoreCase(data.getMemberidx())){
				data.isShareMobile = true;
				data.isShareEmail = true;
				data.isShareCompany = true;
				data.isShareBirth = true;
				data.isSharePhone = true;
			}
			
		}
	}
	
	/**
	 * Called for a row tap outside select mode with the current visible list and the tapped
	 * position in it.
	 */
	public abstract void onItemClick(ArrayList<StudentData> list, int position);

	/**
	 * Receives the member count after setMemberList and after the class and type filter.
	 */
	public abstract void onResultCount(int count);

	/**
	 * Receives the full-list selection count after each change to the selection.
	 */
	public abstract void onCheckCount(int count);

}
