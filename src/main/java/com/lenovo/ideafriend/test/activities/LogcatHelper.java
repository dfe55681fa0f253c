/*
 * Mirrors the logcat lines that mention this process's pid into a timestamped file, on a
 * background thread. getInstance keeps one shared helper bound to the application context. start
 * creates the folder and launches a LogDumper thread, and stop ends it, so only one dump runs at a
 * time. The dumper spawns logcat, reads its lines until it is stopped or the stream ends, and
 * appends the matching lines to the file.
 */
package com.lenovo.ideafriend.test.activities;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Copies this process's logcat output to Ideafriend_Log/&lt;yyyy-MM-dd HHmmss&gt;.log on the
 * external storage (the app's own files folder when there is none) from start() until stop(),
 * for DumpLog.
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static final String LOG_DIR = "Ideafriend_Log";

    /**
     * Created once under the class lock and kept for the life of the process.
     */
    private static LogcatHelper sInstance;

    private final File mLogDir;
    private LogDumper mLogDumper;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogcatHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private LogcatHelper(Context context) {
        // Chosen once at construction, so storage mounted later does not move the folder.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        mLogDir = new File(root, LOG_DIR);
    }

    /** Starts a new log file; a dump already running goes on. */
    public synchronized void start() {
        // A second start while a dump is running keeps the current thread and file.
        if (mLogDumper != null) {
            return;
        }
        mLogDir.mkdirs();
        // The name has seconds precision, so two starts in the same second name the same file,
        // which the dumper opens for appending.
        String name = new SimpleDateFormat("yyyy-MM-dd HHmmss").format(new Date()) + ".log";
        mLogDumper = new LogDumper(android.os.Process.myPid(), new File(mLogDir, name));
        mLogDumper.start();
    }

    public synchronized void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            // Cleared so that the next start makes a fresh dumper and file.
            mLogDumper = null;
        }
    }

    /** Reads "logcat -v time" of one pid and appends its lines to the file. */
    private static class LogDumper extends Thread {
        private final String mPid;
        private final File mFile;
        /**
         * Volatile because stopLogs clears it from the caller's thread while run checks it before
         * each read.
         */
        private volatile boolean mRunning = true;
        private Process mLogcat;

        LogDumper(int pid, File file) {
            mPid = String.valueOf(pid);
            mFile = file;
        }

        void stopLogs() {
            mRunning = false;
            // Destroying logcat ends its output, so a readLine waiting for the next line returns.
            // If stop comes before exec has run, mLogcat is still null and only the flag ends the
            // loop.
            if (mLogcat != null) {
                mLogcat.destroy();
            }
        }

        @Override
        public void run() {
            FileOutputStream out = null;
            BufferedReader reader = null;
            try {
                out = new FileOutputStream(mFile, true);
                mLogcat = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time"});
                reader = new BufferedReader(new InputStreamReader(mLogcat.getInputStream()), 1024);
                String line;
                while (mRunning && (line = reader.readLine()) != null) {
                    // Keeps only lines whose text contains the pid's digits, e.g. pid 4321 keeps a
                    // line such as "D/Tag( 4321): ...".
                    if (line.contains(mPid)) {
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "logcat dump failed", e);
            } finally {
                // Destroyed here as well, so logcat ends whether the loop stops on the flag, at
                // end of stream or on an error.
                if (mLogcat != null) {
                    mLogcat.destroy();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }
}
