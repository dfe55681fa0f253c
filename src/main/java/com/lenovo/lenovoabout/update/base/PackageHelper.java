/*
 * Tests whether a package is installed by asking PackageManager for its info.
 */
package com.lenovo.lenovoabout.update.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageHelper {
	PackageManager mPackageManager;
	
	public PackageHelper(Context context){
		mPackageManager=context.getPackageManager();
	}
	
	/**
	 * Flag 0 requests no extra detail. A missing package throws NameNotFoundException, which is
	 * logged and leaves the result false.
	 */
	public boolean isPackageInstalled(String packageName){
		boolean ret=false;
		try {
			   mPackageManager.getPackageInfo(packageName, 0);
			   ret=true;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		
		return ret;
	}
	
}
