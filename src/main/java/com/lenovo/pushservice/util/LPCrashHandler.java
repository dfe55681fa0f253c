/*
 * Replaces the process-wide uncaught exception handler with a lazily created singleton that logs
 * crashes to a file on external storage. The constructor saves the previous default handler before
 * installing itself, so creating the instance is what activates it. On a crash, the stack trace
 * and its cause chain are appended to crash.log in the directory given to setCrashLogDir. After
 * that, either the listener runs or the saved handler receives the exception.
 */
package com.lenovo.pushservice.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类的作用：替换系统默认的异常处理器,捕获程序异常信息 <br/>
 * 可设置UncaughtExceptionHanlderListener回调，在接口handlerUncaughtException回调中可以做一些用户提示等操作；
 * 未设置回调时交给系统默认的异常处理器处理。<br/>
 * [code]<br/>
 * LPCrashHandler.getInstance().setHanlderListener(new UncaughtExceptionHanlderListener(){<br/>
 * 
 * &nbsp;public void handlerUncaughtException() {<br/>
 * 
 * &nbsp;&nbsp;&nbsp;&nbsp; //在此处执行一些用户提示的操作方法<br/>
 * 
 * &nbsp;}});<br/>
 * [/code]
 */
public class LPCrashHandler implements Thread.UncaughtExceptionHandler {
	
	public interface UncaughtExceptionHanlderListener{
		/**
		 * 异常处理回调函数，主要用于异常后以用户操作对应的提示
		 */
		void handlerUncaughtException();
	}

	private static LPCrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHanlder;
	private UncaughtExceptionHanlderListener mHanlderListener;
	private String mLogDir;
	private String mFilePath;

	public static LPCrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LPCrashHandler();
		}
		return sInstance;
	}

	private LPCrashHandler() {
		mDefaultHanlder = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// Logging runs before either branch, so the trace is saved whichever path follows.
		hanldeException(ex);
		// When a listener is set, the saved default handler is not called for this exception.
		if(mHanlderListener != null){
			mHanlderListener.handlerUncaughtException();
		}else{
			mDefaultHanlder.uncaughtException(thread, ex);
		}
	}

	public void setHanlderListener(UncaughtExceptionHanlderListener listener){
		mHanlderListener = listener;
	}
	
	/**
	 * 设置crash文件所在的log文件夹
	 * @param logDirPath 设置目录名称
	 */
	public void setCrashLogDir(String logDirPath){
		mLogDir = logDirPath;
	}
	
	/**
	 * 用于处理app中的异常捕获
	 */
	private void hanldeException(Throwable ex) {
		if (ex == null) {
			return;
		}
		if (!(Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
				|| TextUtils.isEmpty(mLogDir)) {
			return;
		}
		// 获取系统错误信息
		saveCrashInfoToFile(ex);
	}

	/**
	 * 保存故障信息
	 */
	private void saveCrashInfoToFile(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause in the chain is printed in turn after the main trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();

		writeToFile(result);
	}

	/**
	 * Synchronized so that crashes on several threads write their entries one after another.
	 */
	@SuppressLint("SimpleDateFormat")
	private synchronized void writeToFile(String log){
		File fLog;
		try {
			// The path is built once and then cached, so setCrashLogDir calls made after the first
			// write do not move the file.
			if (mFilePath == null) {
				StringBuilder sb = new StringBuilder();
				sb.append(Environment.getExternalStorageDirectory()
						.getAbsolutePath()).append("/").append(mLogDir);
				String filePath = sb.toString();
				File fPath = new File(filePath);
				if (!fPath.exists()) {
					fPath.mkdirs();
				}
				sb.setLength(0);
				mFilePath = sb.append(filePath).append("/crash.log").toString();
				fLog = new File(mFilePath);
				if (!fLog.exists()) {
					fLog.createNewFile();
				}
			}else{
				fLog = new File(mFilePath);
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("\n\n");
			sb.append(new SimpleDateFormat("【MM-dd HH:mm:ss SSS】").format(new Date()));
			sb.append("\n");
			sb.append(log);
			sb.append("\n");
			FileWriter fRos;
			// 超过1MB时覆盖重写
			if (fLog.length() > (1024 * 1024)) {
				fRos = new FileWriter(mFilePath, false);
			} else {
				fRos = new FileWriter(mFilePath, true);
			}
			fRos.append(sb.toString());
			fRos.flush();
			fRos.close();
		} catch (Exception e) {
			
		}
	}
}
