/*
 * Builds a single-choice dialog that lists three IP dial prefixes read from the ip_dial_settings
 * preferences, and reports the chosen one to a listener. getIPPrefixs fills the list in a fixed
 * order, the adapter shows it, and the click handler indexes that same list with the tapped
 * position.
 */
package com.lenovo.ideafriend.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.List;

public class IPPrefixChooserDialog  {

    public static interface OnPrefixSelectedListener{
        public void onPrefixSelected(String prefix);
    }


    public static AlertDialog create(Context context, OnPrefixSelectedListener listener ) {

        final List<String> prefixs = getIPPrefixs(context);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item, android.R.id.text1,
                prefixs);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.select_ip_prefix);
        // Checked item -1 means nothing is preselected. This handler does not dismiss the dialog,
        // so closing it is left to the listener or the caller.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; taps are then ignored.
                if(listener != null){
                    listener.onPrefixSelected(prefixs.get(which));
                }
            }
        } );

        AlertDialog dialog = builder.create();

        return   dialog;

    }

    private static final String IP_DIAL_SETTINGS = "ip_dial_settings";


    private static final String IP_SETTING_NUM_CM = "ip_setting_num_cm";
    private static final String IP_SETTING_NUM_CU = "ip_setting_num_cu";
    private static final String IP_SETTING_NUM_CT = "ip_setting_num_ct";

    private static List<String> getIPPrefixs(Context context){
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                IP_DIAL_SETTINGS, Context.MODE_PRIVATE);
        // Each key falls back to its literal default when it is unset. The values are read on
        // every create call, so later preference edits show up in the next dialog.
        list.add(sharedPreferences.getString(IP_SETTING_NUM_CM, "17951"));
        list.add(sharedPreferences.getString(IP_SETTING_NUM_CU, "17911"));
        list.add(sharedPreferences.getString(IP_SETTING_NUM_CT, "17901"));
        return list;

    }
}
