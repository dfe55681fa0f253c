/*
 * Turns each content change into a posted updateData call on the main handler from
 * ContactDetailController. The listener is held through a weak reference, so the observer does not
 * keep it alive. If the listener has been collected or the handler is null, the change is ignored.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

public final class ContactDetailForceLoadContentObserver extends ContentObserver {
	private WeakReference<OnContactDetailUpdateDataInterface> mListner = null;

	public ContactDetailForceLoadContentObserver(Handler h, OnContactDetailUpdateDataInterface listener) {
		super(h);
		mListner = new WeakReference<OnContactDetailUpdateDataInterface>(listener);
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Returning true makes changes this observer triggers itself reach onChange as well.
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (mListner != null) {
			final OnContactDetailUpdateDataInterface o = mListner.get();
			if (o != null) {
				Handler h = ContactDetailController.getMainHandler();
				if (h != null) {
					h.post(new Runnable(){
						@Override
						public void run() {
							if (o != null) {
								o.updateData();
							}
						}
					});
				}

			}
		}
	}
}
