/*
 * Lists a message's recipients and opens the system quick-contact view for the tapped one.
 * actionShow copies each Contact into a serializable Recipient, puts the list into an intent extra
 * and starts this activity for a result; onCreate reads the list back and hands it to the inner
 * adapter. The adapter shows name and formatted number for recipients with a person id above zero
 * and only the number for the others, and onItemClick uses the same test to pick a lookup uri or a
 * phone number for the quick-contact intent.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.mms.android.data.Contact;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipientListActivity extends LenovoReaperActivity implements AdapterView.OnItemClickListener {
    /**
     * Extra key shared by actionShow, which writes the list, and onCreate, which reads it.
     */
    private static final String EXTRA_RECIPIENS = "EXTRA_RECIPIENS";

    private ArrayList<Recipient> mRecipientList;
    private ListView mListView;

    /**
     * Snapshot of a Contact's name, number and person id, made Serializable so the list can travel
     * inside an Intent.
     */
    public static class Recipient implements Serializable {
        private long mPersonId;
        private String mNumber;
        private String mName;

        private static final long serialVersionUID = 1;

        /**
         * @return the number
         */
        public String getNumber() {
            return mNumber;
        }

        /**
         * @return the name if contains , return the name ; else return the number.
         */
        public String getName() {
            // An empty or null name falls back to the number.
            return TextUtils.isEmpty(mName) ? mNumber : mName;
        }

        public synchronized long getPersonId() {
            return mPersonId;
        }
        
        public Recipient(Contact contact) {
            mName = contact.getOriginName();
            mNumber = contact.getNumber();
            mPersonId = contact.getPersonId();
        }

    }

    public static void actionShow(Activity activity, ArrayList<Contact> list,
            int requestCode) {
        // A null list starts nothing.
        if (list != null) {
            ArrayList<Recipient> recipientList = new ArrayList<Recipient>();
            for (int i = 0; i < list.size(); i++) {
                recipientList.add(new Recipient(list.get(i)));
            }
            Intent i = new Intent(activity, RecipientListActivity.class);
            i.putExtra(EXTRA_RECIPIENS, recipientList);
            activity.startActivityForResult(i, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipient_list_activity);
        mListView = (ListView) findViewById(R.id.list);
        // The cast relies on actionShow having stored an ArrayList of Recipient under this key.
        mRecipientList = (ArrayList<Recipient>) (getIntent().getSerializableExtra(EXTRA_RECIPIENS));
        mListView.setAdapter(new ContactListAdapter(this));

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Recipient contact = mRecipientList.get(position);

        // The row's screen bounds are scaled and rounded, e.g. position (100, 200), size 300x80,
        // scale 1.5 gives left 150, top 300, right 600, bottom 420.
        float appScale = getResources().getCompatibilityInfo().applicationScale;
        final Rect rect = new Rect();
        final int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        rect.left = (int) (pos[0] * appScale + 0.5f);
        rect.top = (int) (pos[1] * appScale + 0.5f);
        rect.right = (int) ((pos[0] + view.getWidth()) * appScale + 0.5f);
        rect.bottom = (int) ((pos[1] + view.getHeight()) * appScale + 0.5f);

        final Intent intent = new Intent(
                "com.android.contacts.action.QUICK_CONTACT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        long contactId = contact.getPersonId();
        // An id above zero means the recipient is a stored contact, which is opened by its lookup
        // uri.
        if (contactId > 0) {
            Uri contactUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            contactUri = ContactsContract.Contacts.getLookupUri(
                    getContentResolver(), contactUri);
            intent.setData(contactUri);
            intent.setSourceBounds(rect);
            try {
                // If no activity handles quick contact, the tap does nothing.
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
        } else {
            // Unknown numbers go to quick contact as phone data with the phone item mime type.
            intent.setSourceBounds(rect);
            intent.putExtra("data_type", "tel");
            intent.setType("vnd.android.cursor.item/phone_v2");
            intent.putExtra("data", contact.getNumber());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
        }

    }

    private class ContactListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ContactListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mRecipientList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecipientList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused, and a new one is inflated only when none is given.
            if (null == view) {
                view = mInflater.inflate(android.R.layout.simple_list_item_2,
                        null);
            }
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            TextView text2 = (TextView) view.findViewById(android.R.id.text2);
            Recipient contact = (Recipient) (mRecipientList.get(position));

            // The number is shown in HyphonManager's display format.
            String numString = HyphonManager.getInstance().formatNumber(
                    contact.getNumber());
            // Same person id test as onItemClick: known contacts get two lines, others one line
            // with the second text hidden.
            if (contact.getPersonId() > 0) {
                text2.setVisibility(View.VISIBLE);
                text1.setText(contact.getName());
                text2.setText(numString);
            } else {
                text2.setVisibility(View.GONE);
                text1.setText(numString);
            }

            return view;
        }

    }
}
