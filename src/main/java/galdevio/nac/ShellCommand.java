/*
 * Collects shell command lines, sends them as one batch over a ShellTransport, and reads the
 * shell's output on a background task, passing each line to a registered callback. A caller adds
 * commands, optionally sets a callback, then calls exec or syncExec. exec writes the batch either
 * as a temporary executable script run in the background or as plain lines followed by an echo
 * marker, then clears the batch and submits the reader. The reader and exec share the error flag,
 * the temp file list and the current id, and a new exec first waits for the previous reader. The
 * transport is released when a reader loop ends or a write fails.
 */
package galdevio.nac;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import galdevio.TaskExecutor;
import galdevio.ShellTransport;
import galdevio.ShellTransportFactory;
import galdevio.BinPathHelper;
import galdevio.NacDirectory;
import galdevio.ReflectHelper;

public final class ShellCommand {

    /**
     * Verbose logging is on only while the galdevio-nac folder exists on external storage; the
     * check runs once, at class load.
     */
    private final static boolean DEBUG = NacDirectory.isPresent();
    private final static String LOG_TAG = "galdevio-nac";

    /**
     * Single process-wide instance, created under the class lock.
     */
    private static ShellCommand sInstance = null;

    private final ShellTransport mTransport;

    private final ArrayList<String> mCommands = new ArrayList<String>();

    private final ArrayList<File> mTempFiles = new ArrayList<File>();

    /**
     * Set by exec when writing to the transport fails and read by the reader thread, which then
     * stops reading or never starts.
     */
    private final AtomicBoolean mHasExecError = new AtomicBoolean(false);

    private ShellCommandResponse mResponse = null;

    private Future<Boolean> mFuture = null;

    /**
     * Id passed to callbacks for the batch being read; -1 when no reader is pending.
     */
    private int mExeId = -1;

    /** Hidden constructor, use {@link #getNacShellCommandInstance(Context)}. */
    private ShellCommand(ShellTransport transport) {

        mTransport = transport;
    }

    /**
     * Creates the instance on first call from the factory's transport and returns the same one
     * afterwards. It returns null while the factory gives no transport, and later calls try again.
     */
    public static ShellCommand getNacShellCommandInstance(Context context) {

        synchronized (ShellCommand.class) {
            if (sInstance == null) {
                ShellTransport transport = ShellTransportFactory.getTransport(context);
                if (transport != null) {
                    sInstance = new ShellCommand(transport);
                }
            }
        }
        return sInstance;
    }

    /**
     * Temp scripts are removed when their batch's reader ends; any still left are removed when
     * this object is collected.
     */
    @Override
    protected void finalize() throws Throwable {

        for (File file : mTempFiles) {
            if (!file.delete()) {
                Log.w(LOG_TAG, "Remove File Failed [" + file.getAbsolutePath() + "]");
            }
        }
        mTempFiles.clear();

        super.finalize();
    }

    /**
     * Joins the arguments with a space after each and ends the line with a newline, so
     * addCommand("ls", "-l") queues "ls -l \n". A null or empty argument list adds nothing.
     * Returns this so calls can be chained.
     */
    public ShellCommand addCommand(String... command) {

        if (command != null && command.length != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < command.length; i++) {
                sb.append(command[i]);
                sb.append(' ');
            }
            sb.append('\n');

            synchronized (mCommands) {
                mCommands.add(sb.toString());
            }
        }

