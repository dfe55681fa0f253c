/*
 * Wraps a call-log cursor so that callers can always look up and read a fixed set of extra
 * columns, even when the wrapped cursor lacks some of them. The constructor records which of these
 * columns really exist and picks the index each one is reported at. That index is its position in
 * the caller's projection, or, with no projection, its real index or a fixed fallback from 100 to
 * 112. getColumnIndex and getColumnIndexOrThrow hand out those indices. getLong, getInt and
 * getString catch reads at them and either pass them through, derive simid and sub_id from each
 * other, or return -1, 0 or null.
 */
package com.lenovo.ideafriend.provider;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

class IdeaFriendCallLogWrapperCursor extends CursorWrapper {
    private static final String TAG = "IdeaFriendCallLogWrapperCursor";

    /**
     * Fallback indices, one distinct value per column. They are only used when no projection is
     * given and the wrapped cursor lacks the column, so the getters can still recognise a read of
     * that column.
     */
    private static final int DEFAULT_COLUMN_INDEX_SIM_ID = 100;

    private static final int DEFAULT_COLUMN_INDEX_SUB_ID = 101;

    private static final int DEFAULT_COLUMN_INDEX_VT_CALL = 102;

    private static final int DEFAULT_COLUMN_INDEX_NET_WORK_TYPE = 103;

    private static final int DEFAULT_COLUMN_INDEX_DATA_ID = 104;

    private static final int DEFAULT_COLUMN_INDEX_RAW_CONTACT_ID = 105;

    private static final int DEFAULT_COLUMN_INDEX_IP_PREFIX = 106;
    
    private static final int DEFAULT_COLUMN_INDEX_NUM_TYPE_ID = 107;


    private static final int DEFAULT_COLUMN_INDEX_INDICATE_PHONE_SIM = 108;

    private static final int DEFAULT_COLUMN_INDEX_CONTACT_ID = 109;

    private static final int DEFAULT_COLUMN_INDEX_CONTACT_LOOKUP_KEY = 110;
    
    private static final int DEFAULT_COLUMN_INDEX_PHOTO_URI = 111;

    private static final int DEFAULT_COLUMN_INDEX_IS_SDN_CONTACT = 112;

    private String[] mProjection = null;
    private String[] mFinalProjection = null;
    /**
     * Index reported for each column and caught by the getters. It stays -1 when a projection is
     * given that omits the column.
     */
    int mTargetSimIdIndex = -1;
    int mTargetSubIdIndex = -1;
    int mTargetVTCallIndex = -1;
    int mTargetNetWorkTypeIndex = -1;
    int mTargetDataIdIndex = -1;
    int mTargetRawContactIdIndex = -1;
    int mTargetIpPrefixIndex = -1;
    int mTargetNumTypeIdIndex = -1;
    int mTargetIndicatePhoneSimIndex = -1;
    int mTargetContactIdIndex = -1;
    int mTargetContactLookupKeyIndex = -1;
    int mTargetPhotoUriIndex = -1;
    int mTargetIsSDNContactIndex = -1;

    /**
     * True only when the wrapped cursor really has the column; the getters read the real column
     * only when this holds.
     */
    boolean mHaveSimId = false;
    boolean mHaveSubid = false;
    boolean mHaveVTCall = false;
    boolean mHaveNetworkType = false;
    boolean mHaveDataId = false;
    boolean mHaveRawContactId = false;
    boolean mHaveIpPrefix = false;
    boolean mHaveNumTypeId = false;
    boolean mHaveIndicatePhoneSim = false;
    boolean mHaveContactId = false;
    boolean mHaveContactLookupKey = false;
    boolean mHavePhotoUri = false;
    boolean mHaveIsSDNContact = false;

