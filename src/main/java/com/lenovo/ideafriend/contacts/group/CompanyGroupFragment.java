/*
 * Lists every company found in the contacts' organization data, each with a member count, and
 * opens a detail screen for the tapped company. Each onResume starts a LoadTask, which queries
 * Organization rows sorted by company and folds adjacent equal names into GroupInfo entries with a
 * plural count string. On the main thread, bindList then toggles the empty view and fills the
 * CompanyGroupAdapter. A tap passes the company name as the "name" extra, the key
 * CompanyGroupDetailFragment reads from its activity's intent.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class CompanyGroupFragment extends Fragment {

    private Context mContext;
    private CompanyGroupAdapter mAdapter;
    private ListView mListView;
    
    private TextView mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.company_group_list);
    }

    protected View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
        View mListLayout = inflater.inflate(layoutResourceId ,container, false);
        mEmptyView = (TextView)mListLayout.findViewById(R.id.empty_company_group);
        mListView = (ListView)mListLayout.findViewById(R.id.company_list);
        mListView.setItemsCanFocus(true);
        // mContext is already set here because onAttach runs before onCreateView.
        mAdapter = new CompanyGroupAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                // Launches the detail activity by explicit component, passing the tapped row's
                // company name under "name".
                ComponentName launchActivity = new ComponentName("com.lenovo.ideafriend",
                        "com.lenovo.ideafriend.contacts.activities.SmartGroupDetailActivity");
                Intent intent = new Intent();
                intent.putExtra("name", mAdapter.getItem(position).mName);
                intent.setComponent(launchActivity);
                startActivity(intent);
            }
        });
        return mListLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is started on every resume, so the list reflects contact changes made
        // elsewhere.
        loadCompanyGroup();
    }
    private void loadCompanyGroup(){
        new LoadTask().execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    /**
     * One list row: the company name and its ready-to-show people-count text.
     */
    public static class GroupInfo{
        String mName; 
        String mCount;
    }

    private class LoadTask extends AsyncTask<String, Integer, ArrayList<GroupInfo>>{
        
        /**
         * The COLUMN_INDEX constants below must match this order.
         */
        private final String[] PROJECTION = {
                Data.CONTACT_ID,
                Organization.COMPANY
            };
        
        private final int COLUMN_INDEX_CONTACT_ID = 0;
        private final int COLUMN_INDEX_COMPANY = 1;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GroupInfo> doInBackground(String... params) {
            ArrayList<GroupInfo> result = new ArrayList<GroupInfo>();
            String mimeType = Organization.CONTENT_ITEM_TYPE;
            String sortColumn = Organization.COMPANY;
            
            int count = 0;
            Cursor c = null;
            try {
                // Selects only organization rows, with the mimetype escaped as a literal, and
                // sorts by company.
                c = mContext.getContentResolver().query(Data.CONTENT_URI, PROJECTION, 
                        Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(mimeType), null, sortColumn);
                if(c != null){                   
                    String company = null;
                    // Rows are sorted by company, so equal names are adjacent.
                    while(c.moveToNext()){
                        String temp = c.getString(COLUMN_INDEX_COMPANY);
                        // Rows with a null or empty company are skipped and do not break the
                        // current run.
                        if(temp == null || TextUtils.isEmpty(temp)){
                            continue;
                        }else if(company == null){
                            company = temp;
                        }
                        if(temp.equals(company)){
                        	count++;
                        }else{
                        	GroupInfo group = new GroupInfo();
                        	group.mName = company;
                        	// The count selects the plural form and also fills the format
                        	// argument.
                        	group.mCount = mContext.getResources().getQuantityString(R.plurals.peopleCount, count, new Object[]{Integer.valueOf(count)});
                        	result.add(group);
                        	company = temp;
                        	count=1;
                        }
                    }
                    // Adds the final run, which no later name closes; nothing is added when no
                    // non-empty company was seen.
                    if(company != null && count > 0){
                    	GroupInfo group = new GroupInfo();
                    	group.mName = company;
                    	group.mCount = mContext.getResources().getQuantityString(R.plurals.peopleCount, count, new Object[]{Integer.valueOf(count)});
                    	result.add(group);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }finally{
                if(c != null){
                    c.close();
                }
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<GroupInfo> result) {
            // A fragment left while loading is detached; the next resume loads again.
            if (isAdded()) {
                bindList(result);
            }
        }
        
    }
    /**
     * LoadTask always passes a non-null list; an empty one shows the restricted-contacts text in
     * the empty view.
     */
    void bindList(ArrayList<GroupInfo> list){
        if(mEmptyView != null){
            if(list.size() > 0){
                mEmptyView.setVisibility(View.GONE);
            }else{
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(getEmptyStateText());
            }
        }
        mAdapter.setInfo(list);
    }

   
    private String getEmptyStateText() {
        String name = getString(R.string.company_contacts_restricted_fromat);
        return name;
    }
    
}