        return this;
    }

    public void setResponseCallBack(ShellCommandResponse callback) {

        mResponse = callback;
    }

    private void releaseTransport() {

        if (mTransport != null) {
            mTransport.release();
        }
    }

    /**
     * Runs exec with id -1 and blocks until the reader task has finished.
     */
    public ShellCommand syncExec() throws IOException {

        exec();
        waitResponse(0L);
        return this;
    }

    public ShellCommand exec() throws IOException {

        return exec(-1);
    }

    /**
     * Returns true when no non-empty command is queued, which makes exec do nothing.
     */
    private boolean checkCommands() {

        boolean zeroCmd = true;
        if (mCommands != null) {
            for (String cmd : mCommands) {
                if (!TextUtils.isEmpty(cmd)) {
                    zeroCmd = false;
                    break;
                }
            }
        }

        if (zeroCmd) {
            Log.w(LOG_TAG, "Ignore: No any commands to execute");
        }

        return zeroCmd;
    }

    /**
     * Does nothing when no commands are queued or there is no transport. Otherwise it waits for
     * any earlier reader, then writes the batch under the transport lock between begin and end: as
     * a script when the transport can run files, and as raw lines otherwise. On an IOException the
     * error flag is set, the transport is released and the exception is rethrown with the commands
     * still queued. On success the queue is cleared and a reader task is submitted for exeId.
     */
    public synchronized ShellCommand exec(int exeId) throws IOException {

        if (!checkCommands() && mTransport != null) {
            if (mFuture != null) {
                waitResponse();
            }
            synchronized (mTransport) {
                // Cleared for each batch so an earlier failure does not stop this batch's reader.
                mHasExecError.set(false);
                try {
                    mTransport.begin();

                    if (mTransport.isFileExecSupported()) {
                        writeScript(exeId);
                    } else {
                        sendCommands(exeId);
                    }
                    mTransport.flush();
                    mTransport.end();
                } catch (IOException e) {
                    mHasExecError.set(true);
                    releaseTransport();
                    throw e;
                }
            }

            synchronized (mCommands) {
                mCommands.clear();
            }

            mExeId = exeId;

            // The reader runs asynchronously. Calling exec again first waits for the earlier
            // task, so mFuture and mExeId are not replaced while it runs.
            mFuture = TaskExecutor.getExecutor().submit(mTask);
        }

        return this;
    }

    /**
     * Writes each queued line except those starting with exit, then a line that echoes
     * CMD_END_MARK.
     */
    private void sendCommands(int exeId) throws IOException {
        synchronized (mCommands) {
            String mark = "CMD_END_MARK";
            String notifyCmd = "echo ";
            notifyCmd += "\"" + mark + "\" \n";
            for (String cmd : mCommands) {
                if (!cmd.startsWith("exit")) {
                    mTransport.write(cmd);
                }
            }
            mTransport.write(notifyCmd);
        }
    }

    /**
     * Creates an empty file in dir and, through reflection, makes it executable and readable for
     * all users (ownerOnly false). It returns null if creation fails; if a permission call fails,
     * the file is still returned.
     */
    private File createTempExecutable(String prefix, String suffix, File dir) {

        File file = null;
        try {
            file = File.createTempFile(prefix, suffix, dir);
            ReflectHelper helper = new ReflectHelper(File.class, file);
            helper.invoke("setExecutable", new Class<?>[] {
                    boolean.class, boolean.class
            }, true, false);
            helper.invoke("setReadable", new Class<?>[] {
                    boolean.class, boolean.class
            }, true, false);
        } catch (IOException e) {
            Log.w(LOG_TAG, "createTempFile Failed: " + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.w(LOG_TAG, "createTempFile Failed: " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.w(LOG_TAG, "createTempFile Failed: " + e.getLocalizedMessage());
        }
        return file;
    }

    /**
     * Writes the queued commands, leaving out lines starting with exit, into a new executable file
     * in the transport's bin folder, then tells the shell to run it in the background with "&".
     * The file is kept in mTempFiles so the reader task can delete it when it ends. If the file
     * cannot be created, nothing is sent.
     */
    private ShellCommand writeScript(int exeId) throws IOException {

        if (mCommands != null && mTransport != null) {
            BinPathHelper binPathHelper = new BinPathHelper(mTransport.getContext());
            File binDir = binPathHelper.getBinDir();

            File cmdFile = createTempExecutable("galdevio", ".cmds", binDir);
            if (cmdFile != null) {
                BufferedWriter wr = null;
                try {
                    wr = new BufferedWriter(new FileWriter(cmdFile));

                    synchronized (mCommands) {
                        for (String cmd : mCommands) {

                            if (!cmd.startsWith("exit")) {
                                wr.write(cmd);

                                if (DEBUG) {
                                    Log.i(LOG_TAG, "=> " + cmd);
                                }
                            }
                        }
                    }
                    wr.flush();
                } finally {
                    if (wr != null) {
                        wr.close();
                    }
                }

                // run the script in the background
                mTransport.write(cmdFile.getAbsolutePath() + " & \n");
                mTempFiles.add(cmdFile);
            }
        } else {
            return null;
        }

        return this;
    }

    public void waitResponse() {

        waitResponse(-1);
    }

    public void waitResponse(long timeout) {

        waitResponse(-1, timeout);
    }

    public void waitResponse(int exeid) {

        waitResponse(exeid, 500L);
    }

    /**
     * Blocks on the reader future until it finishes, then clears the future and the id. An
     * interruption or a failure inside the task is logged and leaves the result false. Without a
     * pending reader it returns at once.
     */
    public void waitResponse(int exeid, long timeout) {

        boolean isSuccess = false;
        if (mFuture != null) {
            try {
                isSuccess = mFuture.get();
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "===> ShellCommand Wait Response error: [" + e.getLocalizedMessage() + "]");
                if (DEBUG)
                    e.printStackTrace();
            } catch (ExecutionException e) {
                Log.w(LOG_TAG, "===> ShellCommand Wait Response error: [" + e.getLocalizedMessage() + "]");
                if (DEBUG)
                    e.printStackTrace();
            }

            mFuture = null;
            mExeId = -1;
        }
        if (DEBUG) {
            Log.i(LOG_TAG, "===> ShellCommand returned from Wait Response[" + isSuccess + "]");
        }

        return;
    }

    private String readLine() throws IOException {

        return mTransport != null ? mTransport.readLine() : null;
    }

    public boolean hasExecError() {

        return mHasExecError.get();
    }

    private void finishTransport() {

        if (mTransport != null) {
            mTransport.release();
        }
    }

    /**
     * Reader task submitted by exec. It reads only when the write succeeded, and afterwards it
     * deletes the batch's temp scripts and reports onFinished whether or not reading failed.
     */
    private final Callable<Boolean> mTask = new Callable<Boolean>() {

        private boolean mSucceeded = false;

        @Override
        public Boolean call() throws Exception {

            return execute();
        }

        public Boolean execute() throws Exception {

            if (!hasExecError()) {
                try {
                    readResponses();

                    mSucceeded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    if (DEBUG) {
                        Log.i(LOG_TAG, "[ShellCommand] Response End");
                        Log.i(LOG_TAG, "[ShellCommand] Shell command task finished");
                    }
                    for (File file : mTempFiles) {
                        file.delete();
                    }
                    mTempFiles.clear();

                    onFinished(mExeId);
                }
            }

            return mSucceeded;
        }

        // Reads lines until one ends in Finished or an exec error is flagged. A line ending in
        // Started fires onStarted; other lines go to onReply when a callback is set; a null line
        // makes the thread yield and poll again. The transport is released when the loop ends
        // without an exception.
        private void readResponses() throws IOException {

            while (!hasExecError()) {
                String res = readLine();
                if (res != null) {
                    if (res.endsWith("Started")) {
                        if (DEBUG) {
                            Log.i(LOG_TAG, "====> Response Reply Started");
                        }
                        onStarted(mExeId);

                        continue;
                    } else if (res.endsWith("Finished")) {
                        if (DEBUG) {
                            Log.i(LOG_TAG, "====> Response Reply Finished");
                        }

                        break;
                    } else if (mResponse != null) {
                        onReply(mExeId, res);
                    }
                } else {
                    Thread.yield();
                }
            }

            finishTransport();
        }

        private void onReply(int exeId, String reply) {

            mResponse.onShellCommandResponse(exeId, reply);
        }

        // Only callbacks that implement ShellCommandResponseEx get start and finish notices.
        private void onStarted(int exeId) {

            if (mResponse instanceof ShellCommandResponseEx) {
                ((ShellCommandResponseEx) mResponse).onShellCommandResponseStarted(exeId);
            }
        }

        private void onFinished(int exeId) {

            if (mResponse instanceof ShellCommandResponseEx) {
                ((ShellCommandResponseEx) mResponse).onShellCommandResponseFinished(exeId);
            }
        }
    };

    /**
     * Receives each output line together with the id given to exec.
     */
    public static interface ShellCommandResponse {

        public void onShellCommandResponse(int id, String line);
    }

    public static interface ShellCommandResponseEx extends ShellCommandResponse {

        public void onShellCommandResponseStarted(int id);

        public void onShellCommandResponseFinished(int id);
    }
}