    /**
     * The selection argument is the projection the caller asked for. Every entry must be non-null,
     * since each is matched with equals. If a name appears twice, the later position wins.
     */
    public IdeaFriendCallLogWrapperCursor(Cursor cursor, String[] selection,
            String[] finalSelection) {
        super(cursor);
        mProjection = selection;
        mFinalProjection = finalSelection;
        // Presence is checked against the wrapped cursor in both modes, independently of how the
        // reported indices are chosen below.
        mHaveSimId = cursor.getColumnIndex("simid") != -1;
        mHaveSubid = cursor.getColumnIndex("sub_id") != -1;
        mHaveVTCall = cursor.getColumnIndex("vtcall") != -1;
        mHaveNetworkType = cursor.getColumnIndex("network_type") != -1;
        mHaveDataId = cursor.getColumnIndex("data_id") != -1;
        mHaveRawContactId = cursor.getColumnIndex("raw_contact_id") != -1;
        mHaveIpPrefix = cursor.getColumnIndex("ip_prefix") != -1;
        mHaveNumTypeId = cursor.getColumnIndex("calllognumbertypeid") != -1;
        mHaveIndicatePhoneSim = cursor.getColumnIndex("indicate_phone_or_sim_contact") != -1;
        mHaveContactId = cursor.getColumnIndex("contact_id") != -1;
        mHaveContactLookupKey = cursor.getColumnIndex("lookup") != -1;
        mHavePhotoUri = cursor.getColumnIndex("photo_uri") != -1;
        mHaveIsSDNContact = cursor.getColumnIndex("is_sdn_contact") != -1;
        // With a projection, each reported index is that column's position in it. Reads then pass
        // this position straight to the wrapped cursor, which assumes its columns come in the same
        // order as the projection.
        if (selection != null) {
            for (int i = 0; i < selection.length; i++) {
                String targetColumn = selection[i];
                if (targetColumn.equals("simid")) {
                    mTargetSimIdIndex = i;
                } else if (targetColumn.equals("sub_id")) {
                    mTargetSubIdIndex = i;
                } else if (targetColumn.equals("vtcall")) {
                    mTargetVTCallIndex = i;
                } else if (targetColumn.equals("network_type")) {
                    mTargetNetWorkTypeIndex = i;
                } else if (targetColumn.equals("data_id")) {
                    mTargetDataIdIndex = i;
                } else if (targetColumn.equals("raw_contact_id")) {
                    mTargetRawContactIdIndex = i;
                } else if (targetColumn.equals("ip_prefix")) {
                    mTargetIpPrefixIndex = i;
                } else if (targetColumn.equals("calllognumbertypeid")) {
                    mTargetNumTypeIdIndex = i;
                } else if (targetColumn.equals("indicate_phone_or_sim_contact")) {
                    mTargetIndicatePhoneSimIndex = i;
                } else if (targetColumn.equals("contact_id")) {
                    mTargetContactIdIndex = i;
                } else if (targetColumn.equals("lookup")) {
                    mTargetContactLookupKeyIndex = i;
                } else if (targetColumn.equals("photo_uri")) {
                    mTargetPhotoUriIndex = i;
                }  else if (targetColumn.equals("is_sdn_contact")) {
                    mTargetIsSDNContactIndex = i;
                } 
            }
        } else {
            // Without a projection, real indices are used where they exist. A missing column falls
            // back to its fixed index, so lookups never return -1 in this mode. Example: with no
            // vtcall column, getColumnIndex("vtcall") returns 102 and getInt(102) returns 0.
            mTargetSimIdIndex = cursor.getColumnIndex("simid");
            mTargetSubIdIndex = cursor.getColumnIndex("sub_id");
            mTargetVTCallIndex = cursor.getColumnIndex("vtcall");
            mTargetNetWorkTypeIndex = cursor.getColumnIndex("network_type");
            mTargetDataIdIndex = cursor.getColumnIndex("data_id");
            mTargetRawContactIdIndex = cursor.getColumnIndex("raw_contact_id");
            mTargetIpPrefixIndex = cursor.getColumnIndex("ip_prefix");
            mTargetNumTypeIdIndex = cursor.getColumnIndex("calllognumbertypeid");
            mTargetIndicatePhoneSimIndex = cursor.getColumnIndex("indicate_phone_or_sim_contact");
            mTargetContactIdIndex = cursor.getColumnIndex("contact_id");
            mTargetContactLookupKeyIndex = cursor.getColumnIndex("lookup");
            mTargetPhotoUriIndex = cursor.getColumnIndex("photo_uri");
            mTargetIsSDNContactIndex = cursor.getColumnIndex("is_sdn_contact");

            if (mTargetSimIdIndex == -1) {
                mTargetSimIdIndex = DEFAULT_COLUMN_INDEX_SIM_ID;
            }
            if (mTargetSubIdIndex == -1) {
                mTargetSubIdIndex = DEFAULT_COLUMN_INDEX_SUB_ID;
            }
            if (mTargetVTCallIndex == -1) {
                mTargetVTCallIndex = DEFAULT_COLUMN_INDEX_VT_CALL;
            }
            if (mTargetNetWorkTypeIndex == -1) {
                mTargetNetWorkTypeIndex = DEFAULT_COLUMN_INDEX_NET_WORK_TYPE;
            }
            if (mTargetDataIdIndex == -1) {
                mTargetDataIdIndex = DEFAULT_COLUMN_INDEX_DATA_ID;
            }
            if (mTargetRawContactIdIndex == -1) {
                mTargetRawContactIdIndex = DEFAULT_COLUMN_INDEX_RAW_CONTACT_ID;
            }

            if (mTargetIpPrefixIndex == -1) {
                mTargetIpPrefixIndex = DEFAULT_COLUMN_INDEX_IP_PREFIX;
            }
            if (mTargetNumTypeIdIndex == -1) {
                mTargetNumTypeIdIndex = DEFAULT_COLUMN_INDEX_NUM_TYPE_ID;
            }
            if (mTargetIndicatePhoneSimIndex == -1) {
                mTargetIndicatePhoneSimIndex = DEFAULT_COLUMN_INDEX_INDICATE_PHONE_SIM;
            }

            if (mTargetContactIdIndex == -1) {
                mTargetContactIdIndex = DEFAULT_COLUMN_INDEX_CONTACT_ID;
            }
            
            if (mTargetContactLookupKeyIndex == -1) {
                mTargetContactLookupKeyIndex = DEFAULT_COLUMN_INDEX_CONTACT_LOOKUP_KEY;
            }
            
            if (mTargetPhotoUriIndex == -1) {
                mTargetPhotoUriIndex = DEFAULT_COLUMN_INDEX_PHOTO_URI;
            }

            if (mTargetIsSDNContactIndex == -1) {
                mTargetIsSDNContactIndex = DEFAULT_COLUMN_INDEX_IS_SDN_CONTACT;
            }
        }
    }

