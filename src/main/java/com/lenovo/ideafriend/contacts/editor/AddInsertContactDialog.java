/*
 * Builds a two-choice dialog for adding a contact from an intent, or from a phone number or email
 * wrapped into one. Row 0 opens ContactEditorActivity to insert a new contact and carries over the
 * source intent's extras. Row 1 launches the source intent itself. IconListItem rows are drawn by
 * IconListAdapter inside the AlertDialog.Builder that getDialog returns. After any click the
 * registered OnClickCallBackListener is notified, so a listener must be set before the dialog is
 * used.
 */
package com.lenovo.ideafriend.contacts.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.contacts.editor.ContactEditorActivity;

import java.util.ArrayList;
import java.util.List;

public class AddInsertContactDialog {
	
	public void setOnClickCallBackListener(
            OnClickCallBackListener listerner) {
		this.listerner = listerner;
	}

	/**
	 * Called after every item click; onClick dereferences it without a check, so
	 * setOnClickCallBackListener must have run first.
	 */
	OnClickCallBackListener listerner;
	
	/**
	 * Immutable row model: a display title plus a drawable resource id, where 0 means no icon.
	 */
	class IconListItem {
        private final int mResource;
        private final String mTitle;

        public IconListItem(String title, int resource) {
            mResource = resource;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getResource() {
            return mResource;
        }
    }

    /**
     * Renders each row from icon_list_item, reusing a recycled convertView when the list supplies
     * one, and forces the title text to black.
     */
    class IconListAdapter extends ArrayAdapter<IconListItem> {
        private static final int mResource = R.layout.icon_list_item;
        protected LayoutInflater mInflater;

        public IconListAdapter(Context context, List<IconListItem> objects) {
            super(context, mResource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView == null) {
                view = mInflater.inflate(mResource, parent, false);
            } else {
                view = convertView;
            }

            TextView text = (TextView) view.findViewById(R.id.text1);
            text.setTextColor(Color.BLACK);
            text.setText(getItem(position).getTitle());

            ImageView image = (ImageView) view.findViewById(R.id.icon);
            // Both rows built in getDialog pass 0, so their icon views are always hidden.
            if (getItem(position).getResource() == 0) {
                image.setVisibility(View.GONE);
            } else {
                image.setImageResource(getItem(position).getResource());
            }

            return view;
        }
    }

    /**
     * The returned builder is not shown here; the caller decides when to create and show it.
     */
    public AlertDialog.Builder getDialog(Context context, final Intent intent) {
        List<IconListItem> ll = new ArrayList<IconListItem>();
        ll.add(new IconListItem(context.getString(R.string.menu_newContact), 0));
        ll.add(new IconListItem(context.getString(R.string.add_to_contacts), 0));
        final IconListAdapter aa = new IconListAdapter(context, ll);
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, 3);
        dialog.setTitle(R.string.add_contact_dlg_title);
        dialog.setAdapter(aa, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // arg1 is the row index and follows the insertion order of ll: 0 is the
                // menu_newContact row and 1 is the add_to_contacts row.
                switch (arg1) {
                    case 0:
                        final Intent mIntent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI, context,
                                ContactEditorActivity.class);
                        // FORWARD_RESULT hands any result from the editor back to whichever
                        // activity started the current one.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        mIntent.putExtra("finishActivityOnSaveCompleted", true);

                        // Copies the source intent's extras, such as the PHONE value set by
                        // getEnterIntentFromNumber, so the new-contact editor receives them;
                        // getExtras returns null when there are none.
                        final Bundle extras = intent.getExtras();
                        if (extras != null) {
                            mIntent.putExtras(extras);
                        }
                        StaticUtility1.setActivityIntentInternalComponent(context, mIntent);
                        context.startActivity(mIntent);
                        break;
                    case 1:
                        context.startActivity(intent);
                        break;
                }
                // Runs after either branch, and also for any other index.
                listerner.clickItemCallBack();
            }
        });
        return dialog;
    }

    /**
     * Wraps the value in an insert-or-edit intent and delegates to the Intent overload.
     */
    public AlertDialog.Builder getDialog(Context context, String phoneNumberOrEmail) {
        final Intent intent = getEnterIntentFromNumber(context, phoneNumberOrEmail);
        return getDialog(context, intent);
    }

    /**
     * The value always goes under Intents.Insert.PHONE, whatever it holds, with the single-contact
     * item type for ACTION_INSERT_OR_EDIT.
     */
    private Intent getEnterIntentFromNumber(Context context, String phoneNumber) {
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(Intents.Insert.PHONE, phoneNumber);
        StaticUtility1.setActivityIntentInternalComponent(context, intent);
        return intent;
    }
    
                
    public interface OnClickCallBackListener {
         public void clickItemCallBack();
    }

    
}
