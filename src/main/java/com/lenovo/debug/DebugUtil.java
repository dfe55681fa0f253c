/*
 * Holds a debug flag that is fixed once, when the class loads, by whether a marker file exists at
 * the root of external storage, plus a reflection helper that lists an object's public fields.
 */
package com.lenovo.debug;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 调试开关管理工具类
 * 
 */
public class DebugUtil {
	
	/**
	 * 调试开关，由外部存储上的标记文件是否存在决定
	 * 
	 */
	public static boolean DEBUG = (new File(Environment.getExternalStorageDirectory() + "/"
			+ "com.lenovo.ideafriend.debugutil.debug")).exists();
	
	/**
	 * 用于反射，输出对象中的各成员及成员变量的值
	 * @param obj
	 * @return
	 */
	public static String dumpObject(Object obj) {
		StringBuilder sb = new StringBuilder();
		// getFields returns only public fields, inherited ones included; a field that cannot be
		// read is skipped after its stack trace prints, and a null obj throws NullPointerException
		// here.
		Field[] fields = obj.getClass().getFields();
		for (Field field : fields) {
			try {
				sb.append(field.getName() + "=" + field.get(obj) + ",");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
