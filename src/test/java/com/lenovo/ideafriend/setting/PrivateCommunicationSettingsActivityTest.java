package com.lenovo.ideafriend.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrivateCommunicationSettingsActivityTest {

    @Test
    public void listsThePrivateNumbers() {
        ContentProvider provider = registerOwnerUris();
        Uri persons = Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_person");
        provider.delete(persons, null, null); // the provider's database outlives a test
        ContentValues values = new ContentValues();
        values.put("name", "Wei Hua");
        values.put("number", "13700137000");
        provider.insert(persons, values);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        PrivateCommunicationSettingsActivity activity =
                Robolectric.buildActivity(PrivateCommunicationSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Wei Hua", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void notificationSwitchStoresThePrivatePref() throws Exception {
        ContentProvider provider = registerOwnerUris();
        provider.delete(Uri.withAppendedPath(PrivateSpaceProvider.AUTHORITY_URI, "private_pref"), null, null);
        PrivateCommunicationSettingsActivity activity =
                Robolectric.buildActivity(PrivateCommunicationSettingsActivity.class).setup().get();

        ((Switch) activity.findViewById(R.id.settings_switch)).setChecked(true);
        long end = System.currentTimeMillis() + 5000;
        while (!PrivateSpaceSuperHelper.isPrivatePrefSupport(activity, "pref_private_message_notification")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(PrivateSpaceSuperHelper.isPrivatePrefSupport(activity, "pref_private_message_notification"));
    }

    /** The device hands the owner's ("0@") uris to the provider without the user id. */
    private static ContentProvider registerOwnerUris() {
        final ContentProvider provider = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(PrivateSpaceProvider.AUTHORITY_URI).getLocalContentProvider();
        ShadowContentResolver.registerProviderInternal("0@" + PrivateSpaceProvider.AUTHORITY_URI.getAuthority(),
                new PrivateSpaceProvider() {
                    @Override
                    public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
                        return provider.query(ContentProvider.getUriWithoutUserId(uri), projection,
                                selection, selectionArgs, sortOrder);
                    }

                    @Override
                    public Uri insert(Uri uri, ContentValues values) {
                        return provider.insert(ContentProvider.getUriWithoutUserId(uri), values);
                    }

                    @Override
                    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops)
                            throws OperationApplicationException {
                        ContentProviderResult[] results = new ContentProviderResult[ops.size()];
                        for (int i = 0; i < ops.size(); i++) {
                            results[i] = ops.get(i).apply(this, results, i);
                        }
                        return results;
                    }
                });
        return provider;
    }
}
