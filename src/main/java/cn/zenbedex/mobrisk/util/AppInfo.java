/*
 * Reads the package name and the version from the PackageManager once, in from, into final fields.
 * If the package can't be found, the version is null, and toString then prints null after the
 * name.
 */
package cn.zenbedex.mobrisk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The host app's package name and version. */
public class AppInfo {
    public final String packageName;
    public final String versionName;

    private AppInfo(String packageName, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
    }

    public static AppInfo from(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return new AppInfo(context.getPackageName(), version);
    }

    @Override
    public String toString() {
        return packageName + " " + versionName;
    }
}
