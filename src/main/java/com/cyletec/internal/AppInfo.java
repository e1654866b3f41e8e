/*
 * Reads the app's package name and version name from the Android package manager and exposes them
 * as a labelled item. The version name is the label and the package name is the description.
 */
package com.cyletec.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo implements LabelledItem {

    private final String packageName;
    private final String versionName;

    public AppInfo(Context context) {
        this.packageName = context.getPackageName();

        final var packageManager = context.getPackageManager();
        final var applicationName = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();

        PackageInfo packageInfo = null;
        try {
            String packageName = context.getPackageName();
            // From Android 13 (TIRAMISU) the lookup uses the PackageInfoFlags overload; older
            // releases use the int-flags overload. Flags of zero request no extra package details.
            packageInfo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ? packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                    : packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A failed lookup is swallowed above and leaves packageInfo null, so versionName stays
        // null and getLabel returns null.
        if (packageInfo == null) {
            this.versionName = null;
            return;
        }
        this.versionName = packageInfo.versionName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.getLongVersionCode();
        }
    }

    @Override
    public final String getLabel() {
        return versionName;
    }

    @Override
    public final String getDescription() {
        return packageName;
    }
}
