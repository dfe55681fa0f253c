package com.lenovo.ideafriend.contacts.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Email;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTypeManagerTest {

    @Test
    public void phoneAccountAndTheReadySimCard() {
        DeviceHost.install();
        AccountTypeManager manager =
                AccountTypeManager.getInstance(RuntimeEnvironment.getApplication());
        List<AccountWithDataSet> accounts = manager.getAccounts(true);
        assertEquals(2, accounts.size());
        assertEquals("Local Phone Account", accounts.get(0).type);
        // The stand-in's card is on an LTE (3G/4G GSM) network, so it is a USIM.
        AccountWithDataSetEx sim = (AccountWithDataSetEx) accounts.get(1);
        assertEquals("USIM0", sim.name);
        assertEquals("USIM Account", sim.type);
        assertEquals(0, sim.getSlotId());
        assertEquals("CMCC", sim.getDisplayName());
        // A USIM holds e-mail addresses.
        assertTrue(manager.getAccountType(sim.type, null)
                .getKindForMimetype(Email.CONTENT_ITEM_TYPE) != null);
        assertEquals("SIM", manager.getAccountType("SIM Account", null)
                .getDisplayLabel(RuntimeEnvironment.getApplication()));
    }
}
