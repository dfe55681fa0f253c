/*
 * Provides xdelta patching through a native library and builds the patch info describing the
 * installed APK. The static block runs once when the class is first used. It finds or copies
 * libsus-xdelta.so, loads it, and sets allowPatchUpdate only when loading succeeds.
 * patchUpdateInit then checks the installed APK, free space and MD5, and can only turn the flag
 * off. doXdeltaPatch calls the native method only while the flag is on.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.util.Md5Util;
import com.lenovo.lps.sus.util.SusLog;
import com.lenovo.lps.sus.util.SusUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SUSPatchUtil {
    /**
     * Once false, this flag stays false for the process, since only the static block ever sets it
     * true.
     */
    private static boolean allowPatchUpdate;
    private static long fileSize;
    private static String fileSizeStr;
    private static String fileMd5;
    private static boolean initDone;
    private static String patchInfo;

    private static final String libName = "sus-xdelta";
    private static final String libFileName = "lib"+ libName + ".so";

    private SUSPatchUtil() {

    }

    /**
     * This is null until a successful patchUpdateInit, and it keeps its last value after a later
     * call that disables patching.
     */
    public static String getPatchInfo() {
        return patchInfo;
    }

    // Copies the bundled xdelta library from assets when no copy exists yet, then loads it.
    static {
        allowPatchUpdate = false;
        patchInfo = null;
        fileMd5 = null;
        fileSizeStr = null;
        fileSize = 0;
        // initDone was just set false, so the body below always runs, once per class
        // initialization.
        initDone = false;

        SusLog.debug("SUSPatchUtil init begin,isInitFlag=" + initDone);
        if (!initDone) {
            try {
                // UpdateManager must already hold a context. A null context throws here, the outer
                // catch logs it, and patching stays disabled.
                Context context = UpdateManager.getContext();
                String packgeName = context.getPackageName();
                SusLog.debug("SUSPatchUtil context=" + context + "; packageName" + packgeName);
                // f is the library in the app's lib directory, and f2 is a copy in the app's files
                // directory.
                File f = new File("/data/data/" + packgeName + "/lib/" + libFileName);
                File f2 = new File("/data/data/" + packgeName + "/files/" + libFileName);
                InputStream in;
                FileOutputStream out;
                if (f != null) {
                    SusLog.debug("SUSPatchUtil f=" + f.getAbsolutePath());
                }
                if (f2 != null) {
                    SusLog.debug("SUSPatchUtil f2=" + f2.getAbsolutePath());
                }
                SusLog.debug("SUSPatchUtil f=" + f + "" + f2);
                // The asset is copied only when neither location has the library.
                if (!(f.exists() || f2.exists())) {
                    in = null;
                    out = null;
                    // This local shadows the static fileSize, so the copy does not change the APK
                    // size used later.
                    long fileSize = 0;
                    try {
                        byte[] buffer;
                        in = context.getResources().getAssets().open(libFileName);
                        // openFileOutput writes into the app's private files directory. The checks
                        // below find it through f2 when that directory is
                        // /data/data/<package>/files.
                        out = context.openFileOutput(libFileName, Context.MODE_PRIVATE);
                        buffer = new byte[4096];
                        // The copy runs in 4096-byte chunks. A 10000-byte library is written as
                        // 4096, 4096 and 1808 bytes.
                        while (true) {
                            int r = in.read(buffer);
                            if (r == -1) {
                                break;
                            }
                            out.write(buffer, 0, r);
                            fileSize += (long) r;
                        }
                        out.flush();
                        SusLog.debug("write lib file to buffer, filesize=" + fileSize);
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Throwable th) {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        throw th;
                    }
                }
                if (!f.exists() && !f2.exists()) {
                    SusLog.debug("!f.exists() && !f2.exists");
                    allowPatchUpdate = false;
                } else if (f.exists()) {
                    try {
                        System.loadLibrary(libName);
                        allowPatchUpdate = true;
                    } catch (UnsatisfiedLinkError e2) {
                        allowPatchUpdate = false;
                        SusLog.error("loadLibrary fail! bAllowPatchUpdateFlag=" + allowPatchUpdate);
                    } catch (Exception e3) {
                        allowPatchUpdate = false;
                        SusLog.error("loadLibrary fail! bAllowPatchUpdateFlag=" + allowPatchUpdate + "" + e3.getMessage());
                    }
                    SusLog.debug("f.exists");
                } else if (f2.exists()) {
                    try {
                        System.load(f2.getAbsolutePath());
                        allowPatchUpdate = true;
                    } catch (UnsatisfiedLinkError e4) {
                        allowPatchUpdate = false;
                        SusLog.error("System.load fail! bAllowPatchUpdateFlag=" + allowPatchUpdate);
                    } catch (Exception e5) {
                        allowPatchUpdate = false;
                        SusLog.error("System.load fail! bAllowPatchUpdateFlag=" + allowPatchUpdate + "" + e5.getMessage());
                    }
                    SusLog.debug("f2.exists");
                }
            } catch (Exception e6) {
                SusLog.debug(e6.getMessage());
            }
            initDone = true;
            SusLog.debug("SUSPatchUtil init end,bAllowPatchUpdateFlag=" + allowPatchUpdate);
        }
    }

    /**
     * Runs the checks in order, and each failure turns patching off for good. The order is: APK
     * present, four times its size free, MD5 known. On success patchInfo is rebuilt from the MD5,
     * the APK size and versionCode.
     */
    public static boolean patchUpdateInit(Context context, String packageName, String channelKey, String versionCode) {
        SusLog.debug("patchUpdateInit entry,bAllowPatchUpdateFlag=" + allowPatchUpdate);
        if (!allowPatchUpdate) {
            return false;
        }
        if (allowPatchUpdate) {
            File f = SusUtil.getApkFile(context, packageName);
            if (f == null) {
                allowPatchUpdate = false;
                SusLog.debug("getApkFile fail! pName=" + packageName + " flag=" + allowPatchUpdate);
            } else {
                fileSize = f.length();
                fileSizeStr = String.valueOf(fileSize);
            }
            SusLog.debug("getApkFile Size=" + fileSizeStr);
        }
        // The free space must hold four times the APK size. A 20000000-byte APK needs 80000000
        // bytes. A zero size skips this check.
        if (allowPatchUpdate && fileSize > 0 && !SusUtil.checkSize(4 * fileSize)) {
            allowPatchUpdate = false;
            SusLog.debug("checkSize fail! freeMemSize <" + (4 * fileSize) + " flag=" + allowPatchUpdate);
        }
        if (allowPatchUpdate) {
            // A saved MD5 for this package, channel and version is reused. Otherwise the APK is
            // hashed and the result saved.
            fileMd5 = SusUtil.getSavedFileMd5(context, packageName, channelKey, versionCode);
            if (fileMd5 == null || fileMd5.length() <= 0) {
                File f2 = SusUtil.getApkFile(context, packageName);
                if (f2 != null && f2.exists()) {
                    fileMd5 = Md5Util.fileMd5(f2.getAbsolutePath());
                    // Only a value longer than 20 characters is saved, so a 32-character hex MD5
                    // is cached while a shorter result is used once.
                    if (!(fileMd5 == null || fileMd5.length() <= 20)) {
                        SusUtil.saveFileMd5(context, packageName, channelKey, versionCode, fileMd5);
                    }
                    SusLog.debug("" + fileMd5);
                }
            }
            if (fileMd5 == null) {
                allowPatchUpdate = false;
            }
            SusLog.debug("old fileMD5! vCode=" + versionCode + "; fileSizeStr=" + fileSizeStr + "" + fileMd5 + " flag=" + allowPatchUpdate);
        }
        if (allowPatchUpdate) {
            if (fileMd5 != null) {
                // patchInfo starts again from the MD5, then gets the size and the version code
                // appended in that order, each only when it is not null.
                patchInfo = "" + fileMd5;
            }
            if (!(patchInfo == null || fileSizeStr == null)) {
                patchInfo = new StringBuilder(String.valueOf(patchInfo)).append("").append(fileSizeStr).toString();
            }
            if (!(patchInfo == null || versionCode == null)) {
                patchInfo = new StringBuilder(String.valueOf(patchInfo)).append("").append(versionCode).toString();
            }
        }
        SusLog.debug("patchUpdateInfo=" + patchInfo);
        return allowPatchUpdate;
    }

    /**
     * Returns -1 without calling native code when patching is disabled. Otherwise it returns the
     * native result.
     */
    public static int doXdeltaPatch(String oldPackage, String patchPackage, String outPackage) {
        if (allowPatchUpdate) {
            return xdeltaPatch(oldPackage, patchPackage, outPackage);
        }
        return -1;
    }

    /**
     * This is implemented by the loaded library. Calling it directly skips the flag check, and it
     * throws UnsatisfiedLinkError if the library was not loaded.
     */
    public static native int xdeltaPatch(String str, String str2, String str3);
}
