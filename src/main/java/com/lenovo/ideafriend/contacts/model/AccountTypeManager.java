/*
 * Lists the device's contact accounts and caches one AccountType per type and data set.
 * getAccounts builds a new list on each call: the local phone account first, then one
 * AccountWithDataSetEx per slot whose card is ready, then each device account whose type has a
 * contacts sync adapter. getAccountType fills the cache on first request, building a
 * SimAccountType for card types and a PhoneAccountType for anything else, so an unknown type
 * string still gets the full phone kinds. One shared instance holds the application context.
 */
package com.lenovo.ideafriend.contacts.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.lenovo.ideafriend.contacts.simcontact.SimCardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The contacts accounts of the device and their account types: the local phone account,
 * one account per ready SIM card ("SIM0"/"USIM0"/"UIM0" for the first slot), and the
 * device's accounts that sync contacts.
 */
public class AccountTypeManager {
    /**
     * Created on the first getInstance call; getInstance is synchronized, so only one instance is
     * ever built.
     */
    private static AccountTypeManager sInstance;

    private final Context mContext;
    private final HashMap<AccountTypeWithDataSet, AccountType> mTypes =
            new HashMap<AccountTypeWithDataSet, AccountType>();

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the shared instance does not hold the caller's own
            // context.
            sInstance = new AccountTypeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private AccountTypeManager(Context context) {
        mContext = context;
    }

    /**
     * The accounts that hold contacts; only those whose contacts can be written when
     * contactWritableOnly is set.
     */
    public List<AccountWithDataSet> getAccounts(boolean contactWritableOnly) {
        final ArrayList<AccountWithDataSet> result = new ArrayList<AccountWithDataSet>();
        // Always first. Like the card accounts, it is added even when contactWritableOnly is set;
        // the flag filters only device accounts.
        result.add(new AccountWithDataSet(AccountType.ACCOUNT_NAME_LOCAL_PHONE,
                AccountType.ACCOUNT_TYPE_LOCAL_PHONE, null));

        final TelephonyManager tm =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service no card accounts are listed; otherwise at least one slot is
        // checked, even if getPhoneCount reports 0.
        final int slots = tm == null ? 0 : Math.max(1, tm.getPhoneCount());
        for (int slot = 0; slot < slots; slot++) {
            if (!SimCardUtils.isSimStateReady(slot)) {
                continue;
            }
            final String prefix;
            final String type;
            // CDMA is checked first, so a CDMA slot is listed as UIM even when its card is also a
            // USIM.
            if (isCdmaSlot(tm, slot)) {
                prefix = "UIM";
                type = AccountType.ACCOUNT_TYPE_UIM;
            } else if (SimCardUtils.isSimUsimType(slot)) {
                prefix = "USIM";
                type = AccountType.ACCOUNT_TYPE_USIM;
            } else {
                prefix = "SIM";
                type = AccountType.ACCOUNT_TYPE_SIM;
            }
            // The name comes from tm itself rather than from a manager for this slot; an empty
            // name is stored as null.
            final String operator = tm.getSimOperatorName();
            // The account name is the prefix plus the slot number, e.g. a USIM card in slot 1
            // gives "USIM1".
            result.add(new AccountWithDataSetEx(prefix + slot, type, slot,
                    operator == null || operator.length() == 0 ? null : operator));
        }

        final SyncAdapterType[] syncs = ContentResolver.getSyncAdapterTypes();
        final Account[] accounts = AccountManager.get(mContext).getAccounts();
        // Each device account is added at most once, because the inner loop stops at its first
        // matching adapter. Accounts whose type has no contacts adapter are left out, and so are
        // those whose adapter cannot upload when contactWritableOnly is set.
        for (Account account : accounts) {
            for (SyncAdapterType sync : syncs) {
                if (ContactsContract.AUTHORITY.equals(sync.authority)
                        && account.type.equals(sync.accountType)
                        && (!contactWritableOnly || sync.supportsUploading())) {
                    result.add(new AccountWithDataSet(account.name, account.type, null));
                    break;
                }
            }
        }
        return result;
    }

    private boolean isCdmaSlot(TelephonyManager tm, int slot) {
        final SubscriptionInfo info = SubscriptionManager.from(mContext)
                .getActiveSubscriptionInfoForSimSlotIndex(slot);
        // A slot without an active subscription counts as not CDMA.
        return info != null && tm.createForSubscriptionId(info.getSubscriptionId())
                .getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /** The writable accounts whose contacts can be put in groups. */
    public List<AccountWithDataSet> getGroupWritableAccounts() {
        final ArrayList<AccountWithDataSet> result = new ArrayList<AccountWithDataSet>();
        // Card accounts never pass because SimAccountType registers no group membership kind; the
        // local phone account and device accounts get PhoneAccountType, which has it.
        for (AccountWithDataSet account : getAccounts(true)) {
            if (getAccountType(account.type, account.dataSet)
                    .getKindForMimetype(GroupMembership.CONTENT_ITEM_TYPE) != null) {
                result.add(account);
            }
        }
        return result;
    }

    public AccountType getAccountType(AccountTypeWithDataSet typeWithDataSet) {
        // Lookup and insert happen under one lock, so two callers cannot both build and store a
        // type for the same key.
        synchronized (mTypes) {
            AccountType type = mTypes.get(typeWithDataSet);
            if (type == null) {
                if (AccountType.isSimAccountType(typeWithDataSet.accountType)) {
                    type = new AccountType.SimAccountType(typeWithDataSet.accountType);
                } else {
                    type = new AccountType.PhoneAccountType(typeWithDataSet.accountType,
                            typeWithDataSet.dataSet);
                }
                mTypes.put(typeWithDataSet, type);
            }
            return type;
        }
    }

    public AccountType getAccountType(String accountType, String dataSet) {
        return getAccountType(AccountTypeWithDataSet.get(accountType, dataSet));
    }

    /**
     * The kind of a mimetype in the given account type; the local phone account's kind when
     * that type does not hold the mimetype.
     */
    public DataKind getKindOrFallback(String accountType, String dataSet, String mimeType) {
        // E.g. a SIM type asked for the e-mail kind has none and gets the local phone type's
        // e-mail kind. The result is null only when the phone type also lacks the mimetype.
        DataKind kind = getAccountType(accountType, dataSet).getKindForMimetype(mimeType);
        if (kind == null) {
            kind = getAccountType(AccountType.ACCOUNT_TYPE_LOCAL_PHONE, null)
                    .getKindForMimetype(mimeType);
        }
        return kind;
    }
}
