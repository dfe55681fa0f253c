/*
 * Builds the quick-contact action for one contacts data row, read from a cursor that sits on that
 * row. The constructor does all the work once. It derives the data URI from the id, reads the
 * super-primary flag and inflates the body and subtitle through the kind's inflaters. It then
 * picks an intent by mimetype, and only phone numbers also get an SMS alternate intent. The
 * getters return these values, and the alternate icon and description exist only while an
 * alternate intent does. Two actions collapse when their mimetypes match and their bodies match,
 * with numbers compared as phone numbers.
 */
package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.DataKind;

/**
 * The action of one data row of a contact: a number is called (or texted), an e-mail address
 * written to, a web site, address or IM account opened; its text comes from the row's
 * {@link DataKind}.
 */
public class DataAction implements Action {
    /**
     * Kept only to load the alternate icon and its description on demand.
     */
    private final Context mContext;
    private final String mMimeType;
    private final long mDataId;
    private final Uri mDataUri;
    private final boolean mIsPrimary;
    private CharSequence mBody;
    private CharSequence mSubtitle;
    /**
     * Stays null for a mimetype not handled below or an empty value, so callers must check it
     * before starting it.
     */
    private Intent mIntent;
    private Intent mAlternateIntent;

    /**
     * The cursor must already sit on the row of dataId; it is only read here, neither moved nor
     * closed.
     */
    public DataAction(Context context, String mimeType, DataKind kind, long dataId,
            Cursor cursor) {
        mContext = context;
        mMimeType = mimeType;
        mDataId = dataId;
        mDataUri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
        final int primaryIndex = cursor.getColumnIndex(Data.IS_SUPER_PRIMARY);
        // A cursor without the IS_SUPER_PRIMARY column counts as not primary rather than being
        // read at index -1.
        mIsPrimary = primaryIndex != -1 && cursor.getInt(primaryIndex) != 0;
        if (kind.actionBody != null) {
            mBody = kind.actionBody.inflateUsing(context, cursor);
        }
        if (kind.actionHeader != null) {
            mSubtitle = kind.actionHeader.inflateUsing(context, cursor);
        }

        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            final String number = getString(cursor, Phone.NUMBER);
            if (!TextUtils.isEmpty(number)) {
                // The number goes in as the scheme-specific part, so Uri.fromParts encodes it
                // instead of parsing it as a URI.
                mIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                        Uri.fromParts("tel", number, null));
                // Only phone rows set an alternate intent, which is what makes the alternate icon
                // and description non-null.
                mAlternateIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("smsto", number, null));
            }
        } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {
            final String address = getString(cursor, SipAddress.SIP_ADDRESS);
            if (!TextUtils.isEmpty(address)) {
                mIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                        Uri.fromParts("sip", address, null));
            }
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            final String address = getString(cursor, Email.DATA);
            if (!TextUtils.isEmpty(address)) {
                mIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
            }
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            String url = getString(cursor, Website.URL);
            if (!TextUtils.isEmpty(url)) {
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            final String address = getString(cursor, StructuredPostal.FORMATTED_ADDRESS);
            if (!TextUtils.isEmpty(address)) {
                // The address is encoded into the query of a geo URI, so 1 Main St becomes
                // geo:0,0?q=1%20Main%20St.
                mIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + Uri.encode(address)));
            }
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            final String data = getString(cursor, Im.DATA);
            if (!TextUtils.isEmpty(data)) {
                // Chat accounts open through the imto scheme with the protocol as host.
                final String protocol = getString(cursor, Im.PROTOCOL);
                final String name = TextUtils.isEmpty(protocol) ? null
                        : getProtocolName(cursor, protocol);
                final String host = TextUtils.isEmpty(name) ? "xmpp"
                        : name.toLowerCase();
                // appendPath encodes the account as a single path segment, so characters such as a
                // slash cannot split it.
                mIntent = new Intent(Intent.ACTION_SENDTO,
                        new Uri.Builder().scheme("imto").authority(host).appendPath(data)
                                .build());
            }
        }
    }

    /**
     * Returns null instead of failing when the cursor lacks the column.
     */
    private static String getString(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static String getProtocolName(Cursor cursor, String protocol) {
        final int code;
        try {
            // Protocols are stored as numeric codes; a value that is not a number is used as the
            // name itself.
            code = Integer.parseInt(protocol);
        } catch (NumberFormatException e) {
            return protocol;
        }
        switch (code) {
            // A custom protocol takes its name from the row's CUSTOM_PROTOCOL column, which can
            // yield null.
            case Im.PROTOCOL_CUSTOM: return getString(cursor, Im.CUSTOM_PROTOCOL);
            case Im.PROTOCOL_GOOGLE_TALK: return "GTalk";
            case Im.PROTOCOL_AIM: return "AIM";
            case Im.PROTOCOL_MSN: return "MSN";
            case Im.PROTOCOL_YAHOO: return "Yahoo";
            case Im.PROTOCOL_ICQ: return "ICQ";
            case Im.PROTOCOL_JABBER: return "JABBER";
            case Im.PROTOCOL_SKYPE: return "SKYPE";
            case Im.PROTOCOL_QQ: return "QQ";
            // An unknown code returns its digits unchanged, and those become the imto host.
            default: return protocol;
        }
    }

    @Override
    public CharSequence getBody() {
        return mBody;
    }

    @Override
    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    @Override
    public String getMimeType() {
        return mMimeType;
    }

    @Override
    public Uri getDataUri() {
        return mDataUri;
    }

    @Override
    public long getDataId() {
        return mDataId;
    }

    @Override
    public Boolean isPrimary() {
        return mIsPrimary;
    }

    @Override
    public Drawable getAlternateIcon() {
        // The drawable is loaded again on each call with no theme applied.
        return mAlternateIntent == null ? null
                : mContext.getResources().getDrawable(R.drawable.ic_text_holo_light, null);
    }

    @Override
    public String getAlternateIconDescription() {
        return mAlternateIntent == null ? null : mContext.getString(R.string.sms);
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public Intent getAlternateIntent() {
        return mAlternateIntent;
    }

    /** Two rows of one kind collapse when they hold the same number or text. */
    @Override
    public boolean shouldCollapseWith(Action t) {
        // A null action or one of another mimetype never collapses with this one.
        if (t == null || !TextUtils.equals(mMimeType, t.getMimeType())) {
            return false;
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType) && mBody != null && t.getBody() != null) {
            // Compared as phone numbers, so formatting such as spaces or dashes does not keep two
            // rows apart.
            return PhoneNumberUtils.compare(mBody.toString(), t.getBody().toString());
        }
        // For other kinds the bodies must be equal text; two null bodies also count as equal.
        return TextUtils.equals(mBody, t.getBody());
    }

    /** Keeps this row; the other one leaves the list. */
    @Override
    public boolean collapseWith(Action t) {
        // Nothing is merged into this action; the result only reports whether the other one may be
        // dropped.
        return shouldCollapseWith(t);
    }
}
