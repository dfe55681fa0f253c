/*
 * Keeps one process-wide MergeContactDao and hands it out, rebinding it to the caller's context on
 * each request.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;

import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDaoImpl;
import com.lenovo.ideafriend.entities.CombineContact.util.ProgressListener;

public class MergerContactDaoFactory {
    /**
     * Created eagerly without a context, so a get call takes the else branch and supplies the
     * context through setContext.
     */
    private static MergeContactDao mergeContactDao = new MergeContactDaoImpl();

    public static MergeContactDao getMergeContactDao(Context context) {
        if (null == mergeContactDao) {
            mergeContactDao = new MergeContactDaoImpl(context);
        } else {
            // The shared instance is rebound on every call, so the context of the most recent
            // caller wins for all holders.
            mergeContactDao.setContext(context);
            mergeContactDao.refreshDaoForUsername(context);
        }

        return mergeContactDao;
    }

    public static void setTaskListener(ProgressListener taskListener) {
        if (mergeContactDao != null) {
            mergeContactDao.setTaskListener(taskListener);
        }
    }
}
