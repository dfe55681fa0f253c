package com.lenovo.ideafriend.contacts.simcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the device announce a card (SIM_STATE_CHANGED, extras "ss" and "slot") and starts the
 * SIM service: a ready card's phone book goes into the contacts provider, an absent card's
 * contacts come out of it. Other states leave the contacts as they are.
 */
public class BootCmpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String state = intent.getStringExtra("ss");
        // A missing slot extra means the first card.
        final int slot = intent.getIntExtra("slot", 0);
        // Every READY starts a fresh import, which first clears the slot's earlier contacts, so
        // repeated announcements leave no duplicates.
        if ("READY".equals(state)) {
            startSimService(context, slot, AbstractStartSIMService.WORK_TYPE_IMPORT);
        } else if ("ABSENT".equals(state)) {
            startSimService(context, slot, AbstractStartSIMService.WORK_TYPE_REMOVE);
        }
    }

    private static void startSimService(Context context, int slot, int workType) {
        context.startService(new Intent(context, AbstractStartSIMService.class)
                .putExtra("slot", slot).putExtra("work_type", workType));
    }
}
