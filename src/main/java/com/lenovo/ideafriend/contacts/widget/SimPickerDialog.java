package com.lenovo.ideafriend.contacts.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog listing the inserted SIM cards in slot order. A tap hands the chosen card's slot id to
 * the listener as "which".
 */
public class SimPickerDialog {

    public static AlertDialog create(Context context, String title, DialogInterface.OnClickListener listener) {
        return create(context, title, -1, listener);
    }

    /**
     * The card in suggestedSlot is shown checked. Returns null when no card is inserted.
     */
    public static AlertDialog create(Context context, String title, int suggestedSlot,
            final DialogInterface.OnClickListener listener) {
        SIMInfoWrapper wrapper = SIMInfoWrapper.getDefault();
        if (wrapper == null) {
            return null;
        }
        final List<SIMInfo> sims = new ArrayList<SIMInfo>(wrapper.getInsertedSimInfoList());
        if (sims.isEmpty()) {
            return null;
        }
        Collections.sort(sims, new Comparator<SIMInfo>() {
            @Override
            public int compare(SIMInfo a, SIMInfo b) {
                return a.mSlot - b.mSlot;
            }
        });
        String[] names = new String[sims.size()];
        int checked = -1;
        for (int i = 0; i < sims.size(); i++) {
            names[i] = sims.get(i).getDisplayName(context);
            if (sims.get(i).mSlot == suggestedSlot) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, sims.get(which).mSlot);
                    }
                })
                .create();
    }
}
