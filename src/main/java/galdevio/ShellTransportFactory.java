/*
 * Starts an "sh" process and wraps it as a ShellTransport that sends commands down the process's
 * standard input and reads its merged output back one line at a time. Written commands sit in the
 * writer's buffer until flush() sends them. isReady() stays true only while the process has not
 * exited, and release() destroys the process. begin() and end() do nothing for this transport.
 */
package galdevio;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Gives the shell that ShellCommand talks to: a long-lived "sh" process of the app, whose
 * standard input takes the commands and whose output is read line by line. Returns null when no
 * shell can be started.
 */
public final class ShellTransportFactory {
    private static final String TAG = "ShellTransportFactory";

    private ShellTransportFactory() {
    }

    public static ShellTransport getTransport(Context context) {
        try {
            // redirectErrorStream(true) sends the shell's error output into the same stream as its
            // standard output, so readLine() sees error messages as ordinary lines and only one
            // pipe has to be read.
            Process process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            return new ProcessShellTransport(context, process);
        } catch (IOException e) {
            // If the process cannot be started, the failure is logged and null is returned, so
            // callers must check for null before using the transport.
            Log.w(TAG, "no shell: " + e.getLocalizedMessage());
            return null;
        }
    }

    private static class ProcessShellTransport implements ShellTransport {
        private final Context mContext;
        private final Process mProcess;
        private final Writer mWriter;
        private final BufferedReader mReader;

        ProcessShellTransport(Context context, Process process) {
            mContext = context;
            mProcess = process;
            mWriter = new OutputStreamWriter(process.getOutputStream());
            mReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        @Override
        public boolean isReady() {
            try {
                // exitValue() throws IllegalThreadStateException while the process is still
                // running, so reaching the catch means ready; a returned exit code means the shell
                // has ended.
                mProcess.exitValue();
                return false;
            } catch (IllegalThreadStateException e) {
                return true;
            }
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public boolean isFileExecSupported() {
            return true;
        }

        @Override
        public void begin() {
        }

        @Override
        public void write(String command) throws IOException {
            mWriter.write(command);
            // Each command is ended with a newline so the shell runs it as one line: "ls" is sent
            // as "ls\n", while "ls\n" is sent unchanged and is not doubled.
            if (!command.endsWith("\n")) {
                mWriter.write("\n");
            }
        }

        @Override
        public String readLine() throws IOException {
            // readLine() blocks until the shell prints a full line, and returns null once the
            // output stream ends after the shell exits.
            return mReader.readLine();
        }

        @Override
        public void flush() throws IOException {
            mWriter.flush();
        }

        @Override
        public void end() {
        }

        @Override
        public void release() {
            mProcess.destroy();
        }
    }
}
