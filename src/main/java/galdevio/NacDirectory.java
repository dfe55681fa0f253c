/*
 * Points to the galdevio-nac folder on external storage and reports whether it exists.
 */
package galdevio;

import android.os.Environment;

import java.io.File;

public final class NacDirectory {
    public static final File DIR = new File(Environment.getExternalStorageDirectory(), "galdevio-nac");

    public static boolean isPresent() {
        return DIR.exists();
    }
}
