package galdevio;

import android.content.Context;

import java.io.File;

/**
 * The app's private folder for the scripts it writes and runs.
 */
public class BinPathHelper {
    private final Context mContext;

    public BinPathHelper(Context context) {
        mContext = context;
    }

    /**
     * getDir creates the folder if it is missing, and MODE_PRIVATE keeps it readable only by this
     * app.
     */
    public File getBinDir() {
        return mContext.getDir("bin", Context.MODE_PRIVATE);
    }
}
