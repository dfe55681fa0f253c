/*
 * Drives ContactManager directly over a DbManager that holds only the PhoneInfo table. A first
 * sync hands the listener every phone number in the contacts provider as an add. After
 * processSyncContactsOK, a second sync hands over only the number added since. onUpdate stores
 * each request in an AtomicReference that awaitUpload polls and then clears, so each sync's upload
 * is read separately.
 */
package com.lenovo.lenovoim.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;
import com.lenovo.lenovoim.model.bean.PhoneInfo;
import com.lenovo.lenovoim.model.listener.OnContactUpdateListener;
import com.lenovo.ormdb.DbManager;

import devicehost.DeviceHost;

/** ContactManager works out what to upload: every number at first, then only the new ones. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
	private Context mContext;
	/**
	 * An AtomicReference because onUpdate may run on the manager's own thread while the test
	 * thread reads it.
	 */
	private final AtomicReference<ArrayList<CContactSync>> mUpload = new AtomicReference<ArrayList<CContactSync>>();

	@Before
	public void setUp() {
		DeviceHost.install();
		mContext = RuntimeEnvironment.getApplication();
	}

	@Test
	public void uploadsAllNumbersFirstAndThenOnlyTheNewOnes() throws Exception {
		addContact("13800000006");
		ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
		tables.add(PhoneInfo.class);
		DbManager db = new DbManager(mContext, "lenovoim.db", 17, tables);
		db.openDB();
		ContactManager manager = new ContactManager(mContext, db, DeviceHost.LINE1_NUMBER);
		manager.addListener(new OnContactUpdateListener() {
			@Override
			public void onUpdate(String msgId, ArrayList<CContactSync> request) {
				mUpload.set(request);
			}

			@Override
			public void onContactUpdate(String msgId) {
			}
		});
		// startWork comes before the first sync, and stopWork ends the test.
		manager.startWork();

		manager.sync();
		ArrayList<CContactSync> first = awaitUpload();
		assertEquals(1, first.size());
		assertEquals("13800000006", first.get(0).p);
		assertEquals(CContactSync.OPS_ADD, first.get(0).o);
		// Confirming the first upload is what lets the next sync send only numbers not yet
		// uploaded, so the second request holds just 13800000007.
		manager.processSyncContactsOK();

		addContact("13800000007");
		manager.sync();
		ArrayList<CContactSync> second = awaitUpload();
		assertEquals(1, second.size());
		assertEquals("13800000007", second.get(0).p);
		manager.stopWork();
	}

	/**
	 * Idles the main looper and polls every 10 ms for up to 5 seconds; getAndSet(null) clears the
	 * slot so the next call waits for a new upload rather than returning this one.
	 */
	private ArrayList<CContactSync> awaitUpload() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (mUpload.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no upload", mUpload.get());
		return mUpload.getAndSet(null);
	}

	/**
	 * A raw contact is inserted first because the Data row carrying the number must reference its
	 * id.
	 */
	private void addContact(String number) {
		ContentResolver resolver = mContext.getContentResolver();
		long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, values);
	}
}
