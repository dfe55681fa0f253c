package com.lenovo.ideafriend.contacts.list;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.List;
import java.util.Map;

/*
 * Adapter for the birthday reminder lists: one row per contact with photo, name, number and
 * birthday. Items are maps keyed "name", "number", "birthday" (String[]: date, reminder flag)
 * and "pic" (the Data row id of the photo, a Long).
 */
public class RemindListAdapter extends BaseAdapter
{
	private List<Map<String, Object>> listItems;
	private LayoutInflater listContainer;
	private Context context;

	public RemindListAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it changes when the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A reused row gets all four fields set again, so nothing of its last item stays.
		if (convertView == null)
		{
			convertView = listContainer.inflate(R.layout.remind_list_item, parent, false);
		}
		ImageView image = (ImageView)convertView.findViewById(R.id.imageItem);
		TextView title = (TextView)convertView.findViewById(R.id.titleItem);
		TextView info = (TextView)convertView.findViewById(R.id.infoItem);
		TextView birthday = (TextView)convertView.findViewById(R.id.birthday_text);

		Map<String, Object> item = listItems.get(position);
		Object id = item.get("pic");
		// "pic" must be a Long; without it the placeholder picture is shown.
		Bitmap contactPhoto = (id == null) ? null : getBitmapById((Long)id);
		if (contactPhoto != null)
		{
			image.setImageBitmap(contactPhoto);
		} else
		{
			image.setImageResource(R.drawable.ic_contact_picture_holo_light);
		}
		title.setText((String)item.get("name"));
		info.setText((String)item.get("number"));
		String[] date = (String[])item.get("birthday");
		// Only the date is shown; the reminder flag at index 1 is not read here.
		birthday.setText(date != null ? date[0] : "");
		return convertView;
	}

	/** The photo of the Data row, or null when it has none or it cannot be decoded. */
	private Bitmap getBitmapById(Long id) {
		Bitmap result = null;
		Cursor cPhoto = context.getContentResolver().query(
				ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id),
				new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
		if (cPhoto != null && cPhoto.moveToFirst())
		{
			byte[] photo = cPhoto.getBlob(0);
			if (photo != null)
			{
				// decodeByteArray gives null for bytes it cannot decode, and the placeholder is
				// then used.
				result = BitmapFactory.decodeByteArray(photo, 0, photo.length, null);
			}
		}
		// Closed whether or not a row was found.
		if (cPhoto != null)
		{
			cPhoto.close();
		}
		return result;
	}
}
