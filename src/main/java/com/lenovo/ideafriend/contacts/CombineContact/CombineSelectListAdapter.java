/*
 * Backs the merge-selection list, where each row is one group of contacts that could be merged,
 * drawn as a MyCheckGroupLayout with one CheckItemLayout per contact. refreshList wipes the
 * current state and starts a RefreshTask. That task gets the shared DAO on the UI thread and loads
 * groups from it on a worker thread. It then copies them into mMergeContactList and tells the
 * hosting CombineSelectActivity to update its progress bar, empty text and buttons. Row taps
 * toggle group positions in mCheckStatus, and getMergeContactList turns those positions back into
 * groups; the context must be a CombineSelectActivity, since several paths cast it.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo;
import com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDao;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CombineSelectListAdapter extends BaseAdapter {

    /**
     * Cap on contact rows built per group; when a group has more, getView stops adding rows and
     * shows a toast naming this limit.
     */
    private final int MaxGroupItemCount = 20;

    private Context mContext;

    /**
     * Groups shown by the list, indexed by adapter position; refilled with copies of the DAO's
     * groups and emptied in place rather than replaced.
     */
    private List<List<ContactSimpleInfo>> mMergeContactList = new ArrayList<List<ContactSimpleInfo>>();

    /**
     * Positions of selected groups in click order, held as Integer objects so they are matched and
     * removed by value.
     */
    private ArrayList<Integer> mCheckStatus = new ArrayList<Integer>();

    private boolean mIsAutoMerge = true;

    private final ContactPhotoManager mContactPhotoManager;

    /**
     * Raw contact ids of unchecked contacts, collected by saveDataWhenRefresh; being a set,
     * repeated ids collapse to one entry.
     */
    private HashSet<Long> mSavedData = new HashSet<Long>();

    /**
     * Shared DAO fetched in RefreshTask.onPreExecute; it stays null until the first refresh starts
     * and is passed on to updateGroupItem.
     */
    private MergeContactDao mergeDao;

    /**
     * Latest refresh task; startRefreshTask replaces it only when it is absent or no longer
     * running.
     */
    private RefreshTask mrefreshTask;

    public CombineSelectListAdapter(Context context, ListView listView,
            boolean isAutoMerge) {
        mContext = context;
        mIsAutoMerge = isAutoMerge;
        mContactPhotoManager = ContactPhotoManager.getInstance(mContext);

    }

    /**
     * Maps each selected position back to its group, so the result follows click order: clicking
     * groups 2 then 0 returns [group 2, group 0]. The outer list is new, but the inner lists are
     * the adapter's own, which cleanAdapterData empties in place.
     */
    public List<List<ContactSimpleInfo>> getMergeContactList() {

        List<List<ContactSimpleInfo>> selectMergeList = new ArrayList<List<ContactSimpleInfo>>();
        for (int i = 0; i < mCheckStatus.size(); i++) {
            int id = (int) mCheckStatus.get(i);
            List<ContactSimpleInfo> contactInfoS = mMergeContactList.get(id);
            selectMergeList.add(contactInfoS);
        }
        return selectMergeList;
    }

    /**
     * Negative photo ids are passed on as 0 (say -1 becomes 0); the name and lookup key go into
     * the DefaultImageRequest sent with the thumbnail load.
     */
    private void setContactItemPhoto(long photoId, ImageView item,
            String name, String lookupKey) {
        final String letters = name;
        final String lookupKeys = lookupKey;

        final ContactPhotoManager.DefaultImageRequest request = new ContactPhotoManager.DefaultImageRequest(
                letters, lookupKeys);
        long photoIds = photoId;
        if (photoIds < 0) {
            photoIds = 0;
        }
        mContactPhotoManager.loadThumbnail(item, photoIds, null, false, request);
    }

    /**
     * True only when the list has at least one group and at least one group is selected.
     */
    public boolean getMergeButtonEnable() {
        int count = getCount();
        if (count == 0)
            return false;
        else {
            if (getSelectMergeGroupCount() == 0)
                return false;
            else
                return true;
        }
    }

    /**
     * The cast throws if the context is anything but a CombineSelectActivity.
     */
    private void updateWhenSelectChange() {
        ((CombineSelectActivity) mContext).updateWhenSelectChange();
    }

    /**
     * Empties in three layers: each ContactSimpleInfo is cleared, then each inner list, then the
     * outer list; null entries are skipped and a null or empty list is left alone. Anything else
     * holding these lists sees them empty afterwards.
     */
    private void cleanMergeListAllItemContactSimpleInfo(
            List<List<ContactSimpleInfo>> list) {
        if (list != null && list.size() != 0) {
            for (List<ContactSimpleInfo> csilist : list) {
                if (csilist != null) {
                    for (ContactSimpleInfo csi : csilist) {
                        if (csi != null) {
                            csi.clear();
                        }
                    }
                    csilist.clear();
                }
            }
            list.clear();
        }
    }

    public class GroupChildInfoHolder {

    }

    /**
     * Saved ids are cleared and rebuilt from the current groups before those groups are wiped, so
     * mSavedData reflects only the list being discarded. The selection is dropped because its
     * positions would not match new data, and the notify makes the list show no rows while the
     * load runs.
     */
    private void cleanAdapterData() {
        clearSaveDataWhenRefresh();
        saveDataWhenRefresh();
        mCheckStatus.clear();
        cleanMergeListAllItemContactSimpleInfo(mMergeContactList);
        notifyDataSetChanged();
    }

    /**
     * Uses positon - 1 as the key, the same index getView checks, so a tap at position 3 selects
     * or clears group 2. The view must be a MyCheckGroupLayout; its look is set here directly
     * instead of by redrawing the list.
     */
    public void onItemClick(int positon, View view) {
        MyCheckGroupLayout group = (MyCheckGroupLayout) view;
        if (mCheckStatus.contains(new Integer(positon - 1))) {
            // remove(Integer) deletes by value; remove(int) would delete by list index instead.
            mCheckStatus.remove(new Integer(positon - 1));
            group.setChecked(false);
        } else {
            mCheckStatus.add(new Integer(positon - 1));
            group.setChecked(true);
        }

        updateWhenSelectChange();
    }

    /**
     * A fresh view (no convertView, or one of another type) gets new rows through setItems. A
     * recycled MyCheckGroupLayout is rebound in place, with its row count reconciled to the group
     * size in one of three ways below. If the list or the group is null, the incoming convertView
     * is returned unchanged, possibly null.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mMergeContactList != null) {

            List<ContactSimpleInfo> mergeRadio2 = mMergeContactList
                    .get(position);
            if (mergeRadio2 != null) {
                MyCheckGroupLayout checkGroup;
                if (convertView == null) {
                    checkGroup = new MyCheckGroupLayout(mContext,
                            isAutoMerge());
                } else if (convertView instanceof MyCheckGroupLayout) {
                    checkGroup = (MyCheckGroupLayout) convertView;
                } else {
                    checkGroup = new MyCheckGroupLayout(mContext,
                            isAutoMerge());
                }

                if (convertView == null
                        || !(convertView instanceof MyCheckGroupLayout)) {
                    if (mCheckStatus.contains(new Integer(position))) {
                        checkGroup.setChecked(true);
                    } else {
                        checkGroup.setChecked(false);
                    }
                    // i tracks the data index including null entries, while count counts only rows
                    // built, so the cap applies to real rows: with 25 contacts, rows 0 to 19 are
                    // built and the 21st triggers the toast and ends the loop.
                    int i = 0, len = 0, count = 0;
                    len = mergeRadio2.size();
                    for (ContactSimpleInfo csi : mergeRadio2) {
                        if (csi != null) {
                            CheckItem mItem = new CheckItem();
                            mItem.setCheckItemId(csi.getRawContactId());
                            mItem.setUserName(csi.getName());
                            mItem.setPhoneNumber(csi.getAllPhoneNumber());
                            // In auto-merge mode only the group's last contact gets
                            // mIsUnShowDivider set.
                            if (isAutoMerge() && len == i + 1) {
                                mItem.mIsUnShowDivider = true;
                            } else {
                                mItem.mIsUnShowDivider = false;
                            }
                            mItem.setIsCheacked(csi.getChecked());
                            mItem.mGroupChildInfoHolder = null;
                            mItem.mCurIndex = i;
                            mItem.mCount = len;
                            mItem.mAutoMerge = mIsAutoMerge;
                            if (count++ < MaxGroupItemCount) {
                                CheckItemLayout checkLayout = checkGroup
                                        .setItems(mItem);
                                setContactItemPhoto(csi.getPhotoId(),
                                        checkLayout.getContactPhotoView(),
                                        csi.getName(), csi.getLoookupUri());
                            } else {
                                showListItemMaxLenNotify();
                                break;
                            }
                        }
                        i++;
                    }
                } else {
                    if (mCheckStatus.contains(new Integer(position))) {
                        checkGroup.setChecked(true);
                    } else {
                        checkGroup.setChecked(false);
                    }
                    GroupChildInfoHolder ll = null;

                    int children = checkGroup.getGroupCount();
                    int dataCount = mergeRadio2.size();
                    boolean showDivider;
                    // Same size: every row is rewritten in place and its photo reloaded; no rows
                    // are added or removed.
                    if (children == dataCount) {

                        for (int i = 0; i < dataCount; i++) {
                            ContactSimpleInfo csi = (ContactSimpleInfo) mergeRadio2
                                    .get(i);
                            if (csi != null) {
                                loadContactPhotoIfNotCache(csi.getPhotoId(),
                                        checkGroup, i, csi.getName(),
                                        csi.getLoookupUri());
                               
                                ll = null;
                                if (isAutoMerge() && dataCount == i + 1) {
                                    showDivider = true;
                                } else {
                                    showDivider = false;
                                }
                                checkGroup.updateGroupItem(i,
                                        csi.getRawContactId(), csi.getName(),
                                        csi.getAllPhoneNumber(),
                                        csi.getPhotoId(), csi.getChecked(), ll,
                                        showDivider, mergeDao, i, dataCount,
                                        mIsAutoMerge);
                            }

                        }
                    } else if (children < dataCount) {
                        // Fewer rows than contacts: the first children contacts reuse existing
                        // rows and the rest are appended. j counts every placed contact, so with 3
                        // rows and 5 contacts, contacts 0-2 are rebound and 3-4 appended with
                        // mCurIndex 3 and 4; the check on j ends the loop once 20 rows exist.
                        int i = 0, j = 0, len = 0;
                        for (ContactSimpleInfo csi : mergeRadio2) {

                            if (csi != null) {
                                if (i < children) {
                                    loadContactPhotoIfNotCache(csi.getPhotoId(),
                                            checkGroup, i, csi.getName(),
                                            csi.getLoookupUri());
                                    ll = null;
                                    if (isAutoMerge() && dataCount == j + 1) {
                                        showDivider = true;
                                    } else {
                                        showDivider = false;
                                    }
                                    checkGroup.updateGroupItem(i,
                                            csi.getRawContactId(),
                                            csi.getName(),
                                            csi.getAllPhoneNumber(),
                                            csi.getPhotoId(), csi.getChecked(),
                                            ll, showDivider, mergeDao, j,
                                            dataCount, mIsAutoMerge);
                                    i++;
                                    j++;
                                } else {
                                    len = dataCount;

                                    CheckItem mItem = new CheckItem();
                                    mItem.setCheckItemId(csi.getRawContactId());
                                    mItem.setUserName(csi.getName());
                                    mItem.setPhoneNumber(csi.getAllPhoneNumber());
                                    if (isAutoMerge() && dataCount == j + 1) {
                                        mItem.mIsUnShowDivider = true;
                                    } else {
                                        mItem.mIsUnShowDivider = false;
                                    }
                                    mItem.setIsCheacked(csi.getChecked());
                                    mItem.mGroupChildInfoHolder = null;
                                    mItem.mCurIndex = j;
                                    mItem.mCount = len;
                                    mItem.mAutoMerge = mIsAutoMerge;
                                    if (j++ < MaxGroupItemCount) {
                                        CheckItemLayout checkLayout = checkGroup
                                                .setItems(mItem);
                                        setContactItemPhoto(csi.getPhotoId(),
                                                checkLayout
                                                        .getContactPhotoView(),
                                                csi.getName(),
                                                csi.getLoookupUri());
                                    } else {
                                        showListItemMaxLenNotify();
                                        break;
                                    }
                                }

                            }
                        }

                    } else {
                        // More rows than contacts: each contact rebinds the row at its own index,
                        // then the leftover rows go.
                        for (int i = 0; i < dataCount; i++) {
                            ContactSimpleInfo csi = (ContactSimpleInfo) mergeRadio2
                                    .get(i);
                            if (csi != null) {
                                loadContactPhotoIfNotCache(csi.getPhotoId(),
                                        checkGroup, i, csi.getName(),
                                        csi.getLoookupUri());
                              
                                if (isAutoMerge() && dataCount == i + 1) {
                                    showDivider = true;
                                } else {
                                    showDivider = false;
                                }
                                checkGroup.updateGroupItem(i,
                                        csi.getRawContactId(), csi.getName(),
                                        csi.getAllPhoneNumber(),
                                        csi.getPhotoId(), csi.getChecked(), ll,
                                        showDivider, mergeDao, i, dataCount,
                                        mIsAutoMerge);
                            }
                        }

                        // Drop the surplus rows left over from the recycled view
                        for (int k = children - 1; k >= dataCount; k--) {
                            // Removing from the highest index down keeps lower indices valid: with
                            // 6 rows and 4 contacts, row 5 then row 4 is removed.
                            checkGroup.removeView(k);
                        }

                    }

                }

                // Set on every call, since a recycled view still carries the position it was last
                // bound to.
                checkGroup.setGroupId(position);
                convertView = checkGroup;
            }

        }
        return convertView;

    }

    /**
     * Looks up the photo view of row innerIndex and issues a load into it on every call; nothing
     * happens when checkGroup is null. csi and csi2 are passed on as the name and lookup key.
     */
    private void loadContactPhotoIfNotCache(long photoid,
            MyCheckGroupLayout checkGroup, int innerIndex, String csi, String csi2) {
        if (checkGroup != null) {
            ImageView icon3 = null;

            icon3 = checkGroup.getContactPhotoView(innerIndex);
            setContactItemPhoto(photoid, icon3, csi, csi2);
        }
    }

    @Override
    public int getCount() {
        int count2 = 0;
        if (mMergeContactList != null) {

            count2 = mMergeContactList.size();
        }
        return count2;

    }

    @Override
    public Object getItem(int position) {
        // Returns the group's inner list, or null when the list is null or position is at or past
        // its end.
        if (mMergeContactList != null && position < mMergeContactList.size()) {
            return mMergeContactList.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a group's id changes when the list is reloaded with
        // different data.
        return position;
    }

    /**
     * onPreExecute (UI thread) gets the DAO and shows progress, doInBackground (worker thread)
     * stores the DAO's groups in mResult, and onPostExecute (UI thread) copies them into the
     * adapter and updates the activity. mIsRunning stays true from pre-execute until post-execute
     * ends, which startRefreshTask uses to avoid overlapping loads.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        private boolean mIsCanceled = false;

        private boolean mIsRunning = false;

        private List<List<ContactSimpleInfo>> mResult = null;

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mIsCanceled) {
                // Kept in the adapter field so doInBackground and later getView calls use the same
                // instance.
                mergeDao = MergerContactDaoFactory.getMergeContactDao(mContext);
                mIsRunning = true;
                ((CombineSelectActivity) mContext).showProgressBar();

               
            }
        }

        /**
         * Each non-null contact is copied into a new ContactSimpleInfo, so later clear() calls on
         * the adapter's items never reach the objects the DAO returned. Null inner lists and null
         * contacts are dropped, and a null or empty source only empties the current list.
         */
        private void copyMergeDataFromList(List<List<ContactSimpleInfo>> source) {

            List<ContactSimpleInfo> temp = null;
            if (source != null && source.size() != 0) {
                if (mMergeContactList == null) {
                    mMergeContactList = new ArrayList<List<ContactSimpleInfo>>();
                } else {
                    cleanMergeListAllItemContactSimpleInfo(mMergeContactList);
                }

                for (List<ContactSimpleInfo> csilist : source) {
                    if (csilist != null) {
                        temp = new ArrayList<ContactSimpleInfo>();
                        for (ContactSimpleInfo csi : csilist) {
                            if (csi != null) {
                                ContactSimpleInfo csiTemp = new ContactSimpleInfo();
                                csiTemp.setRawContactId(csi.getRawContactId());
                                csiTemp.setContactId(csi.getContactId());
                                csiTemp.setLookupUri(csi.getLoookupUri());
                                csiTemp.setPhotoId(csi.getPhotoId());
                                csiTemp.setName(csi.getName());
                                csiTemp.setAllPhoneNumber(csi
                                        .getAllPhoneNumber());
                                csiTemp.setChecked(csi.getChecked());
                                temp.add(csiTemp);
                            }
                        }
                        // This runs on the UI thread, after the background load has finished.
                        mMergeContactList.add(temp);
                    }
                }

            } else {
                if (mMergeContactList != null) {
                    cleanMergeListAllItemContactSimpleInfo(mMergeContactList);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            mIsRunning = true;
            if (!mIsCanceled) {
                Map<String, List<List<ContactSimpleInfo>>> datamap = null;
                List<List<ContactSimpleInfo>> allContactList = null;
                // The DAO result holds the groups under the "auto_merge_list" key.
                datamap = mergeDao.getAllMergeContactsBySimple();
                allContactList = datamap.get("auto_merge_list");
                mResult = allContactList;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            copyMergeDataFromList(mResult);
            // An empty result shows the empty text and dismisses the progress bar.
            if (getCount() == 0) {
                notifyDataSetChanged();
                ((CombineSelectActivity) mContext).dismissProgressBar();
                ((CombineSelectActivity) mContext).showEmptyTextView();
            } else {
                notifyDataSetChanged();
                ((CombineSelectActivity) mContext)
                        .dismissProgressBar();

                // Only a non-empty list refreshes the selection state and passes the group count
                // to the auto-merge button.
                updateWhenSelectChange();
                ((CombineSelectActivity) mContext)
                        .updateAutoMergeButtonAfterRefreshList(getCount());
               
            }

            // Cleared after the UI is updated; until then startRefreshTask will not start another
            // load.
            mIsRunning = false;
        }

    }

    /**
     * The data is cleared at once; if a load is already running, no new one starts and the running
     * task refills the list when it finishes.
     */
    public void refreshList() {
        cleanAdapterData();
      
        startRefreshTask();
    }

    /**
     * Posts the toast to the UI thread, so the context must be an Activity; the message is
     * formatted with MaxGroupItemCount.
     */
    private void showListItemMaxLenNotify() {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.combin_progress_content_group_max_len_notify,
                        		MaxGroupItemCount), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Checked contacts and null entries are skipped, and nothing happens when the list is null.
     */
    public void saveDataWhenRefresh() {

        if (mMergeContactList != null) {
            for (List<ContactSimpleInfo> csilist : mMergeContactList) {
                if (csilist != null) {
                    for (ContactSimpleInfo csi : csilist) {
                        if (csi != null) {
                            if (!csi.getChecked()) {
                                mSavedData.add(csi.getRawContactId());
                            }
                        }
                    }

                }
            }
        }
    }

    public void clearSaveDataWhenRefresh() {
        if (mSavedData != null) {
            mSavedData.clear();
        }
    }

    private boolean isAutoMerge() {
        return mIsAutoMerge;
    }

    /**
     * No position is stored twice, since onItemClick removes a position that is already present.
     */
    public int getSelectMergeGroupCount() {

        return mCheckStatus.size();
    }

    /**
     * A fresh task is built each time because an AsyncTask instance can be executed only once.
     */
    private void startRefreshTask() {
        if (mrefreshTask == null || !mrefreshTask.isRunning()) {
            mrefreshTask = new RefreshTask();
            mrefreshTask.execute();
        }
    }
}
