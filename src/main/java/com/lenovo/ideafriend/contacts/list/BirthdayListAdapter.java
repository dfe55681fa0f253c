/*
 * Backs a list of birthday contacts. Each item is a map with keys id, name, number, image and
 * birthday, and birthday holds a String array of display text and a reminder flag, "1" or "0".
 * getView fills a recycled row holder, loads the photo through the ContentResolver, syncs
 * hasChecked from the flag and wires the reminder button. A click goes through checkedChange,
 * which flips the state, writes the flag back into the map and updates data10 of the item's Data
 * row.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

import java.util.List;
import java.util.Map;

/*
 * A custom adapter for birthday contacts list
 */
public class BirthdayListAdapter extends BaseAdapter
{
	/**
	 * Held by reference; checkedChange mutates the birthday arrays inside it.
	 */
	private List<Map<String, Object>> listItems;
	private LayoutInflater listContainer; // using LayoutInflater for loading our own layoutView
	private Context context;
	/**
	 * One entry per position, sized at construction; getView overwrites each entry from the map's
	 * flag.
	 */
	private boolean[] hasChecked; // using this boolean array to store checked state of each item
	

	public BirthdayListAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.context = context;
		listContainer = LayoutInflater.from(context); // the LayoutInflater used to inflate the item views
		this.listItems = listItems;
		// getCount reads listItems, so it must be assigned before this line.
		hasChecked = new boolean[getCount()];
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	// be called when check clicked
	public boolean checkedChange(int checkedID, long contactId){
		// Toggles memory first, then mirrors it into the map (so the next getView keeps it), then
		// writes it to the provider.
		hasChecked[checkedID] = !hasChecked[checkedID];
		((String[])listItems.get(checkedID).get("birthday"))[1] = hasChecked[checkedID] ? "1" : "0";
		UpdataDB(contactId, hasChecked[checkedID]);
		return hasChecked[checkedID];
	}
	
	// get the specific item checked state
	public boolean hasChecked(int checkedID){
		return hasChecked[checkedID];
	}

	// holder for the item widgets
	public final class ListItemView{
		public ImageView image;
		public TextView title;
		public TextView info;
		public ImageButton check;
		public TextView birthday;
		public long contactsId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.e("method", "getView");
		final int selectID = position;
		// The id is stored as a String and must parse as a long; it is also used as the Data row
		// id for updates.
		final long contactID = Long.parseLong((String) listItems.get(position).get("id"));

		final ListItemView  listItemView;
		if (convertView == null)
		{
			// inflate the item layout
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.birthday_list_item, null);

			// load birthday image
			listItemView.image = (ImageView)convertView.findViewById(R.id.imageItem);

			// load name title
			listItemView.title = (TextView)convertView.findViewById(R.id.titleItem);

			// load phone number
			listItemView.info = (TextView)convertView.findViewById(R.id.infoItem);

			// get one item view check to set OnClikListener()
			listItemView.check = (ImageButton)convertView.findViewById(R.id.checkItem);

			// load birthday text
			listItemView.birthday = (TextView)convertView.findViewById(R.id.birthday_text);
			
			//contactId
			listItemView.contactsId = contactID;

			// must set the tag to finish the view inflate
			convertView.setTag(listItemView);
		}
		// reuse the recycled view
		else
		{
			// The holder was attached with setTag when the row was first inflated.
			listItemView = (ListItemView)convertView.getTag();
		}
		// reset the item view state before use them
		Log.e("jbc","====listItems"+listItems);
		Log.e("jbc","=====position==="+position);
		Log.e("jbc","==listItems.get(position)="+String.valueOf(listItems.get(position)));
		
		// A recycled holder may belong to another position, so the id is reset on every bind.
		listItemView.contactsId = contactID;
		Object id = listItems.get(position).get("image");
		// Clears any photo left from a previous position before choosing the photo or the
		// placeholder.
		listItemView.image.setImageDrawable(null);
		if (id == null) 
		{
			listItemView.image.setBackgroundResource(R.drawable.ic_contact_picture_holo_light);
		} else {
			// The image entry is a Long Data row id, not a bitmap.
			Bitmap contactPhoto = getBitmapById((Long)id);
			if (contactPhoto != null) 
			{
				listItemView.image.setImageBitmap(contactPhoto);
			} else 
			{
				listItemView.image.setBackgroundResource(R.drawable.ic_contact_picture_holo_light);
			}
		}

		listItemView.title.setText((String)listItems.get(position).get("name"));

		listItemView.info.setText((String)listItems.get(position).get("number"));

		listItemView.birthday.setText(((String[])listItems.get(position).get("birthday"))[0]);

		// reset image button state to what it should be
        String  isCheckBirthday=((String[])listItems.get(position).get("birthday"))[1];
        
        Log.e("jbc", "======isCheckBirthday================" + isCheckBirthday);
        // Any value other than "1", null included, counts as unchecked.
        if(isCheckBirthday !=null && isCheckBirthday.equals("1")){
        	hasChecked[position] = true;
		} else
		{
			hasChecked[position] = false;
		}
		listItemView.check.setSelected(hasChecked(selectID));

		// set OnClickListener
		listItemView.check.setOnClickListener(new View.OnClickListener()
		{
			// selectID and contactID are captured per bind, and the listener is replaced on each
			// getView, so a reused button acts for its current position.
			public void onClick(View v)
			{
				ImageButton temp = ((ImageButton)v);
				checkedChange(selectID, contactID);
				Log.e("jbc", "==selectID==" + selectID+"==onClick=="+hasChecked(selectID));
				temp.setSelected(hasChecked(selectID));

				// show the toast when button is click
				if (hasChecked(selectID))
				{
					Toast.makeText(context, R.string.remind_birthday_on, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, R.string.remind_birthday_off, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}

    /**
     * Reads the PHOTO blob of one Data row. Returns null when there is no row, the blob is null,
     * or decoding fails.
     */
    private Bitmap getBitmapById(Long id) {
        Bitmap result = null;
        byte[] photo;
        Cursor cPhoto = context.getContentResolver().query(
                                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id), 
                                    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cPhoto != null && cPhoto.moveToFirst())
        {
            photo = cPhoto.getBlob(0);
            if (photo != null)
            {
                result = BitmapFactory.decodeByteArray(photo, 0, photo.length, null);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cPhoto != null)
        {
            cPhoto.close();
        }
        return result;
    }
	
	/**
	 * checkedID here is the Data row id, not a list position; the update's row count is not
	 * checked.
	 */
	private void UpdataDB(long checkedID, boolean booleanCheck){
		ContentValues cv = new ContentValues();
		// Stores the Boolean flag in the generic data10 column of that row.
		cv.put("data10", booleanCheck);
		Log.e("jbc", "==ContentUris=="+"["+ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, checkedID));
		Log.e("jbc", "==contentValues=="+cv);
		context.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, checkedID), cv,null,null);
	}

}
