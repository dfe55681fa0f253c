/*
 * Plain holder for one app's package, label, icon location and version details.
 */
package com.lenovo.feedback.feedback;

public class AppInfo {
    public String pkgName;
    public String appName;
    public String iconPath;
    public int versionCode;
    public String versionName;
    public String iconUrl;
}
