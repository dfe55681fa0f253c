/*
 * Sends tagged messages to the Android log under tag "fb" and, while isDebug is true, appends them
 * to fb/log.txt on external storage. Every public entry point is synchronized on the class, so
 * writeToFile and its shared fileJudge flag are used one call at a time. Only error(String,
 * String) also stays silent in logcat when isDebug is false.
 */
package com.lenovo.feedback.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil{
	
	private static final String TAG = "fb";
	private static boolean isDebug = true;
	
	private static boolean fileJudge = false;
	
	public static synchronized void log(Class<?> clazz, String log){
		String className = "";
		if(clazz != null)
			className = clazz.getSimpleName();
		Log.i("fb", className + "  " + log);
		writeToFile(className, log);
	}
	
	public static synchronized void error(Class<?> clazz, String log, Throwable errorInfo){
		String className = "";
		if(clazz != null)
			className = clazz.getSimpleName();
		Log.e("fb", className + "  " + log, errorInfo);
		// Adding the throwable after a newline makes the message multi-line, so writeToFile starts
		// it on its own line.
		writeToFile(className, log + "\n" + errorInfo);
	}
	
	public static synchronized void error(Class<?> clazz, String log){
		String className = "";
		if(clazz != null)
			className = clazz.getSimpleName();
		Log.e(TAG, className + "  " + log);
		writeToFile(className, log);
	}
	
	public static synchronized void log(String className, String log){
		if(className == null)
			className = "";
		Log.i(TAG, className + "  " + log);
		writeToFile(className, log);
	}
	
	public static synchronized void error(String className, String log, Throwable errorInfo){
		if(className == null)
			className = "";
		Log.e(TAG, className + "  " + log, errorInfo);
		writeToFile(className, log + "\n" + errorInfo);
	}
	
	public static synchronized void error(String className, String log){
		if(isDebug){
			if(className == null)
				className = "";
			Log.e(TAG, className + "  " + log);
			writeToFile(className, log);
		}
	}
	
	private static void writeToFile(String className, String log){
		if(isDebug){
			try{
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fb";
				// Directory creation is attempted once per process, and later calls assume the
				// directory exists.
				if(!fileJudge){
					fileJudge = true;
					FileUtils.mkdirIfNotExist(filePath);
				}
				filePath += "/log.txt";
				File logFile = new File(filePath);
				StringBuilder sb = new StringBuilder();
				// Each record is the timestamp, the class name and "###", then two spaces or a
				// newline, then the message.
				SimpleDateFormat dateFormat = new SimpleDateFormat("###MM-dd HH:mm:ss SSS  ");
				sb.append(dateFormat.format(new Date()));
				sb.append(className);
				sb.append("###");
				if(log.indexOf("\n") >= 0)
					sb.append("\n");
				else
					sb.append("  ");
				sb.append(log);
				sb.append("\n");
				FileWriter fileWriter;
				// start the log over once it grows past 1 MB
				long maxFileLength = 1024 * 1024;
				// A file already over 1 MB is restarted with only this record, so the file can
				// exceed the limit by at most one record.
				if(logFile.length() > maxFileLength)
					fileWriter = new FileWriter(filePath, false);
				else
					fileWriter = new FileWriter(filePath, true);
				fileWriter.append(sb.toString());
				fileWriter.flush();
				fileWriter.close();
			}catch (Exception e) {
				// Any write failure only prints a stack trace and is never reported to the caller.
				e.printStackTrace();
			}
		}
	}

}
