package com.lenovo.ideafriend.setting;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrivateCommunicationSettingsActivityTest {

    @Test
    public void listsThePrivateNumbers() {
        final ContentProvider provider = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(PrivateSpaceProvider.AUTHORITY_URI).getLocalContentProvider();
        // the device hands the owner's ("0@") uris to the provider without the user id
        ShadowContentResolver.registerProviderInternal("0@" + PrivateSpaceProvider.AUTHORITY_URI.getAuthority(),
                new PrivateSpaceProvider() {
                    @Override
                    public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
                        return provider.query(ContentProvider.getUriWithoutUserId(uri), projection,
                                selection, selectionArgs, sortOrder);
                    }
                });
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
}
