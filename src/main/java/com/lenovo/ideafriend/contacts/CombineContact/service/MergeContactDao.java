/*
 * Declares a source of merge candidates. It receives a Context, and its
 * getAllMergeContactsBySimple method returns groups of ContactSimpleInfo lists keyed by string.
 */
package com.lenovo.ideafriend.contacts.CombineContact.service;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface MergeContactDao {
	void setContext(Context context);

	public void refreshDaoForUsername(Context context);

	public Map<String, List<List<ContactSimpleInfo>>> getAllMergeContactsBySimple();

}
