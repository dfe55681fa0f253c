/*
 * Binds each MmsPlayerActivityItemData of a list to a row that can show a picture, a video label,
 * a sound label and text, hiding whatever the slide lacks. Rows are recycled, so each bind sets or
 * clears every part and moves the text view before or after the media as isTextFirst says.
 * setOpenOnTap attaches or removes a view intent on the media parts, depending on the
 * openMediaOnTap flag given at construction.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;

import java.util.ArrayList;

/**
 * The slides of an MMS as list rows: picture (or the video's name), sound and text. With
 * openMediaOnTap a tap on a picture, video or sound opens it in the device's viewer.
 */
public class MmsPlayerActivityAdapter extends BaseAdapter {
    private static final String TAG = "MmsPlayerActivityAdapter";

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Held as passed, not copied, so later changes to it show once the adapter is told the data
     * changed.
     */
    private final ArrayList<MmsPlayerActivityItemData> mItems;
    private final boolean mOpenMediaOnTap;

    public MmsPlayerActivityAdapter(Context context, ArrayList<MmsPlayerActivityItemData> items,
            boolean openMediaOnTap) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mOpenMediaOnTap = openMediaOnTap;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never calls getView for it and getView can
        // index mItems without a null check.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public MmsPlayerActivityItemData getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.mms_player_activity_item, parent, false);
        }
        final MmsPlayerActivityItemData item = mItems.get(position);
        LinearLayout root = (LinearLayout) view;
        ImageView image = (ImageView) view.findViewById(R.id.mms_player_image);
        TextView video = (TextView) view.findViewById(R.id.mms_player_video);
        TextView audio = (TextView) view.findViewById(R.id.mms_player_audio);
        TextView text = (TextView) view.findViewById(R.id.mms_player_text);

        // the text goes first or last, as the slide places it
        root.removeView(text);
        // After removeView the child count no longer includes the text, so inserting at
        // getChildCount() puts it last, while index 0 puts it above the picture. Removing it first
        // keeps a recycled row from carrying the previous slide's order.
        root.addView(text, item.isTextFirst() ? 0 : root.getChildCount());

        if (item.getImageUri() != null) {
            image.setImageURI(item.getImageUri());
            image.setVisibility(View.VISIBLE);
            setOpenOnTap(image, item.getImageUri(), "image/*");
        } else {
            // Clearing the drawable stops a recycled row from holding the previous slide's bitmap
            // while hidden.
            image.setImageDrawable(null);
            image.setVisibility(View.GONE);
        }
        if (item.getVideoUri() != null) {
            video.setText(item.getVideoName());
            video.setVisibility(View.VISIBLE);
            setOpenOnTap(video, item.getVideoUri(), "video/*");
        } else {
            video.setVisibility(View.GONE);
        }
        // The sound part shows whenever it has a name; with a null audio uri, setOpenOnTap leaves
        // the label shown but not clickable.
        if (item.getAudioName() != null) {
            audio.setText(item.getAudioName());
            audio.setVisibility(View.VISIBLE);
            setOpenOnTap(audio, item.getAudioUri(), "audio/*");
        } else {
            audio.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getText())) {
            text.setText(SmileyParser.getInstance().addSmileySpans(item.getText(), false));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        return view;
    }

    private void setOpenOnTap(View view, final Uri uri, final String type) {
        // Clearing the listener matters for recycled rows, which would otherwise keep opening the
        // media of a slide bound earlier.
        if (!mOpenMediaOnTap || uri == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, type);
                // Gives the chosen viewer read access to the uri for this request.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No viewer for " + uri + ": " + e);
                }
            }
        });
    }
}
