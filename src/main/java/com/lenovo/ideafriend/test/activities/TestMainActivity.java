/*
 * Test launcher that lists five tool screens and starts the one the user taps. MainListAdapter
 * holds ChoiceItem entries that pair a display name with an activity class. onItemClick takes the
 * tapped entry back from the adapter and builds an explicit Intent from its class. For the
 * MmsComponentChecker entry it first hands that Intent to
 * StaticUtility1.setActivityIntentInternalComponent.
 */
package com.lenovo.ideafriend.test.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.util.ArrayList;

public class TestMainActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_main);

        mListView = (ListView) this.findViewById(R.id.main_list);
        MainListAdapter adapter = new MainListAdapter(this);
        // If the layout has no main_list view, the adapter is built but never attached, and the
        // screen shows no choices.
        if (mListView != null) {
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainListAdapter.ChoiceItem item = (MainListAdapter.ChoiceItem) parent.getItemAtPosition(position);
        // activity is typed Object, so this cast throws ClassCastException if an entry holds
        // anything other than a Class.
        Intent intent = new Intent(this, (Class)item.activity);
        // The entry is matched by its display string, not its class; this is the string given to
        // the MmsComponentChecker entry in the adapter's constructor.
        if (this.getString(R.string.ideafriend_liuyd).equals(item.name)) {
            StaticUtility1.setActivityIntentInternalComponent(TestMainActivity.this, intent);
        }
        startActivity(intent);
    }

    private static class MainListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Insertion order in the constructor sets the order of the rows and the position used by
         * getItem and getItemId.
         */
        private ArrayList<ChoiceItem> mChoiceItems = new ArrayList<ChoiceItem>();

        public MainListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mChoiceItems.add(new ChoiceItem(context.getString(R.string.ideafriend_liuyd), MmsComponentChecker.class));
            mChoiceItems.add(new ChoiceItem(context.getString(R.string.ideafriend_checklist), CheckList.class));
            mChoiceItems.add(new ChoiceItem("Clear App Data", ClearAppData.class));
            mChoiceItems.add(new ChoiceItem(context.getString(R.string.ideafriend_logcat), DumpLog.class));
            mChoiceItems.add(new ChoiceItem("Check Sim Contact Init", CheckSimContactInit.class));
        }
        @Override
        public int getCount() {
            return mChoiceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mChoiceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, which stays stable because the list is filled
            // only in the constructor.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; only its text is rebound for the new
            // position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.test_activity_main_listview_item, null);
            }
            TextView text = (TextView)convertView.findViewById(R.id.text);
            text.setText(mChoiceItems.get(position).name);
            return convertView;
        }

        static class ChoiceItem {
            String name;
            Object activity;

            public ChoiceItem(String itemName, Object itemActivity) {
                name = itemName;
                activity = itemActivity;
            }
         }
    }

}
