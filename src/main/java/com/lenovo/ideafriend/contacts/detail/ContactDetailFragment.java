/*
 * Shows a contact's photo, name and a list of its data rows. setData may arrive before or after
 * onCreateView: bindData does nothing until the adapter exists, and onCreateView then binds
 * whatever data is already stored. bindData turns each data row of each raw contact entity into a
 * DetailViewEntry through the account's DataKind, and the ArrayAdapter shows each entry's
 * toString. A tap passes the row's intent to the listener if one is set, and otherwise starts it.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.DataKind;

/**
 * The "about" page of the tabbed contact detail (LenovoContactDetailLayoutController): the
 * contact's photo and name, and one row per data item of its raw contacts (numbers, e-mails,
 * addresses ...). A row's action (call, write, view) goes to the listener, or is started.
 */
public class ContactDetailFragment extends Fragment {

    /** Told of what the user asks for on the page. */
    public interface Listener {
        /** A data row was tapped: its action. */
        void onItemClicked(Intent intent);
    }

    /** One data row of the contact, as the detail shows it. */
    public static class DetailViewEntry {
        /**
         * Stays -1 until fromValues sets it to the data row id.
         */
        public long id = -1;
        public String mimetype;
        /** The kind's title (e.g. "Phone"). */
        public String kind;
        /** The row's type (e.g. "Mobile"), or empty. */
        public String typeString;
        /** The value shown (the number, the address ...). */
        public String data;
        public Uri uri;
        /** What tapping the row does. */
        public Intent intent;

        /** The row of the data values (with their data kind) of a contact. */
        public static DetailViewEntry fromValues(Context context, String mimeType, DataKind kind,
                long dataId, ContentValues values, boolean isDirectoryEntry, long directoryId) {
            final DetailViewEntry entry = new DetailViewEntry();
            entry.id = dataId;
            entry.mimetype = mimeType;
            entry.uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
            if (isDirectoryEntry) {
                entry.uri = entry.uri.buildUpon().appendQueryParameter(
                        ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId)).build();
            }
            // A titleRes of 0 means the kind has no title, so kind is empty.
            entry.kind = kind.titleRes == 0 ? "" : context.getString(kind.titleRes);
            // actionBody formats the values when the kind defines it; otherwise the raw DATA1
            // value is used.
            final CharSequence body = kind.actionBody == null ? values.getAsString(Data.DATA1)
                    : kind.actionBody.inflateUsing(context, values);
            entry.data = body == null ? null : body.toString();
            final CharSequence header = kind.actionHeader == null ? null
                    : kind.actionHeader.inflateUsing(context, values);
            entry.typeString = header == null ? "" : header.toString();
            // Rows with no data get no intent, and bindData leaves such rows out anyway.
            if (!TextUtils.isEmpty(entry.data)) {
                if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    entry.intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", entry.data, null));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    entry.intent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", entry.data, null));
                } else {
                    entry.intent = new Intent(Intent.ACTION_VIEW, entry.uri);
                }
            }
            return entry;
        }

        @Override
        public String toString() {
            // The row's type is preferred over the kind title. For example, "Mobile" and "555"
            // give "Mobile\n555"; with no label at all, only the data is shown.
            final String label = TextUtils.isEmpty(typeString) ? kind : typeString;
            return TextUtils.isEmpty(label) ? data : label + "\n" + data;
        }
    }

    private Listener mListener;
    /**
     * Can be set before the views exist; bindData applies it.
     */
    private boolean mShowStaticPhoto = true;
    private Uri mLookupUri;
    private ContactLoader.Result mContactData;

    private ImageView mPhotoView;
    private TextView mNameView;
    private ListView mListView;
    private View mEmptyView;
    private ArrayAdapter<DetailViewEntry> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View view = inflater.inflate(R.layout.contact_detail_fragment, container, false);
        mPhotoView = (ImageView) view.findViewById(R.id.contact_detail_photo);
        mNameView = (TextView) view.findViewById(R.id.contact_detail_name);
        mListView = (ListView) view.findViewById(R.id.contact_detail_list);
        mEmptyView = view.findViewById(R.id.contact_detail_empty);
        mAdapter = new ArrayAdapter<DetailViewEntry>(getActivity(),
                android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows without an intent do nothing on tap, and a set listener takes precedence
                // over starting the activity.
                final Intent intent = mAdapter.getItem(position).intent;
                if (intent == null) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClicked(intent);
                } else {
                    startActivity(intent);
                }
            }
        });
        bindData();
        return view;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Whether the contact's photo is shown on the page. */
    public void setShowStaticPhoto(boolean showPhoto) {
        mShowStaticPhoto = showPhoto;
        // Before onCreateView there is no view to change; bindData applies the flag later.
        if (mPhotoView != null) {
            mPhotoView.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
        }
    }

    /** Nothing to show: the page is cleared. */
    public void showEmptyState() {
        setData(null, null);
    }

    public void setData(Uri lookupUri, ContactLoader.Result result) {
        mLookupUri = lookupUri;
        mContactData = result;
        bindData();
    }

    private void bindData() {
        // Before onCreateView there is nothing to bind to, but the stored data is kept for the
        // call made there.
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        mPhotoView.setVisibility(mShowStaticPhoto ? View.VISIBLE : View.GONE);
        // With no data the list stays empty, so the empty view set on the list is shown instead.
        if (mContactData == null) {
            mNameView.setText(null);
            mPhotoView.setImageResource(R.drawable.ic_contact_picture_holo_light);
            return;
        }
        mNameView.setText(mContactData.getDisplayName());
        final byte[] photo = mContactData.getPhotoBinaryData();
        if (photo != null) {
            // The photo bytes are decoded on the UI thread on every bind.
            mPhotoView.setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        } else {
            mPhotoView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
        final AccountTypeManager accountTypes = AccountTypeManager.getInstance(getActivity());
        // The account type and data set of each raw contact choose the DataKind used to format its
        // rows.
        for (Entity entity : mContactData.getEntities()) {
            final ContentValues entValues = entity.getEntityValues();
            final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            final String dataSet = entValues.getAsString(RawContacts.DATA_SET);
            for (NamedContentValues subValue : entity.getSubValues()) {
                final ContentValues values = subValue.values;
                final String mimeType = values.getAsString(Data.MIMETYPE);
                // The name is the page's title already.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    continue;
                }
                final DataKind kind = accountTypes.getKindOrFallback(accountType, dataSet,
                        mimeType);
                // Mimetypes for which no kind is found are not shown.
                if (kind == null) {
                    continue;
                }
                final DetailViewEntry entry = DetailViewEntry.fromValues(getActivity(), mimeType,
                        kind, values.getAsLong(Data._ID), values,
                        mContactData.isDirectoryEntry(), mContactData.getDirectoryId());
                // Rows whose formatted value is empty are left out, so the list can end up empty
                // even when the contact has data.
                if (!TextUtils.isEmpty(entry.data)) {
                    mAdapter.add(entry);
                }
            }
        }
    }
}
