/*
 * Binds rows of a group cursor to list items showing the group name, a member count and a picture
 * generated from the name. The adapter starts with no cursor, and rows arrive through
 * changeCursor. Column 1 holds the member count and column 2 the group name.
 */
package com.lenovo.ideafriend.contacts.group;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

public class SmartGroupAdapter extends CursorAdapter {

    private final Context mContext;
    private final ContactPhotoManager mContactPhotoManager;

    public SmartGroupAdapter(Context context) {
        super(context, null, false);
        mContext = context;
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the item is not attached here; the list adds it.
        View contactItemContainer = inflater.inflate(R.layout.smart_group_item, null);
        return contactItemContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // Logs at error level once for every bound row.
        log("bindView()");
        bindView(view, c);
    }

    protected void bindView(View view, Cursor c) {
        TextPhotoImageView photo = (TextPhotoImageView) view.findViewById(R.id.contact_quick);
        TextView name = (TextView) view.findViewById(R.id.group_name);
        TextView count = (TextView) view.findViewById(R.id.contact_count);
        int number = c.getInt(1);
        String groupName = c.getString(2);
        // A null or empty name shows the missing-name placeholder, but the picture and the tag
        // still get the raw name.
        if (groupName == null || groupName.equals("")) {
            name.setText(R.string.missing_name);
        } else {
            name.setText(groupName);
        }
        // The count both picks the plural form and fills its placeholder: 1 uses the singular
        // form, 3 the plural form with "3".
        String countText = mContext.getResources().getQuantityString(R.plurals.smart_groups_member_count,
            number, Integer.valueOf(number));
        count.setText(countText);
        setPhoto(photo, groupName);
        // Tags the row with the group name, which may be null.
        view.setTag(groupName);
    }

    private void setPhoto(TextPhotoImageView quickContact, String name) {
        quickContact.setImageDrawable(ContactPhotoManager.getDeafaulGroupPhone(name));
    }

    private void log(String log) {
        Log.e("SmartGroup", " " + log);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }
}
