package com.lenovo.ideafriend.privatecommunication.ui;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EditPrivateContactsActivityTest {

    @Test
    public void savedNumberJoinsThePrivateList() {
        // the device hands the owner's ("0@") uris to the provider without the user id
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
                });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EditPrivateContactsActivity activity =
                Robolectric.buildActivity(EditPrivateContactsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_name)).setText("Han Meimei");
        ((EditText) activity.findViewById(R.id.edt_number)).setText("13900139000");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));

        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(PrivateSpaceSuperHelper.isNumberInPrivatelist(activity, "13900139000"));
    }
}
