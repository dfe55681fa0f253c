/*
 * Callbacks for a contact-combine run: total count, start, per-step success and failure counts,
 * and the final outcome.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

public interface ICombineContactListener {
	public abstract int getCount();
	public abstract void beforeCombine(int count);
	public abstract void doEach(int success, int failed);
	public abstract void afterCombine(boolean bSuccess, boolean bBackgroud, int successCount, int savedCount);
}
