/*
 * Builds and shows a list of contacts that have a birthday event, once, when the screen is
 * created. onCreate inflates the layout, sets an empty view, then calls getListItems. That method
 * queries the contacts provider for raw contacts with a birthday event, then reads each one's data
 * rows into a map keyed by the class constants. The list of maps goes to BirthdayListAdapter and
 * is not reloaded later.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.ListView;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.BirthdayListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BirthdayListActivity extends LenovoReaperActivity  {
    private ListView listView;
    private BirthdayListAdapter listViewAdapter;
    private List<Map<String, Object>> listItems;
    private static final String KEY_ID = "id";
    private static final String KEY_PIC = "image";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONENUM = "number";
    private static final String KEY_BIRTHDAY = "birthday";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_list);
        listView = (ListView)findViewById(R.id.list_goods);
        // The list shows this view whenever the adapter has no rows, for example when no contact
        // has a birthday.
        listView.setEmptyView(findViewById(R.id.empty));
        listItems = getListItems();
        listViewAdapter = new BirthdayListAdapter(this, listItems);
        listView.setAdapter(listViewAdapter);
    }
        
    /** 
     * 得到要在ListView中显示的有生日的联系人数据 
     */  
    private List<Map<String, Object>> getListItems() {  
    	List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();  
    	ArrayList<Long> rawContactsId = new ArrayList<Long>();
		// Event type is stored in data2, and 3 is the birthday type. A raw contact with two
		// birthday rows is returned twice, so it produces two list entries.
		Cursor cRawContactId = getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.RAW_CONTACT_ID },
						"mimetype = 'vnd.android.cursor.item/contact_event' "
								+ "AND data2 = '3'", null, null);
		// A null cursor leaves the id list empty, so the screen shows only the empty view.
		if (cRawContactId != null) {
			while (cRawContactId.moveToNext()) {
				rawContactsId.add(cRawContactId.getLong(0));
			}
			cRawContactId.close();
		}
  		for (int i = 0; i < rawContactsId.size(); i++) {  
    		Map<String, Object> map = new HashMap<String, Object>();
    		long rawContactId = rawContactsId.get(i);
    		Uri entityUri = Uri.withAppendedPath(ContentUris
    				.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
    				RawContacts.Entity.CONTENT_DIRECTORY);
    		// Index 3 (START_DATE) is the data1 column. That column holds the display name for
    		// name rows and the number for phone rows, which is why the branches below read it
    		// too.
    		Cursor cEntity = getContentResolver()
    				.query(entityUri,  
    						new String[] { RawContacts.Entity.MIMETYPE,
    								RawContacts.Entity.DATA_ID,
    								RawContacts.Entity.IS_PRIMARY,
    								Event.START_DATE,
    								Event.TYPE,
    								ContactsContract.Data.DATA10},  
    								null,
    								null,
    								null);   								
    				while (cEntity.moveToNext()) {
    					String mimeType = cEntity.getString(0);
    					if (mimeType.equals("vnd.android.cursor.item/name"))
    						map.put(KEY_NAME, cEntity.getString(3));
    					else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
    						final int primary = cEntity.getInt(2);
    						// A primary phone replaces any earlier number; otherwise the first
    						// number wins. Non-primary A then primary B gives B, while primary B
    						// then non-primary C keeps B.
    						if (primary > 0 || !map.containsKey(KEY_PHONENUM)) {
    							map.put(KEY_PHONENUM, cEntity.getString(3));
    						}
    					} 
    					else if (mimeType.equals("vnd.android.cursor.item/contact_event")) {
    						final int type = cEntity.getInt(4);
    						switch (type) {
    						case Event.TYPE_BIRTHDAY:
    							if (!map.containsKey("birthday")) {
    								// Keeps up to the first ten characters, the date part: "1990-05-17
    								// 00:00" becomes "1990-05-17". DATA10 travels with it as the
    								// second element.
    								String[] birthAndType = {cEntity.getString(3).substring(0, Math.min(10, cEntity.getString(3).length())), cEntity.getString(5)};
    								map.put(KEY_BIRTHDAY,birthAndType);
    								// The id stored is the birthday data row's id as a string, not
    								// the raw contact id.
    								map.put(KEY_ID, ""+cEntity.getLong(1));
    								Log.e("jbc", "===============getId========"+cEntity.getLong(1));
    							}
    							break;
    						}
    					}
    					else if (mimeType.equals("vnd.android.cursor.item/photo")) {
    						// Only the photo data row's id is stored here, not the image itself.
    						Long photoId = cEntity.getLong(1);
							map.put(KEY_PIC, photoId);
						}
    				}
    				// The map is added even when it lacks a name, phone or photo, so the adapter
    				// must tolerate missing keys.
    				listItems.add(map);
    				if(cEntity != null) {
    					cEntity.close();
    				}
    			}
    		return listItems;  
    }
}
