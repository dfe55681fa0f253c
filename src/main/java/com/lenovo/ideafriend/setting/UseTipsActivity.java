package com.lenovo.ideafriend.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

/**
 * The use tips, one row a tip, started from the settings' "use tips" row (UseTipsPreference).
 * Extras: "isTipsUpdate" (the tips changed since they were last opened, shown as a note above
 * them) and "currentVersion" (the tips version).
 */
public class UseTipsActivity extends Activity {

    /**
     * The tips screen reads both extras below; a caller that leaves them out gets no update note.
     */
    public static final String EXTRA_TIPS_UPDATE = "isTipsUpdate";
    public static final String EXTRA_CURRENT_VERSION = "currentVersion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.use_tips);
        setTitle(R.string.use_tips);

        // The note shows only when the tips changed; otherwise it is GONE, so it takes no room
        // above the list.
        TextView updateNote = (TextView) findViewById(R.id.use_tips_update);
        if (getIntent().getBooleanExtra(EXTRA_TIPS_UPDATE, false)) {
            updateNote.setText(getString(R.string.use_tips_updated,
                    getIntent().getIntExtra(EXTRA_CURRENT_VERSION, 0)));
            updateNote.setVisibility(View.VISIBLE);
        } else {
            updateNote.setVisibility(View.GONE);
        }

        // One row for each entry of the use_tips_items array, shown as plain text.
        ListView tips = (ListView) findViewById(R.id.use_tips_list);
        tips.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1,
                getResources().getTextArray(R.array.use_tips_items)));
    }
}