    /**
     * Reads are checked against the reported indices in a fixed order, and the first match wins.
     * Missing simid and sub_id values are derived from each other. Missing data_id,
     * raw_contact_id, calllognumbertypeid and contact_id read as -1.
     */
    @Override
    public long getLong(int columnIndex) {
        // Stays -1 when a caught column is absent and cannot be derived.
        long ret = -1L;
        // This check comes first, so -1 never matches a field left at -1 for a column the
        // projection omits. Such reads go straight to the wrapped cursor.
        if (columnIndex == -1) {
            ret = super.getLong(columnIndex);
        } else if (columnIndex == mTargetSimIdIndex) {
            // simid present: read it as is.
            if (mHaveSimId) {
                ret = super.getLong(columnIndex);
            } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
                // super.getColumnIndex asks the wrapped cursor for its real index and bypasses
                // this class's override, which could return the fallback 101 instead.
                int ind = super.getColumnIndex("sub_id");
                if (ind != -1) {
                    ret = super.getLong(ind);
                    ret = ret + 1L;
                }
            } 
        } else if (columnIndex == mTargetSubIdIndex) {
            if (mHaveSubid) {
                ret = super.getLong(columnIndex);
            } else if (OpenMarketUtils.isLnvDevice()) {
                int ind = super.getColumnIndex("simid");
                if (ind != -1) {
                    ret = super.getLong(ind);
                    ret = ret - 1L;
                }
            }
        } else if (columnIndex == mTargetDataIdIndex) {
            if (mHaveDataId) {
                ret = super.getLong(columnIndex);
            }
        } else if (columnIndex == mTargetRawContactIdIndex) {
            if (mHaveRawContactId) {
                ret = super.getLong(columnIndex);
            }
        } else if (columnIndex == mTargetNumTypeIdIndex) {
            if (mHaveNumTypeId) {
                ret = super.getLong(columnIndex);
            }
        } else if (columnIndex == mTargetContactIdIndex) {
            if (mHaveContactId) {
                ret = super.getLong(columnIndex);
            }
        } else {
            // Any index not caught above is read from the wrapped cursor unchanged.
            ret = super.getLong(columnIndex);
        }

