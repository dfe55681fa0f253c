/*
 * Static, process-wide cache that maps contact ids and normalized phone numbers or emails to
 * ContactInfo objects, with a parallel pair of maps for YP entries. Other code fills the maps by
 * swapping in whole maps through the setters, and lookups here only read them. Id lookups that
 * miss the cache fall back to a content-provider query, whose result is returned but not stored.
 * init must run before any such miss, because the query reads the stored context. A broadcast of
 * the update action is fanned out to every registered listener.
 */
package com.lenovo.ideafriend.utils.contactscache;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ContactsInfoCache {
	private static final String TAG = "ContactsCache";
	
	private static Context mContext;
	
	/**
	 * Keys are contact ids; values are shared ContactInfo objects that callers receive directly.
	 */
	private static Map<Long, ContactInfo> mContactIdToInfo = new HashMap<Long, ContactInfo>();
	/**
	 * Keys must be normalized the same way as the lookup input (separators stripped, last
	 * MIN_MATCH characters kept), or lookups miss.
	 */
	private static Map<String, Long> mNumberToContactId = new HashMap<String, Long>();
    private static Map<String, ContactInfo> mYPIdToInfo = new HashMap<String, ContactInfo>();
    private static Map<String, String> mNumberToYPId = new HashMap<String, String>();

    /**
     * -1 means no VIP group is set, and then isNumberInVIP always returns false.
     */
    private static Long sVIPGroupId = Long.valueOf(-1);
	
	public static final String ACTION_CONTACTS_INFO_CACHE_UPDATED = "com.lenovo.ideafriend.utils.contactscache.CONTACTS_INFO_CACHE_UPDATED"; 
	
	public static HashSet<onContactsCacheUpdatedListener> sListeners = new HashSet<onContactsCacheUpdatedListener>();
	
	private static BroadcastReceiver sCacheUpdatedReceiver = new BroadcastReceiver() {	
		public void onReceive(Context context, Intent paramIntent) {
			Log.v(TAG, "ACTION_CONTACTS_INFO_CACHE_UPDATED");
			HashSet<onContactsCacheUpdatedListener> listeners;
			synchronized (sListeners) {
				// Listeners are called on a copy, so a callback may add or remove listeners
				// without changing the set being iterated, and the lock is not held during
				// callbacks.
				listeners = (HashSet<onContactsCacheUpdatedListener>) sListeners.clone();
			}
			for(onContactsCacheUpdatedListener l :listeners) {
				// addListener does not filter nulls, so the set may contain one.
				if(l != null) {
					l.onContactsCacheUpdated();
				}
			}
		};
	};
	
	/**
	 * Registers the update receiver on the given context and keeps that context for later provider
	 * queries.
	 */
	public static synchronized void init(Context ctx) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONTACTS_INFO_CACHE_UPDATED);
		ctx.registerReceiver(sCacheUpdatedReceiver, filter);
		mContext = ctx;
	}
	
	public static void addListener(onContactsCacheUpdatedListener l) {
		synchronized (sListeners) {
			sListeners.add(l);
		}
	}
	
	public static void removeListener(onContactsCacheUpdatedListener l) {
		synchronized (sListeners) {
			sListeners.remove(l);
		}
	}
	
	/**
	 * Returns the live map, so changes made by callers change the cache itself.
	 */
	public static Map<Long, ContactInfo> getInfoMap() {
		return mContactIdToInfo;
	}
	
	/**
	 * Replaces the whole map; callers that already hold the old map keep reading the old one.
	 */
	public static void setInfoMap(Map<Long, ContactInfo> map) {
		synchronized (mContactIdToInfo) {
			mContactIdToInfo = map;
		}
	}
	
	public static Map<String, Long> getNumToContactMap() {
		synchronized (mNumberToContactId) {
			return mNumberToContactId;
		}
	}
	
	public static void setNumToContactMap(Map<String, Long> map) {
		synchronized (mNumberToContactId) {
			mNumberToContactId = map;
		}
	}
	
	/**
	 * Limits the data query to the five mime types that getInfoViaQuery's loop handles.
	 */
	private  static final String DATA_QUERY = "(" + Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "' OR " 
			+ Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' OR "
			+ Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "' OR "
			+ Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "' OR "
			+ Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "')" ;
	
	/**
	 * Contact ids at or above this value are read from the profile data URI instead of the normal
	 * data URI.
	 */
	private static final long PROFILE_ID_MIN = 9223372034707292160L;
	
	
	/**
	 * On a cache miss this returns a fresh query result, which is non-null whenever a resolver is
	 * available, even for an unknown id; that result then has mId of -1.
	 */
	public static ContactInfo getContactInfo(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		return info;
	}

	public static String getDispName(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		return info != null ? info.mDispName : null;
	}
	
	public static String getPrimaryNum(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		String num = null;
		if(info != null) {
			if(info.mPrimaryNumber != null) {
				num = info.mPrimaryNumber;
			} else if(info.mNumbers.size() > 0) {
				num = info.mNumbers.get(0);
			}
		}
		return num;
	}
	
	public static List<String> getNumbers(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		return info != null ? info.mNumbers : null;
	}
	
	public static String getPrimaryEmail(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		String email = null;
		if(info != null) {
			if(info.mPrimaryEmail != null) {
				email = info.mPrimaryEmail;
			} else if(info.mEmails.size() > 0) {
				email = info.mEmails.get(0);
			}
		}
		return email;
	}
	
	public static List<String> getEmails(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		return info != null ? info.mEmails : null;
	}
	
	/**
	 * Returns -1 only when no info could be built; an unknown id that still gets a query result
	 * yields 0.
	 */
	public static long getPhotoId(long id) {
		ContactInfo info = mContactIdToInfo.get(id);
		if(info == null) {
			info = getInfoViaQuery(id);
		}
		return info != null ? info.mPhotoId : -1;
	}
	
	/**
	 * Reads only the cache, and ids that are not cached are stored with a null value. Duplicate
	 * ids collapse into one entry.
	 */
	public static Map<Long, ContactInfo> getContactInfos(List<Long> idList) {
		Map<Long, ContactInfo> infos = new HashMap<Long, ContactInfo>(idList.size());
		for(long id : idList) {
			ContactInfo info = mContactIdToInfo.get(id);
			infos.put(id, info);
		}
		return infos;
	}	
	
	/**
	 * Phone input loses its separators and keeps only its last MIN_MATCH characters, matching how
	 * the number maps are keyed. Emails are used as given. The contact map is checked first, and
	 * the YP maps are used only when no contact id matches.
	 */
	public static ContactInfo getContactInfoViaNumberOrEmail(String numberInput) {
		String number = numberInput;
		if(!Mms.isEmailAddress(number)) {
			number = PhoneNumberUtils.stripSeparators(number);
			int num_len = IdeafriendAdapter.MIN_MATCH;
			if (number.length() > num_len) {
				number = number.substring(number.length()-num_len, number.length());
			}
		}
		
		Long contactId = mNumberToContactId.get(number);
		ContactInfo result = null;
		if(contactId == null)
        {
            String YPId = mNumberToYPId.get(number);
            if(YPId != null)
            {
                result = mYPIdToInfo.get(YPId);
            }
        }
        else
        {
            result = getContactInfo(contactId);
        }
		return result;
	}

    /**
     * Like the single lookup, this strips separators from numbers and uses emails as given, but it
     * reads only the cache. Results are keyed by the original input, and inputs without a match are left
     * out.
     */
    public static  HashMap<String, ContactInfo> getContactInfoViaNumberOrEmailList(ArrayList<String> numberList) {
        int len = numberList.size();
        HashMap<String, ContactInfo> resultList = new HashMap<String, ContactInfo>(len);
        for( String numberInput : numberList)
        {
            // A normalized copy is used as the key, while the result is stored under the original
            // input.
            String number = new String(numberInput);
            if(!Mms.isEmailAddress(number)) {
                number = PhoneNumberUtils.stripSeparators(number);
                int num_len = IdeafriendAdapter.MIN_MATCH;
                if (number.length() > num_len) {
                    number = number.substring(number.length()-num_len, number.length());
                }
            }

            Long contactId = mNumberToContactId.get(number);
            ContactInfo result = null;
            if(contactId == null)
            {
                String YPId = mNumberToYPId.get(number);
                if(YPId != null)
                {
                    result = mYPIdToInfo.get(YPId);
                    if(result != null )
                    {
                        resultList.put(numberInput, result);
                    }

                }
            }
            else
            {
                // A number mapped to a contact id never falls back to the YP maps, even when that
                // contact's info is not cached.
                result = mContactIdToInfo.get(contactId);
                if(result != null )
                {
                    resultList.put(numberInput, result);
                }
            }

        }
        return resultList;
    }
	
	private static ContactInfo getInfoViaQuery(long contactId) {
		ContentResolver resolver = mContext.getContentResolver();
		ContactInfo result = null;
		if(resolver == null) {
			return result;
		}
		
		Uri uri;
		// Profile ids are served from the profile data path, and all other ids from the data URI.
		if(contactId < PROFILE_ID_MIN) {
			uri = IdeaFriendProviderContract.Data.CONTENT_URI;
		} else {
			uri = Uri.withAppendedPath(IdeaFriendProviderContract.Profile.CONTENT_URI, "data");
		}
		Cursor cData = resolver.query(uri, DATA_PROJECTION, Data.CONTACT_ID + "='" + contactId + "'"
				+ " AND " + DATA_QUERY, null, null);
		
		// Set when a second name row, or a photo row after a nonzero photo id, shows that the
		// contact merges several raw contacts. The aggregate name and photo are then read from the
		// Contacts table.
		boolean needVerifyNameOrPhotoId = false;
		
		result = new ContactInfo();
		// With no rows, the result keeps its defaults (mId -1, empty lists) but is still returned.
		if(cData != null && cData.getCount() > 0) {
			result.mId = contactId;
			while(cData.moveToNext()) {
				String mimeType = cData.getString(COLUMN_INDEX_MIMETYPE);
				
				if(mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					String name = cData.getString(COLUMN_INDEX_NAME);
					if(name == null) {
						name = "";
					}
					// Names are capped at 20 characters, so a 25-character name keeps only its
					// first 20.
					if (name.length() > 20) {
						name = name.substring(0, 20);
					}
					if(result.mDispName != null) {
						needVerifyNameOrPhotoId = true;
					}
					result.mDispName = name;
				}else if(mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
					String num = cData.getString(COLUMN_INDEX_NUM);
					if(num == null) {
						num = "";
					}
					num = num.replaceAll(" ", "");
					num = num.replaceAll("-", "");
					num = PhoneNumberUtils.stripSeparators(num);
					int isPrimary = cData.getInt(COLUMN_INDEX_IS_PRIMARY);
					// When several numbers are flagged primary, the last one read wins. Every
					// number, primary or not, is also appended to mNumbers.
					if(isPrimary == 1) {
						result.mPrimaryNumber = num;
					}
					result.mNumbers.add(num);
				}else if(mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
					String email = cData.getString(COLUMN_INDEX_EMAIL);
					if(email == null) {
						email = "";
					}
					int isPrimary = cData.getInt(COLUMN_INDEX_IS_PRIMARY);
					if(isPrimary == 1) {
						result.mPrimaryEmail = email;
					}
					result.mEmails.add(email);
				}else if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
					// This column holds the data row _ID, per the projection comment.
					long photoId = cData.getLong(COLUMN_INDEX_PHOTO_ID);
					String photoUri = cData.getString(COLUMN_INDEX_PHOTO_URI);
					if(result.mPhotoId != 0) {
						needVerifyNameOrPhotoId = true;
					}
					result.mPhotoId = photoId;
					result.mPhotoUri = photoUri;
				} else if (mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
					long groupId = cData.getLong(COLUMN_INDEX_GROUP);
					result.mGroupsId.add(groupId);
				}
			}
			
		} 
		if(cData != null) {
			cData.close();
		}
		
		// The Contacts row gives the aggregate display name and photo, overriding whichever raw
		// contact row was read last.
		if (needVerifyNameOrPhotoId) {
			Cursor cContact = resolver.query(Contacts.CONTENT_URI, 
					new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, Contacts.PHOTO_URI}, 
					Contacts._ID + " ='" + contactId + "'", null, null);
			if(cContact != null && cContact.getCount() > 0) {
				cContact.moveToFirst();
				String name = cContact.getString(1);
				long photoId = cContact.getLong(2);
				String photoUri = cContact.getString(3);
				result.mDispName = name;
				result.mPhotoId = photoId;
				result.mPhotoUri = photoUri;
				cContact.close();
			} else if(cContact != null) {
				cContact.close();
			}
		}
		
		// Only the first raw contact row is read, so the result records at most one account even
		// for a merged contact.
		Cursor cRaw = resolver.query(RawContacts.CONTENT_URI, 
				new String[] { RawContacts.CONTACT_ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET}, 
				RawContacts.CONTACT_ID + "='" + contactId + "'", null, null);
		if(cRaw != null && cRaw.getCount() > 0) {
			cRaw.moveToFirst();
			String account_name = cRaw.getString(1);
			String account_type = cRaw.getString(2);
			String account_dataset = cRaw.getString(3);
			AccountInfo arg = new AccountInfo(account_name, account_type, account_dataset);
			result.mAccountInfos.add(arg);
			cRaw.close();
		} else if(cRaw != null) {
			cRaw.close();
		}
		return result;
	}
	
	private static final float DEFAULT_CONTROL = 0.75F;
	private static final int DEFAULT_SIZE = 200;
	/**
	 * These indices are positions in DATA_PROJECTION and must change with it.
	 */
	private static final int COLUMN_INDEX_CONTACT_ID = 0;
	private static final int COLUMN_INDEX_MIMETYPE = 1;
	private static final int COLUMN_INDEX_IS_PRIMARY = 2;
	private static final int COLUMN_INDEX_NAME= 3;
	private static final int COLUMN_INDEX_NUM = 4;
	private static final int COLUMN_INDEX_EMAIL = 5;
	private static final int COLUMN_INDEX_PHOTO_ID = 6;
	private static final int COLUMN_INDEX_LOOKUPKEY = 7;
	private static final int COLUMN_INDEX_GROUP = 8;
	private static final int COLUMN_INDEX_PHOTO_URI = 9;
	
	// For photo rows the data row id serves as the photo id.
	private static final String[] DATA_PROJECTION = new String[] {
		Data.CONTACT_ID, Data.MIMETYPE, Data.IS_PRIMARY, Data.DATA1, Phone.NUMBER, Email.DATA1, Data._ID, Contacts.LOOKUP_KEY, GroupMembership.GROUP_ROW_ID, Photo.PHOTO_URI
	};

    public static Map<String, ContactInfo> getYPInfoMap() {
        return mYPIdToInfo;
    }

    public static void setYPInfoMap(Map<String, ContactInfo> map) {
        synchronized (mYPIdToInfo) {
            mYPIdToInfo = map;
        }
    }

    public static Map<String, String> getNumberToYPIdMap() {
        return mNumberToYPId;
    }

    public static void setNumberToYPIdMap(Map<String, String> map) {
        synchronized (mNumberToYPId) {
            mNumberToYPId = map;
        }
    }

    /**
     * Resolves the number through the same lookup as getContactInfoViaNumberOrEmail, so a provider
     * query may run. The result is true only when one of that contact's group ids equals the
     * stored VIP id.
     */
    public static boolean isNumberInVIP(String number) {
        boolean isVIP = false;
        if(sVIPGroupId != -1)
        {
            ContactInfo contactInfo = getContactInfoViaNumberOrEmail(number);
            if(contactInfo == null)
            {
                return isVIP;
            }
            ArrayList<Long> groupList = contactInfo.mGroupsId;
            for(Long gid : groupList)
            {
                if(sVIPGroupId.equals(gid))
                {
                    isVIP = true;
                    break;
                }
            }
        }
        return isVIP;

    }

    public static void setVIPGroupId(long id)
    {
        sVIPGroupId = id;
    }
    public static long getVIPGroupId()
    {
        return sVIPGroupId;
    }

	/**
	 * Callbacks run from the broadcast receiver, which was registered without a handler and so
	 * runs on the main thread.
	 */
	public interface onContactsCacheUpdatedListener {
		public void onContactsCacheUpdated();
	}
	
}
