/*
 * Lets the user pick a contact for one cell of a grid contacts widget. It reads the widget id and
 * cell index from the launching intent's extras and opens the system contact picker. On a
 * successful pick it stores the chosen contact URI in GridContactsWidgetSettings and asks
 * GridContactsWidgetProvider to reload that widget.
 */
package com.lenovo.ideafriend.contacts.gridcontactswidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.lenovo.ideafriend.utils.StaticUtility1;

public class GridContactsWidgetConfigureActivity extends Activity {
    private int mWidgetId;
    /**
     * Stays -1 when the launching intent carries no GRID_ID extra.
     */
    private int mGridId = -1;

    public GridContactsWidgetConfigureActivity() {
        mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no widget or cell to bind, so the activity closes without ever
        // showing the picker.
        if (extras == null) {
            finish();
        } else {
            mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
            mGridId = extras.getInt(GridContactsWidgetSettings.GRID_ID,-1);
            Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the stored binding untouched; the activity finishes in both
        // cases.
        if (resultCode == RESULT_OK) {
            final Uri contactUri = data.getData();
            // The URI must be saved before reloading, because the loader reads each cell's contact
            // from these settings.
            GridContactsWidgetSettings.getInstance().setContactUri(this, mWidgetId,mGridId, contactUri);
            GridContactsWidgetProvider.loadWidgetData(this, AppWidgetManager.getInstance(this),mWidgetId,mGridId);
        }
        finish();
    }

}