        return ret;
    }

    /**
     * Same simid and sub_id derivation as getLong, done in int. vtcall, network_type and
     * is_sdn_contact read as 0 when absent. calllognumbertypeid and indicate_phone_or_sim_contact
     * read as -1 when absent.
     */
    @Override
    public int getInt(int columnIndex) {
        // Default for absent columns that have no 0 default below.
        int ret = -1;
        if (columnIndex == -1) {
            ret = super.getInt(columnIndex);
        } else if (columnIndex == mTargetSimIdIndex) {
            if (mHaveSimId) {
                ret = super.getInt(columnIndex);
            } else if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM) {
                int ind = super.getColumnIndex("sub_id");
                if (ind != -1) {
                    ret = super.getInt(ind);
                    ret = ret + 1;
                }
            } 
        } else if (columnIndex == mTargetSubIdIndex) {
            if (mHaveSubid) {
                ret = super.getInt(columnIndex);
            } else if (OpenMarketUtils.isLnvDevice()) {
                int ind = super.getColumnIndex("simid");
                if (ind != -1) {
                    ret = super.getInt(ind);
                    ret = ret - 1;
                }
            }
        } else if (columnIndex == mTargetVTCallIndex) {
            // Absent vtcall and network_type read as 0 rather than -1.
            ret = mHaveVTCall ? super.getInt(columnIndex) : 0;
        } else if (columnIndex == mTargetNetWorkTypeIndex) {
            ret = mHaveNetworkType ? super.getInt(columnIndex) : 0;
        } else if (columnIndex == mTargetNumTypeIdIndex) {
            if (mHaveNumTypeId) {
                ret = super.getInt(columnIndex);
            }
        } else if (columnIndex == mTargetIndicatePhoneSimIndex) {
            if (mHaveIndicatePhoneSim) {
                ret = super.getInt(columnIndex);
            }
        } else if (columnIndex == mTargetIsSDNContactIndex) {
                // Absent is_sdn_contact also reads as 0.
                ret = mHaveIsSDNContact ? super.getInt(columnIndex) : 0;
        } else {
            // Other indices, including data_id and contact_id, are not caught here and go to the
            // wrapped cursor.
            ret = super.getInt(columnIndex);
        }

        return ret;
    }

    /**
     * Absent ip_prefix, lookup and photo_uri read as null. Every other index goes to the wrapped
     * cursor.
     */
    @Override
    public String getString(int columnIndex) {
        // Null is the result for a caught column the wrapped cursor lacks.
        String ret = null;
        if (columnIndex == -1) {
            ret = super.getString(columnIndex);
        } else if (columnIndex == mTargetIpPrefixIndex) {
            if (mHaveIpPrefix) {
                ret = super.getString(columnIndex);
            }
        } else if(columnIndex == mTargetContactLookupKeyIndex){
            if(mHaveContactLookupKey){
                ret = super.getString(columnIndex);
            }
        } else if(columnIndex == mTargetPhotoUriIndex){
            if(mHavePhotoUri){
                ret = super.getString(columnIndex);
            }
        } else {
            ret = super.getString(columnIndex);
        }

        return ret;
    }

    /**
     * For the thirteen extra column names it returns the index chosen in the constructor, which is
     * -1 only when a projection was given without that name. Any other name is looked up in the
     * wrapped cursor.
     */
    @Override
    public int getColumnIndex(String columnName) {
        if (columnName.equals("data_id")) {
            return mTargetDataIdIndex;
        } else if (columnName.equals("ip_prefix")) {
            return mTargetIpPrefixIndex;
        } else if (columnName.equals("network_type")) {
            return mTargetNetWorkTypeIndex;
        } else if (columnName.equals("raw_contact_id")) {
            return mTargetRawContactIdIndex;
        } else if (columnName.equals("simid")) {
            return mTargetSimIdIndex;
        } else if (columnName.equals("sub_id")) {
            return mTargetSubIdIndex;
        } else if (columnName.equals("vtcall")) {
            return mTargetVTCallIndex;
        } else if (columnName.equals("calllognumbertypeid")) {
            return mTargetNumTypeIdIndex;
        }else if (columnName.equals("indicate_phone_or_sim_contact")) {
            return mTargetIndicatePhoneSimIndex;
        }else if (columnName.equals("contact_id")) {
            return mTargetContactIdIndex;
        } else if (columnName.equals("lookup")) {
            return mTargetContactLookupKeyIndex;
        } else if (columnName.equals("photo_uri")) {
            return mTargetPhotoUriIndex;
        } else if (columnName.equals("is_sdn_contact")) {
            return mTargetIsSDNContactIndex;
        } 

        // columnName must be non-null, since equals is called on it first.
        return super.getColumnIndex(columnName);
    }

    /**
     * Returns the same indices as getColumnIndex for the extra names, so for those it never
     * throws, even when the value is -1.
     */
    @Override
    public int getColumnIndexOrThrow(String columnName) {
        if (columnName.equals("data_id")) {
            return mTargetDataIdIndex;
        } else if (columnName.equals("ip_prefix")) {
            return mTargetIpPrefixIndex;
        } else if (columnName.equals("network_type")) {
            return mTargetNetWorkTypeIndex;
        } else if (columnName.equals("raw_contact_id")) {
            return mTargetRawContactIdIndex;
        } else if (columnName.equals("simid")) {
            return mTargetSimIdIndex;
        } else if (columnName.equals("sub_id")) {
            return mTargetSubIdIndex;
        } else if (columnName.equals("vtcall")) {
            return mTargetVTCallIndex;
        } else if (columnName.equals("calllognumbertypeid")) {
            return mTargetNumTypeIdIndex;
        } else if (columnName.equals("indicate_phone_or_sim_contact")) {
            return mTargetIndicatePhoneSimIndex;
        } else if (columnName.equals("contact_id")) {
            return mTargetContactIdIndex;
        } else if (columnName.equals("lookup")) {
            return mTargetContactLookupKeyIndex;
        } else if (columnName.equals("photo_uri")) {
            return mTargetPhotoUriIndex;
        } else if (columnName.equals("is_sdn_contact")) {
            return mTargetIsSDNContactIndex;
        }

        // Names outside the extra set follow the wrapped cursor's rule and throw
        // IllegalArgumentException when the column does not exist.
        return super.getColumnIndexOrThrow(columnName);

    }

}
