/*
 * Binds a list of ThemeData to rows of the theme_preview layout. Each row shows the theme's
 * preview drawable and a marker image that is visible only when the item's used flag is set. Rows
 * passed back as convertView are reused rather than inflated again.
 */
package com.lenovo.ideafriend.mms.lenovo.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lenovo.ideafriend.R;

import java.util.List;

public class ThemeAdapter extends ArrayAdapter<ThemeData> {
    private final LayoutInflater mInflater;

    public ThemeAdapter(Context context, List<ThemeData> apps) {
        super(context, 0, apps);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeData data = getItem(position);
        if (convertView == null) {
            // Inflated without a parent, so layout parameters declared on the layout's root
            // element are ignored.
            convertView = mInflater.inflate(R.layout.theme_preview, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.theme_preview_image);
        imageView .setImageDrawable(data.image);
        ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.selected_indicator);
        // GONE rather than INVISIBLE, so a hidden marker takes up no space in the row.
        if (data.bUsed) {
            selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            selectedIndicator.setVisibility(View.GONE);
        }
        return convertView;
    }
}
