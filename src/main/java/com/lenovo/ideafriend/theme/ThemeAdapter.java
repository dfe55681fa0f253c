/*
 * Binds a list of ThemeData entries into theme_box rows, showing each entry's preview image and
 * title and a selected badge on the theme in use.
 */
package com.lenovo.ideafriend.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.List;

public class ThemeAdapter extends ArrayAdapter<ThemeData> {

    private final LayoutInflater mInflater;

    public ThemeAdapter(Context context, List<ThemeData> apps) {
        // Resource id 0 is passed because getView inflates theme_box itself rather than relying on
        // ArrayAdapter's default view.
        super(context, 0, apps);

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThemeData item = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.theme_box, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.name);

        ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);
        iv.setImageDrawable(item.image);

        ImageView iv2 = (ImageView) convertView.findViewById(R.id.imageView2);

        tv.setText(item.title);

        // Both branches set visibility because a recycled convertView keeps the badge state of the
        // item it showed last.
        if (item.bUsed) {
            iv2.setVisibility(View.VISIBLE);

            iv2.setImageResource(R.drawable.theme_selected);
        } else {
            iv2.setVisibility(View.GONE);
        }

        return convertView;
    }
}
