/*
 * Checks that the account type manager lists a local phone account followed by one SIM account for
 * slot 0. It also checks that the SIM's account type has no e-mail kind and shows a short label.
 * The device host is installed before the singleton is fetched, so the accounts reflect that
 * environment.
 */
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
        // With true passed, the list has exactly two entries, the phone account first and the SIM
        // second.
        List<AccountWithDataSet> accounts = manager.getAccounts(true);
        assertEquals(2, accounts.size());
        assertEquals("Local Phone Account", accounts.get(0).type);
        // The card's type is the platform adapter's: on the stand-in's LTE network, a SIM.
        AccountWithDataSetEx sim = (AccountWithDataSetEx) accounts.get(1);
        assertEquals("SIM0", sim.name);
        assertEquals("SIM Account", sim.type);
        assertEquals(0, sim.getSlotId());
        assertEquals("CMCC", sim.getDisplayName());
        // A SIM holds no e-mail addresses.
        assertTrue(manager.getAccountType(sim.type, null)
                .getKindForMimetype(Email.CONTENT_ITEM_TYPE) == null);
        assertEquals("SIM", manager.getAccountType("SIM Account", null)
                .getDisplayLabel(RuntimeEnvironment.getApplication()));
    }
}
