/*
 * Works out which mounted storage roots act as the phone's built-in card, the removable card and
 * OTG devices, and keeps the answers in one shared instance. The constructor runs a fixed
 * sequence: it fetches the StorageManager, sorts the volume list into two card roots and up to two
 * OTG roots, reads system properties to pick the default path, and then resolves the native,
 * external and OTG paths from those results. getInstance and freeCache keep a reference count, and
 * the instance is dropped when it falls to zero. The getters only return values computed at
 * construction and never rescan.
 */
package com.lenovo.ideafriend.utils;

import android.content.Context;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MountPointManager {
    private static final String TAG = "MountPointManager";
    private String nativeMountPoint;
    private String externelMountPoint;
    public static final String STORAGESD1 ="/mnt/sdcard";
    public static final String STORAGESD2 ="/mnt/sdcard2";
    private static MountPointManager sInstance = null;

    private StorageManager mStorageManager = null;
    private List<String> mOtgMountPoints = new ArrayList<String>();
    private String mRootFolder = null;
    private String mRootFolder2 = null;
    private String mRootOtgPath = null;
    private String mRootOtgPath2 = null;
    /**
     * Number of getInstance calls not yet matched by freeCache; the shared instance is discarded
     * when this returns to zero.
     */
    private static int resSize = 0;
    private String mDefaultEmmcPath = null;

    /**
     * Set by initMountPoint when any volume reports being emulated; nothing here sets it back to
     * false, so it stays true for later instances, and it switches both root classification and
     * getEmmcPath.
     */
    public static boolean sBFUSEPROJECT = false;
    private MountPointManager(Context context) {
        // Order matters: initMountPoint needs mStorageManager from init, initDefaultEmmcPath reads
        // sBFUSEPROJECT set by initMountPoint, and the path resolvers call equals on
        // mDefaultEmmcPath, so they must run after it is set.
        init(context);
        initMountPoint(context);
        initDefaultEmmcPath();
        initNativeSdCardPath(context);
        initExternelSdCardPath(context);
        initOtgMountPath(context);
    }

    /*
     * init StorageManager
     */
    public void init(Context context) {
        mStorageManager = (StorageManager) (context
                .getApplicationContext().getSystemService(Context.STORAGE_SERVICE));
    }

    /**
     * Only the first call builds the instance, so the Context passed to later calls is ignored;
     * each call adds one to the count. Example: two getInstance calls and then one freeCache leave
     * resSize at 1 and keep the instance.
     */
    public static synchronized MountPointManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MountPointManager(context);
        }
        resSize++;
        return sInstance;
    }
    /**
     * The instance is released only when the count reaches exactly zero; the next getInstance then
     * builds a new one with a fresh scan.
     */
    public static synchronized void freeCache(Context context){
        --resSize;
        if(resSize==0){
            if(sInstance!=null){
                sInstance = null;
            }
        }
    }
    /**
     * get internal phone sdcard path
     * 
     */
    public String getNativeSdCardPath() {
        return nativeMountPoint;
    }

    /**
     * get external sdcard path
     * 
     */
    public String getExternelSdCardPath() {
        return externelMountPoint;
    }

    /**
     * get OTG mount paths
     * 
     */
    public List<String> getOtgMountPath(Context context) {
        // Returns the same list object that initOtgMountPath filled at construction; the context
        // argument is not used.
        return mOtgMountPoints;
    }

    /**
     * resolve internal phone sdcard path
     * 
     */
    private String initNativeSdCardPath(Context context) {
        boolean mSecondStorage1MountPoint = checkExternelCardMount(context,
                mRootFolder2);
        boolean mSecondStorage2MountPoint = checkExternelCardMount(context,
                mRootFolder);

        nativeMountPoint = null;
        // With a default of /mnt/sdcard the primary root mRootFolder is the native card; otherwise
        // the roles swap and mRootFolder2 is native. In either case the result stays null unless
        // that root is mounted writable.
        if (mDefaultEmmcPath.equals("/mnt/sdcard")) {
            if (mSecondStorage2MountPoint) {
                nativeMountPoint = mRootFolder;
            }
        } else {
            if (mSecondStorage1MountPoint) {
                nativeMountPoint = mRootFolder2;
            }
        }
        Log.v(TAG, "getNativeSdCardPath = " + nativeMountPoint);
        return nativeMountPoint;
    }

    /**
     * resolve external sdcard path
     * 
     */
    private String initExternelSdCardPath(Context context) {
        boolean mSecondStorage1MountPoint = checkExternelCardMount(context,
                mRootFolder2);
        boolean mSecondStorage2MountPoint = checkExternelCardMount(context,
                mRootFolder);

        externelMountPoint = null;
        // Mirrors the native choice. Example: a default of /mnt/sdcard2 with mRootFolder mounted
        // makes mRootFolder the external card.
        if (mDefaultEmmcPath.equals("/mnt/sdcard")) {
            if (mSecondStorage1MountPoint) {
                externelMountPoint = mRootFolder2;
            }
        } else {
            if (mSecondStorage2MountPoint) {
                externelMountPoint = mRootFolder;
            }
        }
        Log.v(TAG, "getExternelSdCardPath = " + externelMountPoint);
        return externelMountPoint;
    }

    /**
     * collect mounted volumes other than the two sdcard roots
     * 
     */
    private List<String> initOtgMountPath(Context context) {
        String[] mountPaths = mStorageManager.getVolumePaths();
        // Cleared first so a repeat call does not add duplicate entries.
        mOtgMountPoints.clear();
        int itemsSize = mountPaths.length;
        for (int i = 0; i < itemsSize; i++) {
            if (mountPaths[i] == null)
                continue;

            // Matching ignores case. Any other reported path counts as OTG only if it is mounted
            // writable.
            if (mountPaths[i].equalsIgnoreCase(mRootFolder)
                    || mountPaths[i].equalsIgnoreCase(mRootFolder2)) {
                continue;
            }

            if (checkExternelCardMount(context, mountPaths[i])) {
                mOtgMountPoints.add(new String(mountPaths[i]));
                Log.v(TAG, "getOtgMountPath mountPaths = " + mountPaths[i]);
            }
        }
        return mOtgMountPoints;
    }

    /**
     * check external storage card mount state
     * 
     */
    public boolean checkExternelCardMount(Context context, String path) {
        // Starts as unmounted, so an empty path or a lookup that throws reports false.
        String state = Environment.MEDIA_UNMOUNTED;

        if (!TextUtils.isEmpty(path)) {
            try {
                state = mStorageManager.getVolumeState(path);
            } catch (Exception e) {
            }
        }
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // Only MEDIA_MOUNTED returns true; a read-only volume is available but not writable, so it
        // returns false as well.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }
    /**
     * find the sdcard and OTG volume roots
     * 
     */
    @SuppressWarnings("deprecation")
    private void initMountPoint(Context context) {
    	StorageVolume[] volumes = mStorageManager.getVolumeList();
		// A null volume list leaves every root null and sBFUSEPROJECT unchanged.
		if (volumes == null) {
			return;
		}			
		int itemsSize = volumes.length;
	    // A single emulated volume is enough to mark the device as using emulated storage.
	    for (int i = 0; i < itemsSize; i++) {
			if (volumes[i].isEmulated()) {
				sBFUSEPROJECT = true;
				break;
			}				
        }
        Log.v(TAG, "initMountPoint sBFUSEPROJECT = " + sBFUSEPROJECT);
    	if (!sBFUSEPROJECT) {
            // Without emulation the primary root is the platform's external storage directory, and
            // the secondary root is the first other volume whose path does not contain "otg".
            mRootFolder = Environment.getExternalStorageDirectory().getPath();
            for(int i = 0; i < itemsSize; i++){
				if(!volumes[i].getPath().equals(mRootFolder) && !volumes[i].getPath().contains("otg")){
					mRootFolder2 = volumes[i].getPath();
                    break;
				}
            }
            // The first two paths containing "otg", in volume order, become the OTG roots; found
            // separates the second match from the first.
            boolean found = false;
            for (int i = 0; i < itemsSize; i++) {
                if (!TextUtils.isEmpty(volumes[i].getPath()) && volumes[i].getPath().contains("otg")) {
                    if (found) {
                        mRootOtgPath2 = volumes[i].getPath();
                        break;
                    }
                    mRootOtgPath = volumes[i].getPath();
                    found = true;
                }
            }
        } else {
            mRootOtgPath = null;
            mRootOtgPath2 = null;
            // With emulation each volume is tested in order. An emulated non-otg volume sets the
            // primary root, and a later one overwrites it. The first removable non-otg volume sets
            // the secondary root, and the first two otg paths fill the OTG roots.
            for (int i = 0; i < itemsSize; i++) {
                if (volumes[i].isEmulated() && !volumes[i].getPath().contains("otg")) {
                    mRootFolder = volumes[i].getPath();
                } else if (volumes[i].isRemovable() && !volumes[i].getPath().contains("otg")
                        && TextUtils.isEmpty(mRootFolder2)) {
                    mRootFolder2 = volumes[i].getPath();
                } else if (!TextUtils.isEmpty(volumes[i].getPath()) && volumes[i].getPath().contains("otg")
                        && TextUtils.isEmpty(mRootOtgPath)) {
                    mRootOtgPath = volumes[i].getPath();
                } else if (!TextUtils.isEmpty(volumes[i].getPath()) && volumes[i].getPath().contains("otg")
                        && TextUtils.isEmpty(mRootOtgPath2)) {
                    mRootOtgPath2 = volumes[i].getPath();
                }
            }
        }
        Log.v(TAG, "initMountPoint sROOTFOLDER = " + mRootFolder);
        Log.v(TAG, "initMountPoint sROOTFOLDER2 = " + mRootFolder2);
    }
	
    private String getEmmcPath() {
        String mEmmcPath = null;
		if (sBFUSEPROJECT) {
            // Emulated storage always reports /mnt/sdcard and skips the properties.
            mEmmcPath = "/mnt/sdcard";
			return mEmmcPath;
		}
        // If the property is unset or equals its default string, persist.sys.emmc decides.
        // Otherwise the value is read as two comma-separated names. Example: "sdcard,emmc" gives
        // /mnt/sdcard2, "emmc,sdcard" gives /mnt/sdcard, and a single name gives /mnt/sdcard.
        String property = SystemProperties.get("persist.sys.switch_storage","xiamen");
        Log.v(TAG, "getEmmcPath property = " + property);
        if(property.equals("xiamen")){
            mEmmcPath =  SystemProperties.get("persist.sys.emmc","/mnt/sdcard");
        }else{
            String[] storagePaths = property.split(",");
            if(storagePaths.length!=2){
                mEmmcPath =  "/mnt/sdcard";
            }else{
                mEmmcPath = storagePaths[0].equals("sdcard")?"/mnt/sdcard2":"/mnt/sdcard";
            }
        }
        return mEmmcPath;
    }
    
    private void initDefaultEmmcPath() {
        mDefaultEmmcPath = getEmmcPath();
    }
}
