/*
 * Fetches package info through the API 33 flags overload when the device supports it, and through
 * the int overload otherwise. It uses that lookup to check whether the Play Store package is
 * installed.
 */
package app.packages

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(
    packageName: String,
    flags: Int
): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        getPackageInfo(packageName, flags)
    }
}

fun isPlayStoreInstalled(context: Context): Boolean {
    return try {
        context.packageManager.getPackageInfoCompat("com.android.vending", 0)
        true
    } catch (ex: PackageManager.NameNotFoundException) {
        false
    }
}
