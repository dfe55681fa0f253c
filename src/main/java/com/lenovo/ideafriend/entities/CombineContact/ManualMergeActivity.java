/*
 * Lets the user merge several raw contacts by hand: it shows their data rows grouped by kind, lets
 * the user choose a photo, a name and which other values to keep, and then merges them on a
 * background task. onCreate takes the raw contact ids from saved state or the launching intent and
 * loads their rows through a MergeContactDao. It counts photos and distinct names, and fillData
 * turns the rows into checkboxes, folding rows with equal value and type into one checkbox. For
 * each value kind, a checkbox, a TypeValuePair display entry and a set of data ids are appended
 * together, so one index addresses all three. When the merge option is chosen, CombineTask reads
 * the checkboxes back through those indexes to pick the raw contact that remains, collects data
 * ids to update or delete and raw ids to delete, passes them to the DAO, and then has the DAO fold
 * duplicate phone numbers. The activity always finishes with RESULT_OK, and a "merged" flag, the
 * group id and the raw ids go back to the caller.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.model.CombineViewManager;
import com.lenovo.ideafriend.entities.CombineContact.model.Data;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;
import com.lenovo.ideafriend.entities.CombineContact.util.MergeContactUtil;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.CustomContextOptionItem;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu.OnCustomContextMenuItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity registers itself as the bottom panel's click listener in initViews, so tapping the
 * merge option arrives at onCustomContextMenuItemClickListener further down.
 */
