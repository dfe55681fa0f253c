/*
 * Finds the running process whose package list contains pkgName and whose process name equals it,
 * returning null when none matches or pkgName is empty.
 */
package com.lenovo.pushservice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class LPProcessUtil {
	
	public static ActivityManager.RunningAppProcessInfo getProcessInfo(Context context,String pkgName){
		if(TextUtils.isEmpty(pkgName)){
			return null;
		}
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if(LPCollectionUtil.isEmpty(infos)){
			return null;
		}
		for(ActivityManager.RunningAppProcessInfo rapi:infos){
			String[] pkgList = rapi.pkgList;
			if(LPCollectionUtil.isEmpty(pkgList)){
				continue;
			}
			for(String tmp:pkgList){
				if(pkgName.equals(tmp)){
					if(pkgName.equals(rapi.processName)){
						return rapi;
					}
					// A process that hosts the package under another name, such as pkgName:push,
					// is skipped in favour of the next process.
					break;
				}
			}
		}
		return null;
	}
}
