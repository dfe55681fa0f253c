/*
 * Shows contacts grouped automatically by company, by postal city, by the location looked up for
 * each phone number, or by the recipient list of a group message, and opens a detail screen for
 * the group the user taps. The "kind" extra picks the mode, and mType holds it as a number. For
 * the three Data-based modes, LoadTask reads rows of one MIME type sorted by the grouped column,
 * counts runs of equal values off the UI thread, then hands the result to bindList or, for number
 * location, to bindCityLocationList through mCityLocationServer. The group-message mode skips
 * LoadTask: onResume reads the message contact lists and binds AutoMessageGroupListAdapter. Each
 * click starts GroupDetailActivity with is_auto_group, auto_group_kind and a "data" extra, which
 * holds either the group name or comma-joined contact ids.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.group.GroupDetailActivity;
import com.lenovo.ideafriend.contacts.group.GroupStaticUtils;
import com.lenovo.ideafriend.contacts.list.ContactListFilter;
import com.lenovo.ideafriend.contacts.list.ContactListFilterController;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.widget.AutoScrollListView;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the selected kind twice: as the string mAutoGroupType and as the number mType. mType picks
 * the query, the binding method and the extras sent on a click.
 */
public class AutoGroupListActivity extends LenovoReaperActivity {
	private final static String TAG = "AutoGroupListActivity";
	TextView mEmptyView;
    AutoScrollListView mListView;
    /**
     * Value of the "kind" extra. It is saved and restored with instance state, and onResume and
     * the accessibility text both read it.
     */
    private String mAutoGroupType;
    /**
     * Numeric modes stored in mType. The value -1 means no kind matched, and that case falls back
     * to TYPE_COMPANY.
     */
    private static final int TYPE_COMPANY = 1;

    private static final int TYPE_CITY = 2;
    
    private static final int TYPE_CITY_LOCATION = 3;
    private static final int TYPE_GROUP_MESSAGE = 4;
    /**
     * Static field set in onCreate. LoadTask reads it on its background thread to build plural
     * count strings.
     */
    private static Resources mResources;
    private ProgressBar mloadingProBar;
    /**
     * Collects location labels and per-number contact rows while LoadTask runs, then turns them
     * into mAutoCityLocationGroupMap.
     */
    private CityLocationServer mCityLocationServer = new CityLocationServer();
    /**
     * Key:groupName Value:ContactInfo
     */
    private HashMap<String, ArrayList<CityLocationContactInfo>> mAutoCityLocationGroupMap = new HashMap<String, ArrayList<CityLocationContactInfo>>();
    
