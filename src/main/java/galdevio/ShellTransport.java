/*
 * Defines a shell connection that a caller begins, writes commands to, flushes, reads lines from,
 * ends and releases.
 */
package galdevio;

import android.content.Context;

import java.io.IOException;

public interface ShellTransport {
  boolean isReady();

  Context getContext();

  boolean isFileExecSupported();

  void begin();

  void write(String command) throws IOException;

  String readLine() throws IOException;

  void flush() throws IOException;

  void end();

  void release();
}
