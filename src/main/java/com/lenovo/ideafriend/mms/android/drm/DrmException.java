/*
 * Checked exception that code outside this class can only create with a message string.
 */
package com.lenovo.ideafriend.mms.android.drm;

public class DrmException extends Exception {
    @SuppressWarnings("unused")
	private DrmException() {
    }

    public DrmException(String message) {
        super(message);
    }
}