    /**
     * Key:groupName Value:ContactInfo
     */
    private HashMap<String, ArrayList<CityLocationContactInfo>> mTempMap = new HashMap<String, ArrayList<CityLocationContactInfo>>();
    /**
     * Replaced by MessageUtils.getContactListGroup() on each resume while in group-message mode.
     */
    private ArrayList<ContactList> mGroupMessageLists = new ArrayList<ContactList>();
    /**
     * Created together with the list in onResume. The click listener reads rows through it.
     */
    private AutoMessageGroupListAdapter messageGroupListAdapter;
    private GroupStaticUtils sGroupStaticUtils = null;
    /**
     * Stays -1 until a kind is matched.
     */
    private int mType = -1;
    /**
     * For the company, city and number-location kinds, this sets mType and the title and starts a
     * LoadTask. The group-message kind loads nothing here, because onResume binds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autogroup_list);
        mListView = (AutoScrollListView) findViewById(R.id.autoGroupList);
        mEmptyView = (TextView)findViewById(R.id.empty);
        mloadingProBar = (ProgressBar) findViewById(R.id.loadingProBar);
        sGroupStaticUtils = GroupStaticUtils.getInstance();
        mResources = getResources();
        mAutoGroupType = getIntent().getStringExtra("kind");
        if(mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_COMPANY)){
        	mType = TYPE_COMPANY;
        	getIdeafriendBaseInterface().setActionBarTitle(R.string.accord_to_company);
            LoadTask task = new LoadTask();
            task.execute();
        }else if (mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_CITY)){
        	mType = TYPE_CITY;
        	getIdeafriendBaseInterface().setActionBarTitle(R.string.accord_to_city);
            LoadTask task = new LoadTask();
            task.execute();
        }else if (mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_CITYLOCATION)){
        	mType = TYPE_CITY_LOCATION;
        	getIdeafriendBaseInterface().setActionBarTitle(R.string.string_accordingto_citylocation);
            LoadTask task = new LoadTask();
            task.execute();
        }
        // Unmatched kinds end here as TYPE_COMPANY, and that includes the group-message kind. For
        // that kind, onResume then switches mType to TYPE_GROUP_MESSAGE.
        if(mType == -1){
        	mType = TYPE_COMPANY;
        }
        
    }
    
    /**
     * Runs after onCreate. A saved kind therefore replaces the intent's value before onResume
     * tests it for the group-message mode.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mAutoGroupType = savedInstanceState.getString("autoGrpType");
    	}
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The same key is read back in onRestoreInstanceState.
    	outState.putString("autoGrpType", mAutoGroupType);
    }
    /**
     * Switches a running activity to a new kind. Unlike onCreate, it also maps the group-message
     * kind. mType is never reset before the matching, so an unmatched kind keeps the previous mode
     * rather than reaching the -1 fallback.
     */
    @Override
    public void onNewIntent(Intent intent) {
        final String type = intent.getStringExtra("kind");
        mAutoGroupType = type;
        if(type.equals(GroupStaticUtils.AUTO_GROUP_COMPANY)){
        	mType = TYPE_COMPANY;
        }else if (type.equals(GroupStaticUtils.AUTO_GROUP_CITY)){
        	mType = TYPE_CITY;
        }else if (type.equals(GroupStaticUtils.AUTO_GROUP_CITYLOCATION)){
        	mType = TYPE_CITY_LOCATION;
        }else if (type.equals(GroupStaticUtils.AUTO_GROUP_MESSAGE)){
        	mType = TYPE_GROUP_MESSAGE;
        }
        // This is true only if no kind has matched since the activity started, because mType is
        // set to -1 only when it is declared.
        if(mType == -1){
        	mType = TYPE_COMPANY;
        }
        // Sets the title for whichever mode is now in mType, including a mode kept from before.
        if( mType == TYPE_CITY){
			getIdeafriendBaseInterface().setActionBarTitle(R.string.accord_to_city);
		}else if(mType == TYPE_COMPANY){
			getIdeafriendBaseInterface().setActionBarTitle(R.string.accord_to_company);
		}else if(mType == TYPE_CITY_LOCATION){
			getIdeafriendBaseInterface().setActionBarTitle(R.string.string_accordingto_citylocation);
    	}else if(mType == TYPE_GROUP_MESSAGE){
    		getIdeafriendBaseInterface().setActionBarTitle(R.string.string_accordingto_groupMessage);
    	}
        // The list is read again for the new kind; the message kind is read in the onResume that
        // follows.
        if (mType != TYPE_GROUP_MESSAGE) {
            new LoadTask().execute();
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Group-message lists are read again on every resume so that they follow message changes.
		// The other kinds load in onCreate, and again in onNewIntent.
		if(mAutoGroupType!=null&&mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_MESSAGE)){
			mType = TYPE_GROUP_MESSAGE;
			// The list is replaced, and a new adapter is built below rather than updating the old
			// one.
			mGroupMessageLists = MessageUtils.getContactListGroup();
			if(mEmptyView != null){
				if(mGroupMessageLists.size()>0){
					mEmptyView.setVisibility(View.GONE);
				}else{
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
			getIdeafriendBaseInterface().setActionBarTitle(R.string.string_accordingto_groupMessage);
			// The context is used only to get the layout inflater for the rows.
			messageGroupListAdapter = new AutoMessageGroupListAdapter(getBaseContext(), mGroupMessageLists);
			mListView.setAdapter(messageGroupListAdapter);
			
			// A new listener is set on every resume. It acts only while mType is
			// TYPE_GROUP_MESSAGE.
			AutoGroupListItemClickListener autoClickListener = new AutoGroupListItemClickListener();
			mListView.setOnItemClickListener(autoClickListener);
		}
	}
    /**
     * Builds one SimpleAdapter row per GroupInfo. "label" is shown in R.id.label, and "count", an
     * already formatted plural string, is shown in R.id.count. The extra "data" key holds the raw
     * name, and the click handler sends it to the detail screen, so this mode passes a name and no
     * ids. The listener captures entries, so a list position maps directly to its row map.
     */
    void bindList(ArrayList<GroupInfo> data) {
    	if(mEmptyView != null){
        	if(data.size()>0){
        		mEmptyView.setVisibility(View.GONE);
        	}else{
        		mEmptyView.setVisibility(View.VISIBLE);
        	}
        }
        ArrayList<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();

        // The order of data, which is the sorted order of the query, becomes the row order on
        // screen.
        for (GroupInfo groupInfo : data) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("label", groupInfo.mName);
            entry.put("count", groupInfo.mCount);
            entry.put("data", groupInfo.mName);
            entries.add(entry);
        }

        final SimpleAdapter adapter = new SimpleAdapter(
                this,
                entries,
                R.layout.auto_group_list_item,
                new String[] { "label", "count" },
                new int[] { R.id.label, R.id.count });

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row map here was created non-null above, so each click opens the detail
                // screen.
                if (entries.get(position) != null) {
                    Intent intent = new Intent();
                    intent.setClassName(AutoGroupListActivity.this,
                    "com.lenovo.ideafriend.contacts.group.GroupDetailActivity");
                    intent.putExtra("is_auto_group", true);
                    // Any mType other than TYPE_CITY is sent as the company kind.
                    if(mType == TYPE_CITY){
                    	 intent.putExtra("auto_group_kind", GroupStaticUtils.AUTO_GROUP_CITY);
                    }else{
                    	intent.putExtra("auto_group_kind", GroupStaticUtils.AUTO_GROUP_COMPANY);
                    }
                    // The detail screen receives the group value itself, for example a company
                    // name, under "data".
                    intent.putExtra("data", (String)entries.get(position).get("data"));
                    startActivity(intent);
                }
            }
        });
    }

	/**
	 * add auto cityLocation group
	 */
	private void bindCityLocationList(Context context,
			HashMap<String, ArrayList<CityLocationContactInfo>> hashlist) {
		// The map comes from prepareCityLocationGroups. At run time it is a LinkedHashMap sorted
		// by label, so iterating it gives the rows in label order and positions line up with
		// entries.
		if (hashlist.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		Iterator<Map.Entry<String, ArrayList<CityLocationContactInfo>>> it = hashlist
				.entrySet().iterator();
		ArrayList<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<CityLocationContactInfo>> entry = it.next();
			String autoGroupName = entry.getKey();
			Log.i("KING", " >>> batchInert run ..groupname = "+autoGroupName);
			ArrayList<CityLocationContactInfo> contactIdList = entry.getValue();
			HashMap<String, Object> showHashMap = new HashMap<String, Object>();
			showHashMap.put("label", autoGroupName);
			// The count here is a plain number, not the plural string used by bindList.
			showHashMap.put("count", contactIdList.size());
			// The contact list travels in the row map, so the click handler can read it without
			// another lookup.
			showHashMap.put("contactList", contactIdList);
			entries.add(showHashMap);
		}
		final SimpleAdapter adapter = new SimpleAdapter(AutoGroupListActivity.this, entries, R.layout.auto_group_list_item,
				new String[] { "label", "count" }, new int[] { R.id.label,
						R.id.count });

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				ArrayList<CityLocationContactInfo> contactList = (ArrayList<CityLocationContactInfo>) entries
						.get(postion).get("contactList");
				String cityLocationTitle = (String) entries.get(postion).get(
						"label");
				StringBuilder contactIdBuilder = new StringBuilder();
				// The set removes repeated ids, for example a contact with two numbers in the same
				// location. In that case the string is "5,5" and the set holds only 5.
				HashSet<Long> contactIdSet = new HashSet<Long>();
				if (contactList.size() > 0) {
					for (int i = 0; i < contactList.size(); i++) {
						CityLocationContactInfo info = contactList.get(i);
						long contactId = info.getContactId();
						contactIdSet.add(contactId);
						contactIdBuilder.append(contactId + ",");
					}
					// Drops the trailing comma. The size check above means an empty list leaves an
					// empty string instead of failing.
					contactIdBuilder.delete(contactIdBuilder.length() - 1,
							contactIdBuilder.length());
					Log.i("KING", ">>> item clickcontactIdBuilder = "+contactIdBuilder.toString());
				}
				Intent intent = new Intent();
				intent.setClassName(AutoGroupListActivity.this,
				"com.lenovo.ideafriend.contacts.group.GroupDetailActivity");
				intent.putExtra("is_auto_group", true);
				intent.putExtra("auto_group_kind",
						GroupStaticUtils.AUTO_GROUP_CITYLOCATION);
				intent.putExtra("cityLocationLabel", cityLocationTitle);
				intent.putExtra("data",
						contactIdBuilder.toString());
				// HashSet is Serializable, so putExtra stores it as a serializable extra.
				intent.putExtra("contactIdSet", contactIdSet);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns the ids of the contacts that match the filter, joined by commas without a trailing
	 * comma, for example "3,8,21". The result is empty when the filter is null, when its type is
	 * not multi-accounts, custom or account, or when nothing matches.
	 */
	private StringBuilder getContactIdByFitlter(Context mContext,ContactListFilter filter){
    	StringBuilder sb = new StringBuilder(); 
    	if(filter != null){
    		   switch (filter.filterType) {
               // A contact matches when any of its raw contacts has one of the listed type and
               // name pairs and no data set. Types and names are parallel comma lists, and the
               // i-th type pairs with the i-th name. For example, types "a,b" with names "x,y"
               // give two OR-ed clauses and the four args a, x, b, y.
               case ContactListFilter.FILTER_TYPE_MULTI_ACCOUNTS: {
            	   List<String> selectionArgs = new ArrayList<String>();
               	StringBuilder selection = new StringBuilder();
               	final String[] projection = new String[] {"_id"}; 
               	String[] showAccountTypes = filter.accountType.split(",");
               	String[] showAccountNames = filter.accountName.split(",");
               	selection.append("EXISTS (SELECT DISTINCT contact_id FROM view_raw_contacts WHERE ( contact_id = view_contacts._id");
               	// With an empty type string no account clause is added, so the EXISTS only asks
               	// that the contact has some raw contact.
               	if (showAccountTypes.length > 0 && (!filter.accountType.isEmpty())) {
               		selection.append(" AND ((");
                    for (int i = 0; i < showAccountTypes.length; i++) {
                        if (i != 0) {
                        	selection.append(" OR ");
                        }
                        selection.append("(");
                        selection.append(RawContacts.ACCOUNT_TYPE + "=?");
                        selectionArgs.add(showAccountTypes[i]);
                        selection.append(" AND " + RawContacts.ACCOUNT_NAME + "=?");
                        selectionArgs.add(showAccountNames[i]);
                        selection.append(" AND " + RawContacts.DATA_SET + " IS NULL");
                        selection.append(")");
                    }
                    selection.append(")");
					selection.append(")");  
				}
				// Closes the WHERE parenthesis and the EXISTS parenthesis opened in the first
				// append.
				selection.append("))");
               	final Cursor cursor = mContext.getContentResolver().query(
                           IdeaFriendProviderContract.Contacts.CONTENT_URI,
                           projection,
                           selection.toString(),
                           selectionArgs.toArray(new String[0]),
                           null);
               	
               	if (cursor != null && cursor.getCount() > 0) {
                   	// Puts the cursor before the first row, so the loop reads every row.
                   	cursor.moveToPosition(-1);
                   	while (cursor.moveToNext()){
                   		sb.append(cursor.getLong(0)+",");
                    }
                   	// Removes the trailing comma, so "3,8,21," becomes "3,8,21".
                   	if(sb.length()>0){
                   		sb.delete(sb.length()-1, sb.length());
                   	}
              	}
           		if (cursor != null) {
           			cursor.close();
           		}
               	break;
               }
               // This is the custom filter. When OpenMarketUtils.isLnvDevice() is true, the
               // account pairs come from default shared preferences, and a contact matches if it
               // is in one of those accounts or in a visible group. On other devices only group
               // visibility counts.
               case ContactListFilter.FILTER_TYPE_CUSTOM:
            	   List<String> selectionArgs1 = new ArrayList<String>();
            	   StringBuilder selection1 = new StringBuilder();
            	   final String[] projection1 = new String[] {"_id"}; 
            	   if (OpenMarketUtils.isLnvDevice()) {
            		   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
					   String filterSettings = prefs.getString(
							                   "filter.allContact.accountNames", 
							                   "");
					   String filterSettingsTypes = prefs.getString(
        					                   "filter.allContact.accountType", 
        					                   "");
            			
            			String[] showAccountTypes = filterSettingsTypes.split(",");
					    String[] showAccountNames = filterSettings.split(",");
            			
            			selection1.append("EXISTS (SELECT DISTINCT contact_id FROM view_raw_contacts WHERE ( contact_id = view_contacts._id");
                       	// If no account types are saved, only the visibility test is kept inside
                       	// the EXISTS.
                       	if (showAccountTypes.length > 0 && (!filterSettingsTypes.isEmpty())) {

                       		selection1.append(" AND ((");
                            for (int i = 0; i < showAccountTypes.length; i++) {
                                if (i != 0) {
                                	selection1.append(" OR ");
                                }
                                selection1.append("(");
                                selection1.append(RawContacts.ACCOUNT_TYPE + "=?");
                                selectionArgs1.add(showAccountTypes[i]);
                                selection1.append(" AND " + RawContacts.ACCOUNT_NAME + "=?");
                                selectionArgs1.add(showAccountNames[i]);
                                selection1.append(" AND " + RawContacts.DATA_SET + " IS NULL");
                                selection1.append(")");
                            }
                            // The visibility test is OR-ed with the whole account clause, so a
                            // contact in a visible group matches even when its account is not
                            // listed.
                            selection1.append(") OR (in_visible_group='1'))");
                       	} else {
                       		selection1.append(" AND (in_visible_group='1')");
                       	}
                       	selection1.append("))");
            	   } else {
            		   // Applied directly to the contacts rows, without the EXISTS subquery.
            		   selection1.append("in_visible_group='1'"); 
            	   }
            	   final Cursor cursor1 = mContext.getContentResolver().query(
                           IdeaFriendProviderContract.Contacts.CONTENT_URI,
                           projection1,
                           selection1.toString(),
                           selectionArgs1.toArray(new String[0]),
                           null);
                   if (cursor1 != null && cursor1.getCount() > 0) {
                       cursor1.moveToPosition(-1);
                       while(cursor1.moveToNext()){
                       	sb.append(cursor1.getLong(0)+",");
                       }
                       if(sb.length()>0){
                       	sb.delete(sb.length()-1, sb.length());
                       }
                   }
               	   if (cursor1 != null) {
               		   cursor1.close();
               	   }
			       break;
               // This is the single-account filter. One path queries ContactsContract.Contacts;
               // the other queries RawContacts and collects one contact id per raw contact.
               case ContactListFilter.FILTER_TYPE_ACCOUNT:
					List<String> selectionArgs4 = new ArrayList<String>();
					StringBuilder selection4 = new StringBuilder();
            		if (OpenMarketUtils.isLnvDevice()) {
            			// AND binds tighter than OR in SQL. For the account type compared here,
            			// the selection therefore matches raw contacts with no account type, name
            			// or data set, or raw contacts with the given type and name whose data set
            			// passes the clause added below. For other types only the type and name
            			// test is used.
            			if ("Local Phone Account".equals(filter.accountType)) {
            				String str = " IS NULL "
            						+ " AND account_name IS NULL "
            						+ " AND data_set IS NULL "
            						+ " OR account_type=? " 
            						+ " AND account_name=? ";
            				selection4.append("EXISTS (SELECT DISTINCT contact_id FROM view_raw_contacts WHERE ( contact_id = view_contacts._id AND (account_type");
            				selection4.append(str);
            			} else {
            				String str = "=? AND account_name=?";
            				selection4.append("EXISTS (SELECT DISTINCT contact_id FROM view_raw_contacts "
            						+ "WHERE ( contact_id = view_contacts._id AND (account_type");
            				selection4.append(str);
            			}                  	
            			// Both branches have two placeholders before the data set clause, so the
            			// same two args fit both.
            			selectionArgs4.add(filter.accountType);
                      	selectionArgs4.add(filter.accountName);
            			if(filter.dataSet != null) {
            				selection4.append(" AND data_set=? )");
            				selectionArgs4.add(filter.dataSet);
            			} else {
            				selection4.append(" AND data_set IS NULL )");
            			}
            			selection4.append("))");
            			// This query runs on the platform contacts table, while the other filter
            			// types query the app's own provider.
            			final Cursor cursor4 = mContext.getContentResolver().query(
            					ContactsContract.Contacts.CONTENT_URI,
            					new String[]{"_id"},
            					selection4.toString(),
            					selectionArgs4.toArray(new String[0]),
            					null);
            			if (cursor4 != null && cursor4.getCount() > 0) {
            				cursor4.moveToPosition(-1);
            				while (cursor4.moveToNext()) {
            					sb.append(cursor4.getLong(0) + ",");
            				}
            				if (sb.length() > 0){
            					sb.delete(sb.length()-1, sb.length());
            				}
            			}
                     	if (cursor4 != null) {
                     		cursor4.close();
                     	}
            	   } else {
            		   // The rows come from RawContacts, so a contact id repeats once for each
            		   // matching raw contact. For example, contact 4 with two matching raw
            		   // contacts and contact 9 with one give "4,4,9".
            		   if (filter.accountName.equals("com_lenovo_ideafriend_defaultAccountName") && filter.accountType.equals("com_lenovo_ideafriend_defaultAccountType")) {
            			    // For the app's default account pair, the selection keeps raw contacts
            			    // that have no account. It also keeps raw contacts whose name and type
            			    // both differ from every account AccountTypeManager returns. If that
            			    // list is empty, no selection is built.
            			    List<AccountWithDataSet> cloudAccounts = AccountTypeManager.getInstance(mContext).getAccounts(false);
            			    if (cloudAccounts.size() > 0) {
            			    	selection4.append("(" +RawContacts.ACCOUNT_NAME + " IS NULL AND " + RawContacts.ACCOUNT_TYPE + " IS NULL)");
            			    	selection4.append(" OR ("); 
            			    	for (AccountWithDataSet cloudAccount : cloudAccounts) {
            			    		selection4.append("(" + RawContacts.ACCOUNT_NAME + "<>? AND " + RawContacts.ACCOUNT_TYPE + "<>?) AND ");
            			    		selectionArgs4.add(String.valueOf(cloudAccount.name));
            			    		selectionArgs4.add(String.valueOf(cloudAccount.type));
            			    	}
            			    	// Removes the final " AND " (five characters) left by the loop
            			    	// before the group is closed.
            			    	selection4.delete(selection4.length()-5, selection4.length());
            			    	selection4.append(")");
            			    }
            		   } else {
            		       selection4.append(RawContacts.ACCOUNT_NAME+"=? AND "+RawContacts.ACCOUNT_TYPE+"=?");
            		       selectionArgs4.add(String.valueOf(filter.accountName));
            		       selectionArgs4.add(String.valueOf(filter.accountType));
            		   }
            		   final Cursor c = mContext.getContentResolver().query(
                                RawContacts.CONTENT_URI,
                              new String[] { RawContacts.CONTACT_ID }, selection4.toString(),
                              selectionArgs4.toArray(new String[0]),
                              null);
            		  sb.delete(0, sb.length());
            		  if(c!=null){
            		      while(c.moveToNext()){
            		    	  sb.append(c.getLong(0)+",");
            		      }	
            		      // A positive count means at least one id and its comma were appended, so
            		      // only then is the trailing comma removed.
            		      if(c.getCount()>0){
            		    	  sb.delete(sb.length()-1, sb.length());
            		      }
            		      c.close();
            		  }
            	   }
				   break;
               default:
                   break;
               }
    	}
		// Always returns a builder, which may be empty.
		return sb;
    }
	
    /**
     * One row for bindList: the grouped value and its count, already formatted as a plural string.
     */
    private class GroupInfo {
        String mName;
        String mCount;
    }
    /**
     * used to show CityLocation GroupList
     */
    private class CityLocationServer {
    	/**
    	 * Distinct location labels in the order first seen. LocationContactInfos holds one entry
    	 * for every phone row read.
    	 */
    	private ArrayList<String> mCityLocations = new ArrayList<String>();
    	private ArrayList<CityLocationContactInfo> LocationContactInfos = new ArrayList<CityLocationContactInfo>();
    	
    	/**
    	 * Adds a label only once, so each location becomes a single group.
    	 */
    	public void createEmptyCityLocationLabels(String locationLabel){
    		if(!mCityLocations.contains(locationLabel)){
    			mCityLocations.add(locationLabel);
    		}
    	}
    	public void createContactInfoList(CityLocationContactInfo infoEx){
    		if(LocationContactInfos != null){
    			LocationContactInfos.add(infoEx);
    		}
    	}
    	/**
    	 * Call this only after all rows are collected. For each label it gathers the infos whose
    	 * location equals that label and stores the list in mTempMap. It then replaces
    	 * mAutoCityLocationGroupMap with a copy sorted by key and empties both collections for the
    	 * next load. The work is labels times rows: 3 labels and 100 numbers make 300 comparisons.
    	 */
    	public void prepareCityLocationGroups(){
    		for (int i = 0; i < mCityLocations.size(); i++) {
    			int j;
    			String groupLabel = mCityLocations.get(i);
    			String oCityStr;
    			ArrayList<CityLocationContactInfo> oContactInfos = new ArrayList<CityLocationContactInfo>();
    			if(oContactInfos.size()>0){
    				oContactInfos.clear();
    			}
				for (j = 0; j < LocationContactInfos.size(); j++) {
					oCityStr = LocationContactInfos.get(j).getCityLocationStr();
					if(groupLabel.equals(oCityStr)){
						oContactInfos.add(LocationContactInfos.get(j));
					}
				}
				mTempMap.put(groupLabel, oContactInfos);
			}
    		mAutoCityLocationGroupMap = sortByComparator(mTempMap);
    		mCityLocations.clear();
    		LocationContactInfos.clear();
    	}
    	/** Returns a copy of the map whose entries are ordered by key. */
    	public HashMap<String, ArrayList<CityLocationContactInfo>> sortByComparator(Map unsortMap) {
    		// Convert Map to List
    		List list = new LinkedList(unsortMap.entrySet());

    		// Sort list with comparator, to compare the Map keys
    		Collections.sort(list, new Comparator() {
    			public int compare(Object o1, Object o2) {
    				Log.i("KING", "(Map.Entry) (o1)).getKey() = "+((Map.Entry) (o1)).getKey()+"(Map.Entry) (o2)).getKey() = "+((Map.Entry) (o2)).getKey());
    				// Keys are compared in their natural order. For String keys this compares char
    				// values, so "B" sorts before "a".
    				return ((Comparable) ((Map.Entry) (o1)).getKey())
    							.compareTo(((Map.Entry) (o2)).getKey());
    			}
    		});

    		// Convert sorted list back to a Map
    		HashMap<String, ArrayList<CityLocationContactInfo>> sortedMap = new LinkedHashMap<String, ArrayList<CityLocationContactInfo>>();
    		for (Iterator it = list.iterator(); it.hasNext();) {
    			Map.Entry entry = (Map.Entry) it.next();
    			// Inserting into a LinkedHashMap keeps the sorted order for whoever iterates the
    			// result.
    			sortedMap.put(entry.getKey().toString(), (ArrayList<CityLocationContactInfo>) entry.getValue());
    		}
    		return sortedMap;
    	}
    }
    /**
     * Does the query and grouping on a background thread. onPreExecute, onProgressUpdate and
     * onPostExecute run on the UI thread, and onPostExecute checks mType again to choose how to
     * bind.
     */
    private class LoadTask extends AsyncTask<String, Integer, ArrayList<GroupInfo>> {
        /**
         * The column order fixes the COLUMN_INDEX constants below. Organization.COMPANY and
         * StructuredPostal.DATA1 both name data1, and StructuredPostal.CITY names data7. On phone
         * rows data1 holds the number, so each mode reads the column that holds its value.
         */
        private final String[] PROJECTION = new String[] {
        	Data.CONTACT_ID, 
            Organization.COMPANY,
            StructuredPostal.CITY,
            StructuredPostal.DATA1
        };

        private final int COLUMN_INDEX_CONTACT_ID = 0;
        private final int COLUMN_INDEX_COMPANY = 1;
        private final int COLUMN_INDEX_CITY = 2;
        private final int COLUMN_INDEX_CITYLOCATION = 3;

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the location mode shows the bar, because it runs a lookup for each number.
			if(mType == TYPE_CITY_LOCATION){
				mloadingProBar.setVisibility(View.VISIBLE);
			}
		}
        @Override
		protected void onProgressUpdate(Integer... values) {
        	// values[0] is the number of rows read so far. The bar's maximum is not set here.
        	mloadingProBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		@Override
        protected ArrayList<GroupInfo> doInBackground(String... params) {
            String mimetype = null;
            String sort = null;
            int index = 0;
            int progress = 0;
            ArrayList<GroupInfo> result = new ArrayList<GroupInfo>();
            // Each mode picks the MIME type of rows to read, the sort column and the projection
            // index of the grouped value.
            if( mType == TYPE_CITY){
                mimetype = StructuredPostal.CONTENT_ITEM_TYPE;
                sort = StructuredPostal.DATA7;
                index = COLUMN_INDEX_CITY;
            }else if(mType == TYPE_COMPANY){
                mimetype = Organization.CONTENT_ITEM_TYPE;
                sort = Organization.DATA1;
                index = COLUMN_INDEX_COMPANY;
            }else if(mType == TYPE_CITY_LOCATION){
            	mimetype = Phone.CONTENT_ITEM_TYPE;
            	sort = StructuredPostal.DATA7;
                index = COLUMN_INDEX_CITYLOCATION;
            }

            Cursor c = null;
            try {
            	String contactIds ="";
            	ContactListFilter filter;
            	filter = ContactListFilterController.getInstance(getBaseContext()).getFilter();
				// The id list is computed for every mode, but only the location query below uses
				// it.
				StringBuilder contactIdStr = getContactIdByFitlter(getBaseContext(),filter);
				if(contactIdStr!=null){
					contactIds = contactIdStr.toString();
				}
            	// Only the location mode is limited to contacts that pass the current filter.
            	// Company and city lists read all Data rows of their type. Ids "3,8" produce the
            	// clause contact_id IN ( 3,8 ).
            	if(filter != null && (filter.filterType == ContactListFilter.FILTER_TYPE_CUSTOM
            			|| filter.filterType == ContactListFilter.FILTER_TYPE_MULTI_ACCOUNTS
            			|| filter.filterType == ContactListFilter.FILTER_TYPE_ACCOUNT)
            			&& mType == TYPE_CITY_LOCATION){
            		c = getContentResolver().query(Data.CONTENT_URI, PROJECTION, Data.MIMETYPE + "=\'" + mimetype + "\' AND "+"contact_id IN ( "+contactIds+" )", null, sort);
            	}else{
            		c = getContentResolver().query(Data.CONTENT_URI, PROJECTION, Data.MIMETYPE + "=\'" + mimetype + "\'", null, sort);
            	}
                if (c != null) {
                    String last = null;
                    int count = 0;
                    // Rows arrive sorted by the grouped column, so equal values sit next to each
                    // other and each run becomes one group. For example, Acme, Acme, Beta adds
                    // Acme with 2 when Beta arrives, and Beta with 1 after the loop.
                    while (c.moveToNext()) {
                    	
                    	// In location mode every phone row is recorded before the empty check
                    	// below, so progress counts all rows. The string returned for the number
                    	// becomes the group label.
                    	if(mType == TYPE_CITY_LOCATION){
                    		progress++;
                    		publishProgress(progress);
                    		long oContactId = c.getLong(COLUMN_INDEX_CONTACT_ID);
                    		String oPhoneNumber = c.getString(COLUMN_INDEX_CITYLOCATION);
                    		String oCityLocationStr = StaticUtility1.queryCitybyNumNeedShowOperator(getBaseContext(),oPhoneNumber,false);
                    		CityLocationContactInfo oContactInfo = new CityLocationContactInfo(oContactId,oPhoneNumber,oCityLocationStr);
                    		mCityLocationServer.createEmptyCityLocationLabels(oCityLocationStr);
                    		mCityLocationServer.createContactInfoList(oContactInfo);
                    	}
                        String name = c.getString(index);
                        // Rows with an empty value are skipped and form no group.
                        if (name == null || TextUtils.isEmpty(name)) {
                            continue;
                        }

                        if (last == null) {
                            last = name;
                        }

                        if (name.equals(last)) {
                            ++count;
                        } else {
                            GroupInfo info = new GroupInfo();
                            info.mName = last;
                            // Chooses the plural form for count and fills in the number.
                            info.mCount = mResources.getQuantityString(R.plurals.group_list_num_contacts_in_group, count, count);
                            result.add(info);
                            count = 1;
                            last = name;
                        }
                    }
                    // Runs in every mode. Outside location mode the collections are empty, so it
                    // only rebuilds the sorted map from mTempMap.
                    mCityLocationServer.prepareCityLocationGroups();
                    // The finally block closes it again.
                    c.close();
                    // Adds the last run, which the loop itself never flushes.
                    if (last != null && count > 0) {
                        GroupInfo info = new GroupInfo();
                        info.mName = last;
                        info.mCount = mResources.getQuantityString(R.plurals.group_list_num_contacts_in_group, count, count);
                        result.add(info);
                    }
                }
                } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<GroupInfo> data) {
        	// Location mode ignores the returned list and binds the map that
        	// prepareCityLocationGroups built.
        	if(mType == TYPE_CITY_LOCATION){
        		mloadingProBar.setVisibility(View.GONE);
        		bindCityLocationList(getBaseContext(), mAutoCityLocationGroupMap);
        	}else{
        		bindList(data);
        	}
        }
    }

    /**
     * Adds the mode's title text to the accessibility event. The city kind has no branch, so for
     * it the method adds nothing and returns false.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean res = false;
        if (null != mAutoGroupType) {
            if (mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_COMPANY)) {
                res = event.getText().add(getResources().getString(R.string.accord_to_company));
            } else if (mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_CITYLOCATION)) {
                res = event.getText().add(getResources().getString(R.string.string_accordingto_citylocation));
            } else if (mAutoGroupType.equals(GroupStaticUtils.AUTO_GROUP_MESSAGE)) {
                res = event.getText().add(getResources().getString(R.string.string_accordingto_groupMessage));
            }
        }
        
        return res;
    }
    /**
     * Acts only in group-message mode. It reads the ContactList at the clicked position from the
     * adapter, joins its person ids with commas, and sends the joined names, the id set and the
     * numbers.
     */
    private class AutoGroupListItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StringBuilder contactIdBuilder = new StringBuilder();
			if (mType == TYPE_GROUP_MESSAGE && messageGroupListAdapter != null) {
				ContactList oGroupMessageContactList = (ContactList) messageGroupListAdapter
						.getItem(position);
				String contactNameStr = oGroupMessageContactList
						.formatNames(",");
				String oNumber;
				long contactId;
				HashSet<Long> oContactIdList = new HashSet<Long>();
				ArrayList<String> oGrpMsgNumberList = new ArrayList<String>();
				for (int i = 0; i < oGroupMessageContactList.size(); i++) {
					oNumber = oGroupMessageContactList.get(i).getNumber();
					contactId = oGroupMessageContactList.get(i).getPersonId();
					// Ids 7 and 12 give "7,12" once the trailing comma is removed. The set drops
					// repeated ids.
					contactIdBuilder.append(contactId).append(",");
					oContactIdList.add(contactId);
					oGrpMsgNumberList.add(oNumber);
				}

				if (contactIdBuilder.length() > 0)
					contactIdBuilder = contactIdBuilder.deleteCharAt(contactIdBuilder.length() - 1);
				Intent intent = new Intent();
				intent.setClass(AutoGroupListActivity.this,GroupDetailActivity.class);
				intent.putExtra("is_auto_group", true);
				intent.putExtra(
						"auto_group_kind",
						GroupStaticUtils.AUTO_GROUP_MESSAGE);
				intent.putExtra("grpMsgLabel", contactNameStr);
				intent.putExtra("data",
						contactIdBuilder.toString());
				intent.putExtra("contactIdSet", oContactIdList);
				// The number list is always created above. It is attached only when it has at
				// least one number.
				if(oGrpMsgNumberList != null && oGrpMsgNumberList.size() > 0){
					intent.putStringArrayListExtra("grpMsgNumberList", oGrpMsgNumberList);
				}
				startActivity(intent);
			}
		
		}
    	
    }
 // Adapter for the contact lists of group messages
    public class AutoMessageGroupListAdapter extends BaseAdapter {
 
        private LayoutInflater mInflater;
        private List<ContactList> mDataList;
  
        /**
         * Keeps a reference to the caller's list rather than copying it. onResume builds a new
         * adapter for each new list.
         */
        public AutoMessageGroupListAdapter(Context context, List<ContactList> list) {
 
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDataList = list;
        }
 
        @Override
        public int getCount() {
        	return mDataList.size();
        }
 
        @Override
        public Object getItem(int position) {
        	return mDataList.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids do not stay stable across list changes.
            return position;
        }
 
        /**
         * Reuses convertView through the holder stored in its tag. The row shows the names joined
         * by commas and the number of entries in the ContactList.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	AutoGroupItemViewHolder holder;
        	ContactList oContactList;
  
            if (convertView == null) {
            	// Inflated with a null parent, so layout params from the row root in the XML are
            	// not applied.
            	convertView = mInflater.inflate(R.layout.auto_group_list_item, null);
  
                holder = new AutoGroupItemViewHolder();
                holder.autoGroupItemName = (TextView) convertView
                        .findViewById(R.id.label);
                holder.autoGroupCount = (TextView) convertView
                        .findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (AutoGroupItemViewHolder) convertView.getTag();
            }
 
            oContactList = mDataList.get(position);
            int count = oContactList.size();
            String oGroupItemNameStr = oContactList.formatNames(",");
            holder.autoGroupItemName.setText(oGroupItemNameStr);
            holder.autoGroupCount.setText(String.valueOf(count));
            return convertView;
        }
  
        private class AutoGroupItemViewHolder {
            TextView autoGroupItemName;
            TextView autoGroupCount;
        }
    }
    /**
     * used to show city location contactinfo
     */
    private class CityLocationContactInfo{
    	/**
    	 * The number is stored with the contact id and location, but only the id and location are
    	 * read in the code above.
    	 */
    	private long mContactId;
    	private String mPhoneNumber;
    	private String mCityLocation;
    	public CityLocationContactInfo(long contactId,String number, String location){
    		mContactId = contactId;
    		mPhoneNumber = number;
    		mCityLocation = location;
    	}
    	/**
    	 * Maps a null location to the empty string, so callers always get a String.
    	 */
    	public String getCityLocationStr(){
    		if(mCityLocation != null){
    			return mCityLocation;
    		}else{
    			return "";
    		}
    	}
    	public long getContactId(){
    		return mContactId;
    	}
    }
}
