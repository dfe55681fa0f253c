/*
 * Hands out one shared MergeContactDao created when the class loads; each call rebinds that
 * instance to the caller's context and calls refreshDaoForUsername, so all callers share one DAO
 * and its last-set context.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

import android.content.Context;

import com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDao;
import com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDaoImpl;

public class MergerContactDaoFactory {

	private static MergeContactDao mergeContactDao;

	static {
		mergeContactDao = new MergeContactDaoImpl();
	}

	public static MergeContactDao getMergeContactDao(Context context) {
		if (mergeContactDao == null) {
			mergeContactDao = new MergeContactDaoImpl(context);
		} else {
			mergeContactDao.setContext(context);
			mergeContactDao.refreshDaoForUsername(context);
		}
		return mergeContactDao;
	}

}
