package com.lenovo.ideafriend.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class IdeafriendAdapterManagerTest {

    @Before
    public void setUp() {
        DeviceHost.install();
    }

    @Test
    public void adaptersPickedOnTheStandInDeviceAnswerSingleReadySim() throws Exception {
        // ro.lenovo.platform is not set on the stand-in device: the Qualcomm set is picked.
        assertEquals(AdapterConstants.Platform.QUALCOMM,
                IdeafriendAdapterManager.getPlatformAdapter().getPlatForm());
        assertFalse(IdeafriendAdapterManager.getPlatformAdapter().isTablet());
        assertFalse(IdeafriendAdapterManager.getCallAdapter().isDualCard());
        assertEquals(TelephonyManager.SIM_STATE_READY,
                IdeafriendAdapterManager.getCallAdapter().getSimStateDualCard(0));
        assertTrue(IdeafriendAdapterManager.getCallAdapter().isRadioOnDualCard(0));
        assertEquals(AdapterConstants.CardType.SIM,
                IdeafriendAdapterManager.getCallAdapter().getSimCardTypeDualCard(0));
    }
}
