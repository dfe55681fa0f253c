/*
 * Runs one command synchronously through the app's shell helper. It then checks that no execution
 * error was reported and that the app's private bin directory is empty afterwards. The 60 s
 * timeout stops a hung process from stalling the suite.
 */
package galdevio.nac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellCommandTest {

    /** A batch run through a script file leaves no script behind once it has finished. */
    @Test(timeout = 60000)
    public void finishedBatchRemovesItsScript() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShellCommand shell = ShellCommand.getNacShellCommandInstance(context);
        shell.addCommand("echo", "Finished").syncExec();

        assertFalse(shell.hasExecError());
        // getDir creates the directory if it is missing, so listFiles returns an array; zero
        // entries means the batch's script file was removed.
        assertEquals(0, context.getDir("bin", Context.MODE_PRIVATE).listFiles().length);
    }
}
