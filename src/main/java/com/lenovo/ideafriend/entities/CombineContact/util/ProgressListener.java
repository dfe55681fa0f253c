/*
 * Callback contract that reports progress and transfer progress with a command code, an int array
 * and a Bundle, and reports completion with a Bundle.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.os.Bundle;

public interface ProgressListener {
	
	public void onProgress(int cmd, int[] cookie, Bundle arg3);
	
	public void onTransferProgress(int cmd, int[] cookie, Bundle arg3);
	
	public void onFinish(Bundle arg0);
	
}
