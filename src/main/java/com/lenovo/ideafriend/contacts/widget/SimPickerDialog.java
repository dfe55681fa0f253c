package com.lenovo.ideafriend.contacts.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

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
            // Returns null when there is no card information or no card is inserted.
            return null;
        }
        // The list is copied so that sorting it leaves the wrapper's list unchanged.
        final List<SIMInfo> sims = new ArrayList<SIMInfo>(wrapper.getInsertedSimInfoList());
        if (sims.isEmpty()) {
            return null;
        }
        Collections.sort(sims, new Comparator<SIMInfo>() {
            @Override
            public int compare(SIMInfo a, SIMInfo b) {
                // Plain subtraction orders by slot; slot numbers are small, so it cannot overflow.
                return a.mSlot - b.mSlot;
            }
        });
        String[] names = new String[sims.size()];
        int checked = -1;
        for (int i = 0; i < sims.size(); i++) {
            names[i] = sims.get(i).getDisplayName(context);
            if (sims.get(i).mSlot == suggestedSlot) {
                // If no card is in suggestedSlot (as with -1), checked stays -1 and no item is
                // shown checked.
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" is the position in the sorted list; it is mapped back so the
                        // listener receives the slot id.
                        listener.onClick(dialog, sims.get(which).mSlot);
                    }
                })
                .create();
    }

    /** The call-log filter value that stands for all resources. */
    private static final int FILTER_ALL_RESOURCES = 20005;

    /**
     * Single-choice list of call-log resources: one Integer item (the slot id) per inserted card,
     * in slot order, then the String item for all resources. The item whose card has the sim id
     * choiceItem (or all resources for 20005) is shown checked; the listener gets the position.
     */
    public static AlertDialog createSingleChoice(final Context context, String title, int choiceItem,
            DialogInterface.OnClickListener listener) {
        final List<Object> items = new ArrayList<Object>();
        final List<String> labels = new ArrayList<String>();
        int checked = -1;
        SIMInfoWrapper wrapper = SIMInfoWrapper.getDefault();
        if (wrapper != null) {
            List<SIMInfo> sims = new ArrayList<SIMInfo>(wrapper.getInsertedSimInfoList());
            Collections.sort(sims, new Comparator<SIMInfo>() {
                @Override
                public int compare(SIMInfo a, SIMInfo b) {
                    return a.mSlot - b.mSlot;
                }
            });
            for (SIMInfo sim : sims) {
                // choiceItem is compared with the sim id, while the item itself holds the slot id.
                if (sim.mSimId == choiceItem) {
                    checked = items.size();
                }
                items.add(Integer.valueOf(sim.mSlot));
                labels.add(sim.getDisplayName(context));
            }
        }
        String all = context.getString(R.string.all_resources);
        if (choiceItem == FILTER_ALL_RESOURCES) {
            // The all-resources item is added last, so its position is the number of card items.
            checked = items.size();
        }
        items.add(all);
        labels.add(all);
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context,
                android.R.layout.select_dialog_singlechoice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter would show each item's toString (a slot number), so the text is
                // replaced by the label at the same position; items and labels stay parallel.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(labels.get(position));
                return view;
            }
        };
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(adapter, checked, listener)
                .create();
    }
}
