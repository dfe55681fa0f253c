/*
 * Covers the two ways a chat background is chosen, plus the built-in picker's grid. With a number
 * extra, settings row 0 starts SelectBgFromDefaultActivity for a result, and picking a tile and
 * pressing apply stores a row keyed by address in the chat background provider. The settings
 * screen then finishes once it receives RESULT_OK. Without a number, row 1 asks for an album
 * picture; the returned file URI goes through PreviewBackgroundActivity and is saved as the
 * default in the custom_chat_bg_pref shared preferences.
 */
package com.lenovo.ideafriend.mms.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SetChatBackgroundActivityTest {

    /** A chat's background picked from the built-in set is stored for that number. */
    @Test
    public void builtInBackgroundIsStoredForTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // The number extra ties the choice to the chat with 10086, so it is stored in the provider
        // rather than the preferences.
        Intent open = new Intent(app, SetChatBackgroundActivity.class).putExtra("number", "10086");
        SetChatBackgroundActivity settings =
                Robolectric.buildActivity(SetChatBackgroundActivity.class, open).setup().get();
        shadowOf(settings.getListView()).performItemClick(0);

        // Row 0 opens the built-in set for a result. The captured intent is reused to build the
        // picker, so the picker sees the same extras.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SelectBgFromDefaultActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectBgFromDefaultActivity select =
                Robolectric.buildActivity(SelectBgFromDefaultActivity.class, pick.intent).setup().get();
        // Tile 1 is chosen. The stored image_uri is checked only for the android.resource scheme,
        // so which built-in resource it names does not matter here.
        shadowOf((GridView) select.findViewById(R.id.gridView)).performItemClick(1);
        select.findViewById(R.id.apply_bg).performClick();

        try (Cursor c = app.getContentResolver().query(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI,
                new String[] { "image_uri", "is_local" }, "address=?", new String[] { "10086" }, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Built-in choices store is_local as 1; the album flow below stores 0 next to a file
            // URI.
            assertTrue(c.getString(0).startsWith("android.resource://"));
            assertEquals(1, c.getInt(1));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Robolectric does not deliver the picker's result to the settings screen on its own, so
        // it is handed over here. The settings screen must finish on RESULT_OK.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
    }

    /** From the settings, an album picture goes through the preview and becomes every chat's background. */
    @Test
    public void albumPictureBecomesTheDefaultAfterPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.install();
        // A 4x4 PNG is written to the cache dir. Its file URI is what the album pick returns and
        // what must end up in the preferences.
        File png = new File(app.getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Built with no intent, so there is no number extra and the choice goes to the default
        // settings.
        SetChatBackgroundActivity settings =
                Robolectric.buildActivity(SetChatBackgroundActivity.class).setup().get();
        shadowOf(settings.getListView()).performItemClick(1);
        ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
        // The album result carries the file URI as its data. On receiving it, the settings screen
        // starts the preview for a result.
        shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));

        Intent preview = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PreviewBackgroundActivity.class.getName(), preview.getComponent().getClassName());
        PreviewBackgroundActivity previewActivity =
                Robolectric.buildActivity(PreviewBackgroundActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.apply).performClick();

        SharedPreferences prefs = app.getSharedPreferences("custom_chat_bg_pref", Context.MODE_PRIVATE);
        assertEquals(Uri.fromFile(png).toString(), prefs.getString("image_uri", null));
        // The fallback given to getInt is 1, so reading 0 shows that is_local was actually
        // written.
        assertEquals(0, prefs.getInt("is_local", 1));
    }

    /** The built-in set's Default tile shows the default background as its preview; the fourth tile has its own label. */
    @Test
    public void defaultTileShowsItsPreview() {
        DeviceHost.install();
        SelectBgFromDefaultActivity select = Robolectric.setupActivity(SelectBgFromDefaultActivity.class);
        GridView grid = (GridView) select.findViewById(R.id.gridView);
        android.widget.ImageView preview = (android.widget.ImageView)
                grid.getAdapter().getView(0, null, grid).findViewById(R.id.bg_image);
        // Position 0 is the Default tile and must preview R.drawable.list_bg. At position 4 the
        // label number equals the position.
        assertEquals(R.drawable.list_bg, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals("Background 4", ((android.widget.TextView) grid.getAdapter().getView(4, null, grid)
                .findViewById(R.id.bg_label)).getText().toString());
    }
}