public class ManualMergeActivity extends LenovoReaperActivity implements
        OnCustomContextMenuItemClickListener {    
    /**
     * Tag carried by the single option that initViews adds to the bottom panel;
     * onCustomContextMenuItemClickListener compares the clicked tag against it and ignores any
     * other value.
     */
    private final static int MENU_MERGE = 1000;

    /**
     * Maps a row's flag string to the string resource id of its type label. It is static, shared
     * by every instance and filled once by the static block below; getExtraStrByFlag and
     * getDisplayExtraStrByFlag only read it.
     */
    private static final Map<String, Integer> flagMap = new HashMap<String, Integer>();
    
    /**
     * Raw contact ids to merge, in first-seen order with repeats removed. null means nothing to
     * merge; onCreate then calls finish(), and every later reader checks for null before use.
     */
    private ArrayList<Long> ids = null;
    
    private CustomContextMenu mCustomPanel;
    
    private ArrayList<CustomContextOptionItem> mCustomPanelItems;
    
    /**
     * Passed through untouched: read from the intent (default -1) or from saved state (default 0),
     * stored again on save, and returned in the result bundle.
     */
    private int groupId = 0;
    
    private LinearLayout groupLayout;
    
    private CombineViewManager combineViewManager;
    
    /**
     * True only when more than one raw contact id is loaded. It is handed to every
     * CombineViewManager getter and decides whether name checkboxes can be clicked.
     */
    private boolean isCombine = true;
    
    private LinearLayout mDetailLayout;

    private RelativeLayout blankLayout;
    
    /**
     * Obtained from MergerContactDaoFactory in onCreate; when it is null no rows are read,
     * fullFields stays null and the blank layout is shown.
     */
    private MergeContactDao mergeContactDao = null;
    
    /**
     * Data rows of all selected raw contacts in the order getSelectContactByIds returns them;
     * fillData processes them in that order, so the first row of a repeated value owns its
     * checkbox.
     */
    private List<Field> fullFields = null;
    
    /**
     * Filled by fillData with each processed row keyed by its data id.
     */
    private Map<Long, Field> fieldMap = null;
    
    /**
     * Phone keys are value + "PHONE" and type label + "PHONE". phoneTypeCache holds each value key
     * joined with its type key, so contains() on it shows that the same pair was seen together. The
     * display-list search below does the exact pair match.
     */
    private List<String> phoneCache = null;
    
    private List<String> phoneTypeCache = null;
    
    /**
     * Name keys (name + "NAME") that already own a checkbox. contains() here is case-sensitive,
     * while the index search in the duplicate branch compares with equalsIgnoreCase.
     */
    private List<String> combineCache = null;
    
    /**
     * Overwritten by every NAME row read in initContactItemsCount and fillData, so it ends up
     * holding the last name seen.
     */
    private String contactName = "";
    
    /**
     * Running count of name checkboxes; fillData passes the current value to the name group after
     * each NAME row.
     */
    private int nameCheckBoxCount = 0;
    
    /**
     * Data id of the photo to preselect; at -1 fillData preselects the first photo row it meets
     * instead.
     */
    private int mSelectPhotoDataId = -1;
    
    /**
     * Data id of the name to precheck; at -1 fillData checks the first distinct name it meets
     * instead.
     */
    private int mSelectNameDataId = -1;
    
    /**
     * Display lists hold one TypeValuePair per checkbox, in the order the checkboxes were added.
     * The duplicate branches of fillData search a list for the matching key and use the position
     * found as the index into the parallel HashSet list.
     */
    private List<TypeValuePair> mDisplayNameItemList = null;
    
    private List<TypeValuePair> mDisplayPhoneNumberItemList = null;
    
    private List<TypeValuePair> mDisplayEmailItemList = null;
    
    private List<TypeValuePair> mDisplayAddressItemList = null;
    
    private List<TypeValuePair> mDisplayEventItemList = null;
    
    private List<TypeValuePair> mDisplayImItemList = null;
    
    private List<TypeValuePair> mDisplayNickNameItemList = null;
    
    private List<TypeValuePair> mDisplayNotesItemList = null;
    
    private List<TypeValuePair> mDisplaySocialNetworkItemList = null;
    
    private List<TypeValuePair> mDisplayRelationItemList = null;
    
    private List<TypeValuePair> mDisplayWebsiteItemList = null;
    
    private List<TypeValuePair> mDisplayOrganizationItemList = null;
    
    private List<TypeValuePair> mDisplayGroupItemList = null;
    
    /**
     * Each HashSet holds the data ids of every row folded into the checkbox at the same index,
     * starting with the row that created it. CombineTask uses a set to delete the other copies of
     * a kept value, or every copy of a cleared one.
     */
    private List<HashSet<Long>> mNameList = null;
    
    private List<HashSet<Long>> mPhoneNumberList = null;
    
    private List<HashSet<Long>> mEmailList = null;
    
    private List<HashSet<Long>> mAddressList = null;
    
    private List<HashSet<Long>> mEventList = null;
    
    private List<HashSet<Long>> mImList = null;
    
    private List<HashSet<Long>> mNickNameList = null;
    
    private List<HashSet<Long>> mNotesList = null;
    
    private List<HashSet<Long>> mSocialNetworkList = null;
    
    private List<HashSet<Long>> mRelationList = null;
    
    private List<HashSet<Long>> mWebsiteList = null;
    
    private List<HashSet<Long>> mOrganizationList = null;
    
    private List<HashSet<Long>> mGroupList = null;
    
    /**
     * Per-kind caches for the kinds after phone, each created on first use in fillData. The plain
     * cache holds value keys and the Type cache holds value key plus type key, the same scheme as
     * phoneCache and phoneTypeCache.
     */
    private List<String> combineEmailCache = null;
    
    private List<String> combineEmailTypeCache = null;
    
    private List<String> combineAddressCache = null;
    
    private List<String> combineAddressTypeCache = null;
    
    private List<String> combineEventCache = null;
    
    private List<String> combineEventTypeCache = null;
    
    private List<String> combineImCache = null;
    
    private List<String> combineImTypeCache = null;
    
    private List<String> combineNickNameCache = null;
    
    private List<String> combineNickNameTypeCache = null;
    
    private List<String> combineNotesCache = null;
    
    private List<String> combineNotesTypeCache = null;
    
    private List<String> combineSocialNetworkCache = null;
    
    private List<String> combineSocialNetworkTypeCache = null;
    
    private List<String> combineRelationCache = null;
    
    private List<String> combineRelationTypeCache = null;
    
    private List<String> combineWebsiteCache = null;
    
    private List<String> combineWebsiteTypeCache = null;
    
    private List<String> combineOrganizationCache = null;
    
    private List<String> combineOrganizationTypeCache = null;
    
    private List<String> combineGroupCache = null;
    
    private List<String> combineGroupTypeCache = null;
    
    /**
     * Number of IMAGE rows across all raw contacts. Above 1 fillData builds the photo chooser;
     * exactly 1 makes that photo's raw contact the default survivor in doInBackground.
     */
    private int mContactPhotoCount = 0;
    
    /**
     * Raw contact id of the only photo, set by initContactItemsCount when mContactPhotoCount is 1.
     */
    private long mSingleContactPhotoRawId = 0L;
    
    /**
     * Number of distinct names, counted by the name + "NAME" key. Above 1 the name chooser is
     * built; exactly 1 makes the owner of that name the fallback survivor.
     */
    private int mContactNameCount = 0;
    
    private long mSingleContactNameRawId = 0L;
    
    /**
     * Scroll container of the photo chooser; each child is a ContactPhotoItemLayout. It stays null
     * when there is at most one photo, and then getSelectPhotoId and selectPhotoChanged do
     * nothing.
     */
    private LinearLayout mPhotoLayout = null;
    
    /**
     * Name group view, set only when the name chooser is built; getSelectNameId and
     * selectNameChanged read its checkboxes from child position 2 on.
     */
    private CombineView mNameGroup = null;
    
    /**
     * Group views that CombineTask walks; each stays null when no row of that kind produced a
     * checkbox, and getSelctPropertyId then skips that kind.
     */
    private CombineView mPhoneNumGroup = null;
    
    private CombineView mEmailGroup = null;
    
    private CombineView addressView = null;
    
    private CombineView sipAddressView = null;
        
    private CombineView eventView = null;
    
    private CombineView imView = null;
    
    private CombineView nickNameView = null;
    
    private CombineView notesView = null;
    
    private CombineView socialNetworkView = null;
    
    private CombineView relationView = null;
    
    private CombineView websiteView = null;
    
    private CombineView organizationView = null;
    
    private CombineView groupView = null;
    
    /**
     * The last merge task started; a new one is only created while this one is absent or not
     * running, so repeated taps cannot start two merges.
     */
    private CombineTask mCombineTask = null;
    
    private ArrayList<Long> mCombineDelPhoneNumIds = null;
    private ArrayList<Long> mCombineDelEmailIds = null;
    
    static {
        // Phone type labels. The maps below reuse some of these keys, and HashMap.put keeps only
        // the last value for a key.
        flagMap.put("CUSTOM", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_CUSTOM));
        flagMap.put("ASSISTANT", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_ASSISTANT));
        flagMap.put("CALLBACK", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_CALLBACK));
        flagMap.put("CAR", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_CAR));
        flagMap.put("COMPANY_MAIN", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_COMPANY_MAIN));
        flagMap.put("FAX_WORK", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_FAX_WORK));
        flagMap.put("FAX_HOME", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_FAX_HOME));
        flagMap.put("HOME", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_HOME));
        flagMap.put("ISDN", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_ISDN));
        flagMap.put("MAIN", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MAIN));
        flagMap.put("MMS", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MMS));
        flagMap.put("MOBILE", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_MOBILE));
        flagMap.put("OTHER", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_OTHER));
        flagMap.put("OTHER_FAX", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_OTHER_FAX));
        flagMap.put("PAGER", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_PAGER));
        flagMap.put("RADIO", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_RADIO));
        flagMap.put("TELEX", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_TELEX));
        flagMap.put("TTY_TDD", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_TTY_TDD));
        flagMap.put("WORK", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_WORK));
        flagMap.put("WORK_MOBILE", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_WORK_MOBILE));
        flagMap.put("WORK_PAGER", CommonDataKinds.Phone.getTypeLabelResource(CommonDataKinds.Phone.TYPE_WORK_PAGER));

        // Email labels: HOME, MOBILE and WORK now take the email resource in place of the phone
        // one, and CUSTOM is replaced once more by the IM entry further down.
        flagMap.put("HOME", CommonDataKinds.Email.getTypeLabelResource(CommonDataKinds.Email.TYPE_HOME));
        flagMap.put("MOBILE", CommonDataKinds.Email.getTypeLabelResource(CommonDataKinds.Email.TYPE_MOBILE));
        flagMap.put("OTHER", CommonDataKinds.Email.getTypeLabelResource(CommonDataKinds.Email.TYPE_OTHER));
        flagMap.put("WORK", CommonDataKinds.Email.getTypeLabelResource(CommonDataKinds.Email.TYPE_WORK));
        flagMap.put("CUSTOM", CommonDataKinds.Email.getTypeLabelResource(CommonDataKinds.Email.TYPE_CUSTOM));
        
        // Event labels use app string resources; OTHER is set here and again by the social network
        // entries.
        flagMap.put("BIRTHDAY", R.string.eventLabelsGroup);
        flagMap.put("ANNIVERSARY", R.string.combine_event_type_anniversary);
        flagMap.put("OTHER", R.string.associate_sim_missing_other);
        
        // IM protocol labels. The CUSTOM key ends with the resource that
        // Im.getProtocolLabelResource returns for -1, as the last put for that key.
        flagMap.put("AIM", Im.getProtocolLabelResource(Im.PROTOCOL_AIM));
        flagMap.put("CUSTOM", Im.getProtocolLabelResource(-1));
        flagMap.put("GOOGLE_TALK", Im.getProtocolLabelResource(Im.PROTOCOL_GOOGLE_TALK));
        flagMap.put("ICQ", Im.getProtocolLabelResource(Im.PROTOCOL_ICQ));
        flagMap.put("JABBER", Im.getProtocolLabelResource(Im.PROTOCOL_JABBER));
        flagMap.put("MSN", Im.getProtocolLabelResource(Im.PROTOCOL_MSN));
        flagMap.put("NETMEETING", R.string.combine_im_type_netmeeting);
        flagMap.put("QQ", Im.getProtocolLabelResource(Im.PROTOCOL_QQ));
        flagMap.put("SKYPE", Im.getProtocolLabelResource(Im.PROTOCOL_SKYPE));
        flagMap.put("YAHOO", Im.getProtocolLabelResource(Im.PROTOCOL_YAHOO));
        
        // Social network labels are the last puts, so OTHER and YAHOO resolve to these resources
        // for every kind that looks them up.
        flagMap.put("KIXIN", R.string.combine_socianetwork_type_kixin);
        flagMap.put("OTHER", R.string.associate_sim_missing_other);
        flagMap.put("RENREN", R.string.combine_socianetwork_type_renren);
        flagMap.put("YAHOO", R.string.combine_socianetwork_type_yahoo);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.combine_layout);
        getIdeafriendBaseInterface().setActionBarTitle(R.string.combine_edit_merge);
        // Saved state is preferred over the intent, so a recreated activity keeps the ids and
        // groupId it had rather than reading the launching intent again.
        if (null != savedInstanceState) {
            long[] l = savedInstanceState.getLongArray("ids");
            if (null != l && l.length > 0) {
                if (null == ids) {
                    ids = new ArrayList<Long>();
                } else {
                    ids.clear();
                }
                // contains() on the list keeps the first position of each id and drops repeats;
                // for example an array of 5, 7, 5 becomes the list 5, 7.
                for (long i : l) {
                    if (!ids.contains(i)) {
                        ids.add(i);
                    }
                }
            } else {
                // An absent or empty array leaves ids null, which leads to finish() below.
                ids = null;
            }
            groupId = savedInstanceState.getInt("groupId");
        } else {
            Intent data = getIntent();
            long[] l = data.getLongArrayExtra("ids");
            if (null != l && l.length > 0) {
                if (null == ids) {
                    ids = new ArrayList<Long>();
                } else {
                    ids.clear();
                }
                for (long i : l) {
                    if (!ids.contains(i)) {
                        ids.add(i);
                    }
                }
            } else {
                ids = null;
            }
            // An intent without "groupId" gives -1 here, while saved state without it gives 0.
            groupId = data.getIntExtra("groupId", -1);
        }
        // finish() only asks for the activity to close; the rest of onCreate still runs, so the
        // views are set up and the null check on ids below skips all loading.
        if (null == ids || ids.size() == 0) {
            finish();
        }
        initViews();
        initBlank();
        if (null != ids) {
            // One raw contact gives isCombine false, which makes the name checkboxes unclickable
            // and is passed to every view getter.
            isCombine = ids.size() > 1 ? true : false;
            mergeContactDao = MergerContactDaoFactory.getMergeContactDao(ManualMergeActivity.this);
            if (null != mergeContactDao) {
                // The DAO receives a set of the non-null ids before the rows are read, while
                // getSelectContactByIds still receives the list itself.
                HashSet<Long> manualMergeIds = new HashSet<Long>(ids.size());
                for (Long i : ids) {
                    if (null != i) {
                        manualMergeIds.add(i);
                    }
                }
                mergeContactDao.initManualRawContactId2FieldIdsCache(manualMergeIds);
                fullFields = mergeContactDao.getSelectContactByIds(ids);
            }
            combineViewManager = new CombineViewManager(ManualMergeActivity.this);
            if (null != fullFields && !fullFields.isEmpty()) {
                // Counting has to run before fillData, because fillData builds the photo and name
                // choosers only when these counts are above 1, and addCombineView2Layout only
                // after fillData has set the canAdd flags.
                initContactItemsCount(fullFields);
                fillData();
                addCombineView2Layout();
            } else {
                blankLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Stores ids as a long array under "ids" only when there are some; onCreate reads a missing
     * array as no ids and closes. groupId is always stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != ids && ids.size() > 0) {
            int n = ids.size();
            long[] rawContactIds = new long[n];
            for (int i = 0; i < n; i++) {
                rawContactIds[i] = ids.get(i);
            }
            outState.putLongArray("ids", rawContactIds);
        }
        outState.putInt("groupId", groupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops the id list once the activity is destroyed; doInBackground and doFinishActivity
        // both check ids for null before reading it.
        super.onDestroy();
        if (null != ids) {
            ids.clear();
            ids = null;
        }
    }
    
    /**
     * Runs before fillData; groupLayout is emptied here, then addCombineView2Layout fills it. The
     * custom panel may be missing from the layout, and then no merge option is shown.
     */
    private void initViews() {
        groupLayout = (LinearLayout) findViewById(R.id.grouplayout);
        groupLayout.removeAllViews();
        mDetailLayout = (LinearLayout) findViewById(R.id.detaillayout);
        mCustomPanel = (CustomContextMenu) this.findViewById(R.id.custom_menu); 
        if (null != mCustomPanel) {
            // The item list is created only once, but each call appends one more merge option to
            // it.
            if (null == mCustomPanelItems) {

                mCustomPanelItems = new ArrayList<CustomContextOptionItem>();
            }

            // The option carries MENU_MERGE as its tag, which is the value passed to
            // onCustomContextMenuItemClickListener when it is tapped.
            mCustomPanelItems.add(new CustomContextOptionItem(this,
            		R.string.combine_merge,
                    R.drawable.combine_manual_merge_selector, true, MENU_MERGE));
       
            mCustomPanel.setOptions(mCustomPanelItems);
            mCustomPanel.setOnCustomContextMenuItemClickListener(this);
            mCustomPanel.showBasicOptPanel();
        }
    }

    /**
     * The blank view starts hidden; onCreate makes it visible only when no rows were loaded.
     */
    private void initBlank() {
        blankLayout = (RelativeLayout) findViewById(R.id.app_blank_tab);
        blankLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the detail area, the blank view and the bottom panel, each only if it was found in the
     * layout.
     */
    public void showProgressBar(int txtid) {
        if (mDetailLayout != null) {
            mDetailLayout.setVisibility(View.GONE);
        }
        if (blankLayout != null) {
            blankLayout.setVisibility(View.GONE);
        }
        if (mCustomPanel != null) {
            mCustomPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Two passes over the rows. The first counts IMAGE rows and distinct names. The second runs
     * only when either count is exactly 1 and records the raw contact id that owns that single
     * photo or name. Example: names X, X and Y give keys "XNAME" and "YNAME", so mContactNameCount
     * is 2 and no single name id is set; names X and X give a count of 1 and record the first X
     * row's cid.
     */
    private void initContactItemsCount(List<Field> fullFields) {
        mContactPhotoCount = 0;
        mContactNameCount = 0;
        Data data;
        if (fullFields != null && fullFields.size() > 0) {
            // Local key cache for this pass only; fillData keeps its own combineCache for the same
            // keys.
            List<String> cache = new ArrayList<String>();
            for (Field item : fullFields) {
                if (item != null) {
                    data = item.toData();
                    Log.d("MergeContactDaoImpl", "initContactItemsCount item.mimetype = " + item.mimetype);
                    if ("IMAGE".equals(item.mimetype)) {                    	
                        mContactPhotoCount++;
                    } else if ("NAME".equals(item.mimetype)) {
                        contactName = MergeContactUtil.getContactName(data);
                        String key = contactName + "NAME";
                        if (!cache.contains(key)) {
                            cache.add(key);
                            mContactNameCount++;
                        }
                    }
                }
            }
        }
        Log.d("MergeContactDaoImpl", "initContactItemsCount mContactPhotoCount = " + mContactPhotoCount);
        // Skipped when both counts are 0 or above 1; then doInBackground relies on the photo, name
        // or value checkboxes to choose the survivor.
        if ((1 == mContactPhotoCount) || (1 == mContactNameCount)) {
            if (fullFields != null && fullFields.size() > 0) {
                List<String> cache = new ArrayList<String>();
                for (Field item : fullFields) {
                    if (item != null) {
                        data = item.toData();
                        if ("IMAGE".equals(item.mimetype)) {
                            if (1 == mContactPhotoCount) {
                                // With one photo, only one IMAGE row exists, so this runs once and
                                // stores that row's raw id.
                                mSingleContactPhotoRawId = item.cid;
                            }
                        } else if ("NAME".equals(item.mimetype)) {
                            contactName = MergeContactUtil.getContactName(data);
                            String key = contactName + "NAME";
                            // The cache makes only the first NAME row carrying the single distinct
                            // name record its raw id, even when several raw contacts share that
                            // name.
                            if (!cache.contains(key)) {
                                cache.add(key);
                                if (1 == mContactNameCount) {
                                    mSingleContactNameRawId = item.cid;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds every group view from fullFields. Photos and names get chooser views only when there
     * is more than one; every other kind gets one checkbox per distinct value and type. For a new
     * value it appends a checkbox, a display entry and a one-id set; for a repeat it adds the
     * row's data id to the set of the first occurrence, which CombineTask later uses to delete
     * copies. Each kind's caches, lists and view are created on first use, so a kind without rows
     * keeps null fields.
     */
    private void fillData() {
        fieldMap = new HashMap<Long, Field>();
        phoneCache = new ArrayList<String>();
        phoneTypeCache = new ArrayList<String>();
        combineCache = new ArrayList<String>();
        // These flags make the first photo and the first distinct name the preselected ones when
        // no data id was given to select.
        boolean isFirstName = true;
        boolean isFirstIcon = true;
        for (Field item : fullFields) {
            if (item != null) {
                Data data = item.toData();
                long id = item._id;
                // With a single photo this branch is skipped; the IMAGE row then matches no branch
                // below and only reaches fieldMap.
                if (mContactPhotoCount > 1 && "IMAGE".equals(item.mimetype)) {
                    combineViewManager.setCanAddPhotoView(true);
                    CombineView nameView = combineViewManager.getPhotoView(isCombine);
                    LinearLayout photoLayout = nameView.getPhotoLayout();
                    // The scroll view inside the photo group is created the first time a photo is
                    // added and reused for the following photos.
                    if (null == photoLayout) {
                       photoLayout = nameView.initContactPhotoScrollView();
                    }
                    mPhotoLayout = photoLayout;
                    if (null == photoLayout) {
                        // continue also skips the fieldMap.put at the end of the loop for this
                        // row.
                        continue;
                    }
                    ContactPhotoItemLayout newIconView = new ContactPhotoItemLayout(ManualMergeActivity.this);
                    // The icon tag holds the data id and the raw contact id tells getSelectPhotoId
                    // which raw contact becomes the survivor when this photo is kept.
                    newIconView.setIconTag(id);
                    newIconView.setRawContactId(item.cid);
                    newIconView.setImage(id, item.toData().data15);
                    boolean bSelect = false;
                    if (mSelectPhotoDataId != -1) {
                        if (id == mSelectPhotoDataId) {
                            bSelect = true;
                        }
                    } else {
                        if (isFirstIcon) {
                            isFirstIcon = false;
                            bSelect = true;
                        }
                    }
                    newIconView.setContactPhotoSelect(bSelect);
                    photoLayout.addView(newIconView);
                } else if (mContactNameCount > 1 && "NAME".equals(item.mimetype)) {
                    CombineView nameView = combineViewManager.getNameView(isCombine);
                    combineViewManager.setCanAddNameView(true);
                    contactName = MergeContactUtil.getContactName(data);
                    String key = contactName + "NAME";
                    if (null == mNameList) {
                        mNameList = new ArrayList<HashSet<Long>>();
                    }
                    // A new name key gets a checkbox at the next position, a display entry with a
                    // null type and a set holding only this data id.
                    if (!combineCache.contains(key)) {
                        combineCache.add(key);
                        CombineCheckBox nameCheckBox = new CombineCheckBox(
                                ManualMergeActivity.this, item.mimetype);
                        nameCheckBoxCount++;
                        boolean bSelect = false;
                        if (mSelectNameDataId != -1) {
                            if (mSelectNameDataId == id) {
                                bSelect = true;
                            }
                        } else {
                            if (isFirstName) {
                                isFirstName = false;
                                bSelect = true;
                            }
                        }
                        nameCheckBox.setChecked(bSelect);
                        nameCheckBox.setText(contactName);
                        nameCheckBox.setChecboxTag(id);
                        nameCheckBox.setRawContactId(item.cid);
                        nameView.addChildCheckboxClickListener(nameCheckBox);
                        // Names can be changed only when combining; with one raw contact the
                        // checkbox stays in its preset state.
                        nameCheckBox.setClickable(isCombine);
                        nameView.addChildView(nameCheckBox);                        
                        if (null == mDisplayNameItemList) {
                            mDisplayNameItemList = new ArrayList<TypeValuePair>();
                        }
                        mDisplayNameItemList.add(new TypeValuePair(id, key, null));
                        HashSet<Long> m = new HashSet<Long>();
                        m.add(id);
                        mNameList.add(m);
                    } else {
                        // Repeated name: the loop finds the position of the entry whose value
                        // equals the key, ignoring case, and adds this data id to the set at that
                        // position. Example: rows 10 and 14 both named X give one checkbox tagged
                        // 10 and the set {10, 14}.
                        if (null != mDisplayNameItemList) {
                            int x = 0;
                            int f = -1;
                            for (TypeValuePair t : mDisplayNameItemList) {
                                if (null != t) {
                                    if (null != t.mValue && t.mValue.equalsIgnoreCase(key)) {
                                        f = x;
                                        break;
                                    }
                                }
                                x++;
                            }
                            if (f != -1) {
                                if (f < mNameList.size()) {
                                    HashSet<Long> m = mNameList.get(f);
                                    if (null == m) {
                                        m = new HashSet<Long>();
                                        mNameList.add(m);
                                    }
                                    m.add(id);
                                } else {
                                    HashSet<Long> m = new HashSet<Long>();
                                    m.add(id);
                                    mNameList.add(m);
                                }
                            }
                        }
                    }
                    mNameGroup = nameView;
                    // Updated after every NAME row, so the view ends with the total number of name
                    // checkboxes.
                    nameView.setCheckBoxCount(nameCheckBoxCount);
                } else if ("PHONE".equals(item.mimetype)) {
                    CombineView phoneView = combineViewManager.getPhoneView(isCombine);
                    mPhoneNumGroup = phoneView;
                    combineViewManager.setCanAddPhoneView(true);
                    String phone = data.data1;
                    // Spaces and dashes are removed before the key is built, so "12-34 5" and
                    // "12345" give the same key "12345PHONE" and fold into one checkbox.
                    if (null != phone && phone.length() > 0) {
                        phone = phone.replaceAll(" ", "");
                        phone = phone.replaceAll("-", "");
                    }
                    // The type key uses getExtraStrByFlag, so a flag that is not in flagMap takes
                    // part in the key with its own text.
                    String phoneType = getExtraStrByFlag(item.flag);
                    String key1 = phone + "PHONE";
                    String key2 = phoneType + "PHONE";
                    if (null == mPhoneNumberList) {
                        mPhoneNumberList = new ArrayList<HashSet<Long>>();
                    }
                    // Both checks must pass for a fold: the same number with a different type
                    // passes the first check but not the second and gets its own checkbox.
                    // Example: 12345 as MOBILE in two contacts folds into one checkbox, while
                    // 12345 as HOME adds a second checkbox.
                    if(phoneCache.contains(key1) && phoneTypeCache.contains(key1 + key2)) {
                        if (null != mDisplayPhoneNumberItemList) {
                            int x = 0;
                            int f = -1;
                            for (TypeValuePair t : mDisplayPhoneNumberItemList) {
                                if (null != t) {
                                    if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                        && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                        f = x;
                                        break;
                                    }
                                }
                                x++;
                            }
                            if (f != -1) {
                                if (f < mPhoneNumberList.size()) {
                                    HashSet<Long> m = mPhoneNumberList.get(f);
                                    if (null == m) {
                                        m = new HashSet<Long>();
                                        mPhoneNumberList.add(m);
                                    }
                                    m.add(id);
                                } else {
                                    HashSet<Long> m = new HashSet<Long>();
                                    m.add(id);
                                    mPhoneNumberList.add(m);
                                }
                            }
                        }
                    } else {
                        phoneCache.add(key1);
                        phoneTypeCache.add(key1 + key2);
                        // The key uses the stripped digits, while the checkbox text is the
                        // formatted number; a null result from formatting becomes an empty label.
                        String s = getFormatPhoneNumber(phone);
                        // Phone checkboxes show phoneType as their label, which falls back to the
                        // raw flag text, while the other kinds use getDisplayExtraStrByFlag and
                        // show no label for an unmapped flag.
                        wrapperCombineModule(id, item.cid, item.mimetype, phoneView, s == null ? "" : s, phoneType);
                        if (null == mDisplayPhoneNumberItemList) {
                            mDisplayPhoneNumberItemList = new ArrayList<TypeValuePair>();
                        }
                        mDisplayPhoneNumberItemList.add(new TypeValuePair(id, key1, key2));
                        HashSet<Long> m = new HashSet<Long>();
                        m.add(id);
                        mPhoneNumberList.add(m);
                    }
                } else if ("EMAIL".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "EMAIL";
                    String key2 = type + "EMAIL";
                    // An empty email is skipped completely: no view, no checkbox, no list entry,
                    // so it is kept or dropped only through the raw contact that owns it.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        CombineView emailView = combineViewManager.getEmailView(isCombine);
                        mEmailGroup = emailView;
                        combineViewManager.setCanAddEmailView(true);                    
                        if (null == mEmailList) {
                            mEmailList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineEmailCache) {
                            combineEmailCache = new ArrayList<String>();
                        }
                        if (null == combineEmailTypeCache) {
                            combineEmailTypeCache = new ArrayList<String>();
                        }
                        // Same fold rule as for phones, without any stripping, so addresses that
                        // differ only in spacing stay separate checkboxes.
                        if(combineEmailCache.contains(key1) && combineEmailTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayEmailItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayEmailItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                // The position found in the display list indexes the set list
                                // because both lists always grow together in the else branch
                                // below.
                                if (f != -1) {                                
                                    if (f < mEmailList.size()) {
                                        HashSet<Long> m = mEmailList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mEmailList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mEmailList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineEmailCache.add(key1);
                            combineEmailTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, emailView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayEmailItemList) {
                                mDisplayEmailItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayEmailItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mEmailList.add(m);
                        }
                    }                 
                } else if ("ADDRESS".equals(item.mimetype)) {
                    // The address text comes from MergeContactUtil.getAddress instead of data1; an
                    // empty result skips the row.
                    String value = MergeContactUtil.getAddress(data);
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "ADDRESS";
                    String key2 = type + "ADDRESS";
                    if(null != value && !TextUtils.isEmpty(value)) {
                        addressView = combineViewManager.getAddressView(isCombine);
                        combineViewManager.setCanAddAddressView(true);
                        if (null == mAddressList) {
                            mAddressList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineAddressCache) {
                            combineAddressCache = new ArrayList<String>();
                        }
                        if (null == combineAddressTypeCache) {
                            combineAddressTypeCache = new ArrayList<String>();
                        }
                        
                        // Example: one address stored as HOME in two contacts folds into one
                        // checkbox; the same text stored as WORK in a third contact gets a second
                        // checkbox.
                        if(combineAddressCache.contains(key1) && combineAddressTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayAddressItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayAddressItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mAddressList.size()) {
                                        HashSet<Long> m = mAddressList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mAddressList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mAddressList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineAddressCache.add(key1);
                            combineAddressTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, addressView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayAddressItemList) {
                                mDisplayAddressItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayAddressItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mAddressList.add(m);
                        }
                    }
                } else if ("EVENT".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "EVENT";
                    String key2 = type + "EVENT";
                    // Event rows with empty data1 are skipped; the type key comes from the flag
                    // through getExtraStrByFlag, so a mapped flag and an unmapped flag never
                    // match.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        eventView = combineViewManager.getEventView(isCombine);
                        combineViewManager.setCanAddEventView(true);
                        if (null == mEventList) {
                            mEventList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineEventCache) {
                            combineEventCache = new ArrayList<String>();
                        }
                        if (null == combineEventTypeCache) {
                            combineEventTypeCache = new ArrayList<String>();
                        }
                        // Example: a date under BIRTHDAY in rows 30 and 31 leaves one checkbox
                        // tagged 30, display entry 0 and set {30, 31}.
                        if(combineEventCache.contains(key1) && combineEventTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayEventItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayEventItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mEventList.size()) {
                                        HashSet<Long> m = mEventList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mEventList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mEventList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineEventCache.add(key1);
                            combineEventTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, eventView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayEventItemList) {
                                mDisplayEventItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayEventItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mEventList.add(m);
                        }
                    }                    
                } else if ("IM".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "IM";
                    String key2 = type + "IM";
                    // IM rows fold on address plus protocol label; the same address under two
                    // protocols stays two checkboxes.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        imView = combineViewManager.getImView(isCombine);
                        combineViewManager.setCanAddImView(true);
                        if (null == mImList) {
                            mImList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineImCache) {
                            combineImCache = new ArrayList<String>();
                        }
                        if (null == combineImTypeCache) {
                            combineImTypeCache = new ArrayList<String>();
                        }
                        if(combineImCache.contains(key1) && combineImTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayImItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayImItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                // Only a match found in the display list adds the id; with no
                                // match the row is neither shown nor tracked in a set.
                                if (f != -1) {                                
                                    if (f < mImList.size()) {
                                        HashSet<Long> m = mImList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mImList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mImList.add(m);
                                    }
                                }
                            }                            
                        } else {
                            combineImCache.add(key1);
                            combineImTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, imView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayImItemList) {
                                mDisplayImItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayImItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mImList.add(m);
                        }
                    }                   
                } else if ("NICKNAME".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "NICKNAME";
                    String key2 = type + "NICKNAME";
                    // Nicknames follow the same fold rule as email, keyed by data1 and the flag
                    // label.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        nickNameView = combineViewManager.getNickNameView(isCombine);
                        combineViewManager.setCanAddNickNameView(true);
                        if (null == mNickNameList) {
                            mNickNameList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineNickNameCache) {
                            combineNickNameCache = new ArrayList<String>();
                        }
                        if (null == combineNickNameTypeCache) {
                            combineNickNameTypeCache = new ArrayList<String>();
                        }
                        if(combineNickNameCache.contains(key1) && combineNickNameTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayNickNameItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayNickNameItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mNickNameList.size()) {
                                        HashSet<Long> m = mNickNameList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mNickNameList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mNickNameList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineNickNameCache.add(key1);
                            combineNickNameTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, nickNameView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayNickNameItemList) {
                                mDisplayNickNameItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayNickNameItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mNickNameList.add(m);
                        }
                    }
                } else if ("NOTES".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "NOTES";
                    String key2 = type + "NOTES";
                    // Notes fold only when the whole text and the flag label are equal.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        notesView = combineViewManager.getNotesView(isCombine);
                        combineViewManager.setCanAddNotesView(true);
                        if (null == mNotesList) {
                            mNotesList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineNotesCache) {
                            combineNotesCache = new ArrayList<String>();
                        }
                        if (null == combineNotesTypeCache) {
                            combineNotesTypeCache = new ArrayList<String>();
                        }
                        if(combineNotesCache.contains(key1) && combineNotesTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayNotesItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayNotesItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mNotesList.size()) {
                                        HashSet<Long> m = mNotesList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mNotesList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mNotesList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineNotesCache.add(key1);
                            combineNotesTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, notesView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayNotesItemList) {
                                mDisplayNotesItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayNotesItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mNotesList.add(m);
                        }
                    }
                } else if ("SOCIALNETWORK".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "SOCIALNETWORK";
                    String key2 = type + "SOCIALNETWORK";
                    // Social network rows share the fold rule; their labels come from the last
                    // entries of flagMap, such as OTHER and YAHOO.
                    if (null != value && !TextUtils.isEmpty(value)) {
                        socialNetworkView = combineViewManager.getSocialnetworkView(isCombine);
                        combineViewManager.setCanAddSocialnetworkView(true);
                        if (null == mSocialNetworkList) {
                            mSocialNetworkList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineSocialNetworkCache) {
                            combineSocialNetworkCache = new ArrayList<String>();
                        }
                        if (null == combineSocialNetworkTypeCache) {
                            combineSocialNetworkTypeCache = new ArrayList<String>();
                        }
                        if (combineSocialNetworkCache.contains(key1) && combineSocialNetworkTypeCache.contains(key1 + key2)) {
                            if (null != mDisplaySocialNetworkItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplaySocialNetworkItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mSocialNetworkList.size()) {
                                        HashSet<Long> m = mSocialNetworkList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mSocialNetworkList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mSocialNetworkList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineSocialNetworkCache.add(key1);
                            combineSocialNetworkTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, socialNetworkView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplaySocialNetworkItemList) {
                                mDisplaySocialNetworkItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplaySocialNetworkItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mSocialNetworkList.add(m);
                        }
                    }
                } else if ("RELATION".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "RELATION";
                    String key2 = type + "RELATION";
                    // Relation rows fold on the related name text and the flag label.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        relationView = combineViewManager.getRelationView(isCombine);
                        combineViewManager.setCanAddRelationView(true);
                        if (null == mRelationList) {
                            mRelationList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineRelationCache) {
                            combineRelationCache = new ArrayList<String>();
                        }
                        if (null == combineRelationTypeCache) {
                            combineRelationTypeCache = new ArrayList<String>();
                        }
                        if (combineRelationCache.contains(key1) && combineRelationTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayRelationItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayRelationItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mRelationList.size()) {
                                        HashSet<Long> m = mRelationList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mRelationList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mRelationList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineRelationCache.add(key1);
                            combineRelationTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, relationView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayRelationItemList) {
                                mDisplayRelationItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayRelationItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mRelationList.add(m);
                        }
                    }
                } else if ("WEBSITES".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "WEBSITES";
                    String key2 = type + "WEBSITES";
                    // Website rows fold on the exact text, so two spellings of the same site stay
                    // separate checkboxes.
                    if(null != value && !TextUtils.isEmpty(value)) {
                        websiteView = combineViewManager.getWebsiteView(isCombine);
                        combineViewManager.setCanAddWebsiteView(true);
                        if (null == mWebsiteList) {
                            mWebsiteList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineWebsiteCache) {
                            combineWebsiteCache = new ArrayList<String>();
                        }
                        if (null == combineWebsiteTypeCache) {
                            combineWebsiteTypeCache = new ArrayList<String>();
                        }
                        if (combineWebsiteCache.contains(key1) && combineWebsiteTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayWebsiteItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayWebsiteItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mWebsiteList.size()) {
                                        HashSet<Long> m = mWebsiteList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mWebsiteList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mWebsiteList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineWebsiteCache.add(key1);
                            combineWebsiteTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, websiteView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayWebsiteItemList) {
                                mDisplayWebsiteItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayWebsiteItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mWebsiteList.add(m);
                        }
                    }
                } else if ("ORGANIZATION".equals(item.mimetype)) {
                    // Organization text comes from MergeContactUtil.getOrganization; an empty
                    // result skips the row.
                    String value = MergeContactUtil.getOrganization(data);
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "ORGANIZATION";
                    String key2 = type + "ORGANIZATION";
                    if(null != value && !TextUtils.isEmpty(value)) {
                        organizationView = combineViewManager.getOrganizationView(isCombine);
                        combineViewManager.setCanAddOrganizationView(true);
                        if (null == mOrganizationList) {
                            mOrganizationList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineOrganizationCache) {
                            combineOrganizationCache = new ArrayList<String>();
                        }
                        if (null == combineOrganizationTypeCache) {
                            combineOrganizationTypeCache = new ArrayList<String>();
                        }
                        if (combineOrganizationCache.contains(key1) && combineOrganizationTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayOrganizationItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayOrganizationItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mOrganizationList.size()) {
                                        HashSet<Long> m = mOrganizationList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mOrganizationList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mOrganizationList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineOrganizationCache.add(key1);
                            combineOrganizationTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, organizationView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayOrganizationItemList) {
                                mDisplayOrganizationItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayOrganizationItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mOrganizationList.add(m);
                        }
                    }
                } else if ("GROUP".equals(item.mimetype)) {
                    String value = data.data1;
                    String type = getExtraStrByFlag(item.flag);
                    String key1 = value + "GROUP";
                    String key2 = type + "GROUP";
                    if(null != value && !TextUtils.isEmpty(value)) {
                        // The keys were built from the stored data1 before this line, so group
                        // rows fold by that stored value while the checkbox shows the group name
                        // the DAO returns for it.
                        value = mergeContactDao.getGroupName("" + value);
                        groupView = combineViewManager.getGroupView(isCombine);
                        combineViewManager.setCanAddGroupView(true);
                        if (null == mGroupList) {
                            mGroupList = new ArrayList<HashSet<Long>>();
                        }
                        if (null == combineGroupCache) {
                            combineGroupCache = new ArrayList<String>();
                        }
                        if (null == combineGroupTypeCache) {
                            combineGroupTypeCache = new ArrayList<String>();
                        }
                        if (combineGroupCache.contains(key1) && combineGroupTypeCache.contains(key1 + key2)) {
                            if (null != mDisplayGroupItemList) {
                                int x = 0;
                                int f = -1;
                                for (TypeValuePair t : mDisplayGroupItemList) {
                                    if (null != t) {
                                        if ((null != t.mValue && t.mValue.equalsIgnoreCase(key1))
                                            && (null != t.mType && t.mType.equalsIgnoreCase(key2))) {
                                            f = x;
                                            break;
                                        }
                                    }
                                    x++;
                                }
                                if (f != -1) {                                
                                    if (f < mGroupList.size()) {
                                        HashSet<Long> m = mGroupList.get(f);
                                        if (null == m) {
                                            m = new HashSet<Long>();
                                            mGroupList.add(m);
                                        }
                                        m.add(id);
                                    } else {
                                        HashSet<Long> m = new HashSet<Long>();
                                        m.add(id);
                                        mGroupList.add(m);
                                    }
                                }
                            }
                        } else {
                            combineGroupCache.add(key1);
                            combineGroupTypeCache.add(key1 + key2);
                            wrapperCombineModule(id, item.cid, item.mimetype, groupView, value, getDisplayExtraStrByFlag(item.flag));
                            if (null == mDisplayGroupItemList) {
                                mDisplayGroupItemList = new ArrayList<TypeValuePair>();
                            }
                            mDisplayGroupItemList.add(new TypeValuePair(id, key1, key2));
                            HashSet<Long> m = new HashSet<Long>();
                            m.add(id);
                            mGroupList.add(m);
                        }
                    }
                }
                // Runs for every non-null row, including rows that matched no branch or had an
                // empty value.
                fieldMap.put(id, item);
            }
        }
    }
    
    /**
     * Adds one value checkbox to a group view. Every value starts checked, so by default all
     * values are kept. The tag carries the data id and the raw contact id lets CombineTask decide
     * whether the value must move to the survivor or be deleted. The type label is shown only when
     * extra is not empty.
     */
    private void wrapperCombineModule(long id, long rawid, String type,
            CombineView combineView, String data, String extra) {
        CombineCheckBox combineCheckBox = new CombineCheckBox(this, type);
        combineCheckBox.setChecked(true);
        if (null != extra && !TextUtils.isEmpty(extra)) {
            combineCheckBox.setExtra(extra);
            combineCheckBox.setExtraVisibility(true);
        }
        combineCheckBox.setRawContactId(rawid);
        combineCheckBox.setText(data);
        combineCheckBox.setChecboxTag(id);
        combineView.addChildView(combineCheckBox);
    }

    /**
     * Returns the label string for a known flag, or the flag itself. Example: "MOBILE" gives the
     * string of its mapped resource, an unmapped custom text is returned unchanged, and null gives
     * null because HashMap.get(null) finds nothing.
     */
    private String getExtraStrByFlag(String flag) {
        Integer resId = flagMap.get(flag);
        return (resId != null) ? this.getString(resId) : flag;
    }
    
    /**
     * Same lookup, but returns null for an unmapped flag, which makes wrapperCombineModule hide
     * the type label.
     */
    private String getDisplayExtraStrByFlag(String flag) {
        String r = null;
        if (null != flagMap) {
            Integer resId = flagMap.get(flag);
            if (null != resId) {
                r = this.getString(resId);
            }
        }
        return r;
    }
    
    /**
     * Adds each group view whose canAdd flag fillData set, in a fixed order from photo, name and
     * phone down to group; calling it more than once would add the views again, so onCreate calls
     * it once after fillData.
     */
    public void addCombineView2Layout() {
        if (combineViewManager.isCanAddPhotoView()) {
            groupLayout.addView(combineViewManager.getPhotoView(isCombine));
        }
        if (combineViewManager.isCanAddNameView()) {
            groupLayout.addView(combineViewManager.getNameView(isCombine));
        }
        if (combineViewManager.isCanAddPhoneView()) {
            groupLayout.addView(combineViewManager.getPhoneView(isCombine));
        }
        if (combineViewManager.isCanAddEmailView()) {
            groupLayout.addView(combineViewManager.getEmailView(isCombine));
        }
        if (combineViewManager.isCanAddAddressView()) {
            groupLayout.addView(combineViewManager.getAddressView(isCombine));
        }
        if (combineViewManager.isCanAddSipAddressView()) {
            groupLayout.addView(combineViewManager.getSipAddressView(isCombine));
        }
        if (combineViewManager.isCanAddEventView()) {
            groupLayout.addView(combineViewManager.getEventView(isCombine));
        }
        if (combineViewManager.isCanAddImView()) {
            groupLayout.addView(combineViewManager.getImView(isCombine));
        }
        if (combineViewManager.isCanAddNickNameView()) {
            groupLayout.addView(combineViewManager.getNickNameView(isCombine));
        }
        if (combineViewManager.isCanAddNotesView()) {
            groupLayout.addView(combineViewManager.getNotesView(isCombine));
        }
        if (combineViewManager.isCanAddSocialnetworkView()) {
            groupLayout.addView(combineViewManager.getSocialnetworkView(isCombine));
        }
        if (combineViewManager.isCanAddRelationView()) {
            groupLayout.addView(combineViewManager.getRelationView(isCombine));
        }
        if (combineViewManager.isCanAddWebsiteView()) {
            groupLayout.addView(combineViewManager.getWebsiteView(isCombine));
        }
        if (combineViewManager.isCanAddOrganizationView()) {
            groupLayout.addView(combineViewManager.getOrganizationView(isCombine));
        }
        if (combineViewManager.isCanAddGroupView()) {
            groupLayout.addView(combineViewManager.getGroupView(isCombine));
        }
    }
    
    /**
     * One display entry per checkbox: mDataId is the row that created it, mValue the value key and
     * mType the type key, which is null for names.
     */
    private class TypeValuePair {
        public long mDataId;
        public String mValue;
        public String mType;
        
        public TypeValuePair(long id, String pn, String t) {
            this.mDataId = id;
            this.mValue = pn;
            this.mType = t;
        }
    }
    
    /**
     * Runs on the main thread. AsyncTask.execute calls onPreExecute before it returns, so the
     * running flag is already set when a second tap arrives. A new CombineTask is created each
     * time because an AsyncTask instance can be executed only once.
     */
    @Override
    public void onCustomContextMenuItemClickListener(int tag) {
        switch (tag) {
            case MENU_MERGE:
                if (null == mCombineTask
                        || !mCombineTask.isRunning()) {
                    mCombineTask = new CombineTask();
                    mCombineTask.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreOptionItemClickListener() {

    }
    
    /**
     * The dialog cannot be cancelled by the back key or by touches outside it, so it stays up
     * until onPostExecute dismisses it.
     */
    private ProgressDialog createProgressDlg() {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.combine_merging));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        return mProgressDialog;
    }
    
    /**
     * Created once and reused by createProgressDlg, initCombineProgress and showProgress.
     */
    protected ProgressDialog mProgressDialog;
    
    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    public void dismisProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Creates the dialog on first use and shows it; onPreExecute calls this before the background
     * work starts.
     */
    public void initCombineProgress(int max) {
        if (null == mProgressDialog) {
            mProgressDialog = createProgressDlg();
        }
        mProgressDialog.show();
    }
    
    protected void showProgress() {
        if (null == mProgressDialog) {
            mProgressDialog = createProgressDlg();
        }
        mProgressDialog.show();
    }
    
    /**
     * Turns the checkbox states into the merge request and runs it off the main thread. The photo,
     * name and value readers run in that order; each may set remainRawId the first time it meets a
     * kept item, and later readers compare their raw ids against it. The collected sets and the
     * starred and ringtone values are then passed to the DAO.
     */
    private class CombineTask extends AsyncTask<Void, Void, Void> {
        /**
         * Data id of the kept photo, filled by getSelectPhotoId.
         */
        private long mSelPhotoId = -1;
        /**
         * Raw contact that survives the merge; -1 until a single photo, a single name or a kept
         * checkbox decides it.
         */
        public long remainRawId = -1L;
        /**
         * Data ids from other raw contacts that are kept, passed to the DAO as the rows to update.
         */
        public HashSet<Long> updateDataIds = null;
        /**
         * Data ids of cleared values and of folded copies, passed to the DAO as the rows to
         * delete.
         */
        public HashSet<Long> delDataIds = null;
        /**
         * Every selected raw contact except the survivor.
         */
        public HashSet<Long> delRawIds = null;
        /**
         * Contact id of the survivor, set only when its starred flag or ringtone has to change;
         * otherwise -1.
         */
        public long updateContactIds = -1L;
        /**
         * 1 when any selected row is starred, else 0.
         */
        public int starred = 0;
        /**
         * First non-empty custom ringtone found across the selected rows, or null.
         */
        public String customRingTone = null;
        private boolean mIsCanceled = false;
        private boolean mIsRunning = false;
        /**
         * Set when any DAO call throws; it decides the success toast and the "merged" result flag.
         */
        private boolean mMergeFailed = false;
        public CombineTask() {
            
        }
        /**
         * The flags are synchronized because doInBackground reads them on a worker thread while
         * the main thread reads them in the click handler.
         */
        public synchronized void setCancel() {
            mIsCanceled = true;
        }
        
        public synchronized boolean getCancel() {
            return mIsCanceled;
        }
        
        public synchronized boolean isRunning() {
            return mIsRunning;
        }
        
        public synchronized void setRunning(boolean r) {
            mIsRunning = r;
        }

        /**
         * Runs on the main thread before doInBackground; it marks the task running, then shows the
         * progress dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!getCancel()) {
                setRunning(true);
                lockScreen();
                initCombineProgress(1);
            }
        }

        /**
         * Runs on the main thread after doInBackground. The activity finishes whether or not the
         * merge failed, and only the "merged" flag tells the caller which happened. finish() does
         * not stop this method, so unlockScreen still runs.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismisProgressDialog();
            setRunning(false);
            if (!mMergeFailed) {
                Toast.makeText(ManualMergeActivity.this, ManualMergeActivity.this.getString(R.string.combine_succeed), Toast.LENGTH_SHORT).show();
            }
            doFinishActivity(!mMergeFailed);
            unlockScreen();
        }

        /**
         * Decides the survivor and fills the id sets from the current checkbox states, then runs
         * the DAO calls. If no survivor was found, nothing is written, mMergeFailed stays false
         * and onPostExecute reports success.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (!getCancel()) {
                // A single photo takes priority over a single name as the default survivor; a kept
                // photo in the chooser then replaces either in getSelectPhotoId.
                if (1 == mContactPhotoCount) {
                    remainRawId = mSingleContactPhotoRawId;
                } else if (1 == mContactNameCount) {
                    remainRawId = mSingleContactNameRawId;
                }
                // Order matters: photo first, then name, then each value kind, since the first
                // reader that finds remainRawId at -1 sets it and all later reads compare against
                // it.
                getSelectPhotoId();
                getSelectNameId();
                getSelctPropertyId(mPhoneNumGroup, mPhoneNumberList);
                getSelctPropertyId(mEmailGroup, mEmailList);
                getSelctPropertyId(addressView, mAddressList);
                getSelctPropertyId(eventView, mEventList);
                getSelctPropertyId(imView, mImList);
                getSelctPropertyId(nickNameView, mNickNameList);
                getSelctPropertyId(notesView, mNotesList);
                getSelctPropertyId(socialNetworkView, mSocialNetworkList);
                getSelctPropertyId(relationView, mRelationList);
                getSelctPropertyId(websiteView, mWebsiteList);
                getSelctPropertyId(organizationView, mOrganizationList);
                getSelctPropertyId(groupView, mGroupList);
                // Runs after every reader, because it needs the final remainRawId.
                getRemainStarredAndCustomRingTone();
                if (-1L != remainRawId && null != ids) {
                    // ids is checked for null before ids.size() runs on the next line.
                    HashSet<Long> manualMergeIds = new HashSet<Long>(ids.size());
                    if (-1L != remainRawId && null != ids) {
                        for (Long i : ids) {
                            if (null != i) {
                                // Every other raw contact id goes into delRawIds, while all of
                                // them, the survivor included, go into the set passed to
                                // beforeManualMerge.
                                if (i.longValue() != remainRawId) {
                                    addDelRawIds(i);
                                }
                                manualMergeIds.add(i);
                            }
                        }
                    }
                    if (!getCancel()) {
                        try {
                            // DAO call order: beforeManualMerge, the merge itself, then duplicate
                            // phone cleanup over all contacts, then afterManualMerge. An exception
                            // at any step skips the remaining steps, including afterManualMerge.
                            mergeContactDao.beforeManualMerge(manualMergeIds);
                            mergeContactDao.manualMergeFromRawContactIds(remainRawId, updateDataIds, delDataIds, delRawIds, updateContactIds, starred, customRingTone);
                            Map<Long,HashMap<Long,String>> allSimpleMap = mergeContactDao.getAllContactSimpleInfoOnlyPhone();
                            if (null != allSimpleMap 
                                    && allSimpleMap.size() > 0) {
                                // Only phone numbers are checked for duplicates after the merge,
                                // and mergeDuplicatePhoneNumInEachContact runs only when some were
                                // found.
                                HashSet<Long> al = mergeContactDao.findDuplicatePhoneNumInEachContact(allSimpleMap);
                                if (null != al
                                        && al.size() > 0) {
                                    mergeContactDao.mergeDuplicatePhoneNumInEachContact(al);
                                }
                            }
                            mergeContactDao.afterManualMerge();
                        } catch (Exception e) {
                            mMergeFailed = true;
                            Log.e("ManualMergeActivity", "manual merge failed", e);
                        
                        }
                    }
                }
            }
            return null;
        }
        
        /**
         * Reads the rows again into a local list, leaving the activity's fullFields unchanged.
         * Example: survivor R1 unstarred, R2 starred gives starred 1 while R1's own value is 0, so
         * updateContactIds becomes R1's contact id. When the survivor already has the star and a
         * ringtone, or nothing differs, it stays -1.
         */
        public void getRemainStarredAndCustomRingTone() {
            if (null == ids || ids.size() == 0 || -1L == remainRawId) {
                return;
            }
            List<Field> fullFields = null;
            if (null != mergeContactDao) {
                fullFields = mergeContactDao.getSelectContactByIds(ids);
            }
            if (null == fullFields || fullFields.size() == 0) {
                return;
            }
            int remainRawIdStarred = 0;
            String remainCustomRingtone = null;
            for (Field item : fullFields) {
                if (item != null) {
                    if (-1L != remainRawId) {
                        if (item.cid == remainRawId) {
                            remainRawIdStarred = item.starred;
                            remainCustomRingtone = item.custom_ringtone;
                        }
                    }
                    
                    // starred only moves from 0 to 1, so one starred row is enough.
                    if (0 == starred) {
                        if (0 != item.starred) {
                            starred = 1;
                        }
                    }
                    
                    // The first non-empty ringtone in row order wins; later ones are ignored.
                    if (null == customRingTone) {
                        if (!TextUtils.isEmpty(item.custom_ringtone)) {
                            customRingTone = item.custom_ringtone;
                        }
                    }
                }
            }
            // A contact id is looked up only when the merged values would change the survivor's
            // starred flag or give it a ringtone it lacks.
            if (-1L != remainRawId) {
                if ((1 == starred && 0 == remainRawIdStarred)
                    || (!TextUtils.isEmpty(customRingTone) && TextUtils.isEmpty(remainCustomRingtone))) {
                    updateContactIds = mergeContactDao.getRawContactId2ContactId(remainRawId);
                }
            }
        }
        
        /**
         * Reads one value group. Checkbox children start at position 2 and child i maps to set i -
         * 2, which holds only because fillData appends a checkbox and a set together. A kept value
         * from another raw contact goes to updateDataIds, its folded copies go to delDataIds, and
         * a cleared value goes to delDataIds with every id in its set. A null group is skipped.
         */
        private void getSelctPropertyId(CombineView v, List<HashSet<Long>> l) {
            if (null != v) {
                int n = v.getPhoneNumOrEmailChildViewCount();
                // With fewer than three children the group has no checkbox to read.
                if (n >= 3) {
                    for (int i = 2; i < n; i++) {
                        View item = v.getPhoneNumOrEmailChildView(i);
                        if (null != item) {
                            CombineCheckBox cur = (CombineCheckBox) item;
                            long dataId = cur.getCheckboxTag();
                            long rawId = cur.getRawContactId();
                            if (cur.isChecked()) {
                                if (null != l) {
                                    if (i - 2 < l.size()) {
                                        HashSet<Long> h = l.get(i - 2);
                                        if (null != h) {
                                            // Folded value, example: d1 in R1 and d2 in R2 share
                                            // the set {d1, d2} and the checkbox carries d1. With
                                            // survivor R1, d2 is deleted and d1 kept. With
                                            // survivor R2, d1 is first queued for update, then the
                                            // scan below finds d2 among R2's phones, so d1 is
                                            // deleted and d2 stays.
                                            if (h.size() > 1) {
                                                if (-1L != remainRawId) {
                                                    if (rawId != remainRawId) {
                                                        addUpdateDataIds(dataId);
                                                        MergerContactDaoFactory.getMergeContactDao(ManualMergeActivity.this);
                                                        // Only PHONE rows of the survivor are compared with
                                                        // the set, so for other kinds a folded copy owned by
                                                        // the survivor is not matched here and the kept data
                                                        // id stays in updateDataIds.
                                                        if (null != mergeContactDao) {
                                                            HashSet<Long> allField = mergeContactDao.getFullContactDataById(remainRawId);
                                                            for (Long fieldId : allField) {
                                                                if (null != fieldId) {
                                                                    Field field = mergeContactDao.getFieldByFieldId(fieldId);
                                                                    if (null != field) {
                                                                        if ("PHONE".equals(field.mimetype)) {
                                                                            if (h.contains(field._id)) {
                                                                                removeUpdateDataIds(field._id);
                                                                                removeDelDataIds(field._id);
                                                                                removeUpdateDataIds(dataId);
                                                                                addDelDataIds(dataId);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // The checkbox belongs to the survivor: every other
                                                        // id in the set is deleted and this id is removed
                                                        // from both sets, so it is neither moved nor
                                                        // deleted.
                                                        for (Long x : h) {
                                                            if (null != x) {
                                                                if (x.longValue() != dataId) {
                                                                    removeUpdateDataIds(x);
                                                                    addDelDataIds(x);
                                                                } else {
                                                                    removeUpdateDataIds(dataId);
                                                                    removeDelDataIds(dataId);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // No survivor yet: this checkbox's raw contact
                                                    // becomes it, other copies of this value are
                                                    // deleted, and the check below then always removes
                                                    // this id from the delete set.
                                                    remainRawId = rawId;
                                                    for (HashSet<Long> j : l) {
                                                        if (null != j) {
                                                            if (j.contains(dataId)) {
                                                                for (Long x : j) {
                                                                    if (null != x) {
                                                                        if (x.longValue() != dataId) {
                                                                            addDelDataIds(x);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (rawId == remainRawId) {
                                                        removeDelDataIds(dataId);
                                                    }
                                                }
                                            } else {
                                                // Single row: kept as is in the survivor, moved by
                                                // update when owned by another raw contact, or made
                                                // the survivor when none exists. Its set holds only
                                                // this id, so the loop adds nothing to the delete
                                                // set.
                                                if (-1L != remainRawId) {
                                                    if (rawId != remainRawId) {
                                                        addUpdateDataIds(dataId);
                                                    }
                                                } else {
                                                    remainRawId = rawId;
                                                }
                                                for (HashSet<Long> j : l) {
                                                    if (null != j) {
                                                        if (j.contains(dataId)) {
                                                            for (Long x : j) {
                                                                if (null != x) {
                                                                    if (x.longValue() != dataId) {
                                                                        addDelDataIds(x);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                if (rawId == remainRawId) {
                                                    removeDelDataIds(dataId);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A cleared value is deleted together with every row folded into
                                // it, even rows owned by the survivor.
                                addDelDataIds(dataId);
                                if (null != l) {
                                    for (HashSet<Long> j : l) {
                                        if (null != j) {
                                            if (j.contains(dataId)) {
                                                for (Long x : j) {
                                                    if (null != x) {
                                                        addDelDataIds(x);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Every photo that is not checked is deleted. When more than one is checked, the last
         * checked one in child order sets mSelPhotoId and remainRawId.
         */
        private void getSelectPhotoId() {
            if (null != mPhotoLayout) {
                int n = mPhotoLayout.getChildCount();
                if (n >= 1) {
                    for (int i = 0; i < n; i++) {
                        View item = mPhotoLayout.getChildAt(i);
                        if (null != item) {
                            ContactPhotoItemLayout cur = (ContactPhotoItemLayout)item;
                            if (cur.getChecked()) {
                                mSelPhotoId = cur.getIconTag();
                                remainRawId = cur.getRawContactId();
                            } else {
                                addDelDataIds(cur.getIconTag());
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Reads the name chooser with the same rules as getSelctPropertyId for a folded value, but
         * keeps the survivor's check simple: a kept name from another raw contact is queued for
         * update and its copies deleted.
         */
        private void getSelectNameId() {
            if (null != mNameGroup) {
                if (null != mNameGroup.groupLayout) {
                    int n = mNameGroup.groupLayout.getChildCount();
                    // Two leading children plus at least two name checkboxes are needed; this
                    // matches fillData building the chooser only for more than one distinct name.
                    if (n >= 4) {
                        for (int i = 2; i < n; i++) {
                            View item = mNameGroup.groupLayout.getChildAt(i);
                            if (null != item) {
                                CombineCheckBox cur = (CombineCheckBox) item;
                                long dataId = cur.getCheckboxTag();
                                long rawId = cur.getRawContactId();
                                if (cur.isChecked()) {
                                    if (-1L != remainRawId) {
                                        if (rawId != remainRawId) {
                                            addUpdateDataIds(dataId);
                                        }
                                    } else {
                                        remainRawId = rawId;
                                    }
                                    if (null != mNameList) {
                                        for (HashSet<Long> j : mNameList) {
                                            if (null != j) {
                                                if (j.contains(dataId)) {
                                                    for (Long x : j) {
                                                        if (null != x) {
                                                            if (x.longValue() != dataId) {
                                                                addDelDataIds(x);
                                                            }
                                                        }
                                                    }                                                   
                                                }
                                            }
                                        }
                                    }
                                    if (rawId == remainRawId) {
                                        removeDelDataIds(dataId);
                                    }
                                } else {
                                    addDelDataIds(dataId);
                                    if (null != mNameList) {
                                        for (HashSet<Long> j : mNameList) {
                                            if (null != j) {
                                                if (j.contains(dataId)) {
                                                    for (Long x : j) {
                                                        if (null != x) {
                                                            addDelDataIds(x);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }                                    
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * The id sets are created on first add, so a set stays null when nothing was added to it,
         * and that null is what reaches the DAO.
         */
        private void addUpdateDataIds(long n) {
            if (null == updateDataIds) {
                updateDataIds = new HashSet<Long>();
            }
            updateDataIds.add(n);
        }
        
        /**
         * Removing from an empty or missing set is a no-op.
         */
        private void removeUpdateDataIds(long n) {
            if (null != updateDataIds && updateDataIds.size() != 0) {
                updateDataIds.remove(n);
            }
        }
        
        private void addDelDataIds(long n) {
            if (null == delDataIds) {
                delDataIds = new HashSet<Long>();
            }
            delDataIds.add(n);
        }
        
        private void removeDelDataIds(long n) {
            if (null != delDataIds && delDataIds.size() != 0) {
                delDataIds.remove(n);
            }
        }
        
        /**
         * Collects the raw ids to delete; stays null when only one raw contact was selected.
         */
        private void addDelRawIds(long n) {
            if (null == delRawIds) {
                delRawIds = new HashSet<Long>();
            }
            delRawIds.add(n);
        }
    }   
    
    /**
     * Called in onPreExecute before the progress dialog appears and paired with unlockScreen,
     * which onPostExecute calls last.
     */
    public void lockScreen() {
        
    }
    
    public void unlockScreen() {
        
    }
    
    /**
     * Always sets RESULT_OK; the caller tells a completed merge from a cancel by "merged". The raw
     * ids are added only when ids is not empty, under "combineRawIds".
     */
    private void doFinishActivity(boolean bMerged) {
        Intent returnData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", groupId);
        bundle.putBoolean("merged", bMerged);
        if (null != ids && ids.size() > 0) {
            int n = ids.size();
            long[] rawContactIds = new long[n];
            for (int i = 0; i < n; i++) {
                rawContactIds[i] = ids.get(i);
            }
            bundle.putLongArray("combineRawIds", rawContactIds);
        }
        returnData.putExtras(bundle);
        setResult(RESULT_OK, returnData);
        finish();
    }
    
    /**
     * Back returns merged false and consumes the key, so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinishActivity(false);
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }
    
    /**
     * Unchecks every photo except v, leaving v's own state alone, so at most one photo stays
     * selected after each change.
     */
    public void selectPhotoChanged(View v) {
        if (null != mPhotoLayout) {
            int n = mPhotoLayout.getChildCount();
            if (n >= 1) {
                for (int i = 0; i < n; i++) {
                    View item = mPhotoLayout.getChildAt(i);
                    if (null != item) {
                        ContactPhotoItemLayout cur = (ContactPhotoItemLayout)item;
                        if (item != v) {
                            cur.setContactPhotoSelect(false);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Unchecks every name checkbox except v, starting at child 2 like getSelectNameId, so a single
     * name is kept.
     */
    public void selectNameChanged(View v) {
        if (null != mNameGroup) {
            if (null != mNameGroup.groupLayout) {
                int n = mNameGroup.groupLayout.getChildCount();
                if (n >= 4) {
                    for (int i = 2; i < n; i++) {
                        View item = mNameGroup.groupLayout.getChildAt(i);
                        if (null != item) {
                            CombineCheckBox cur = (CombineCheckBox) item;
                            if (item != v) {
                                cur.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * The action bar home button ends the screen as a cancel, with merged false; other items go to
     * the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home: {
                doFinishActivity(false);
                r = true;
            }
            break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }
    
    /**
     * Formats each line of a multi-line number on its own. Example: "123\n456" gives the two
     * formatted parts joined by one newline. A string of only newlines splits into an empty array
     * and returns null, as does null or empty input. Empty lines and lines that format to nothing
     * are dropped.
     */
    private String getFormatPhoneNumber(String s) {
        String r = null;
        if (null == s || s.length() == 0) {
            return null;
        }
        r = "";
        String[] s1 = s.split("\n");
        if (null == s1 || s1.length == 0) {
            return null;
        }
        int n = s1.length;
        for (int i = 0; i < n; i++) {
            String item = s1[i];
            if (null == item || item.length() == 0) {
                continue;
            }
            String item2 = HyphonManager.getInstance().formatNumber(item);
            if (null == item2 || item2.length() == 0) {
                continue;
            }
            r += item2;
            // The newline depends on the part's index in the split array, not on how many parts
            // were kept, so a dropped last part leaves a trailing newline after the part before
            // it.
            if ((n - 1) != i) {
                r += "\n";
            }
        }
        return r;
    }
}
