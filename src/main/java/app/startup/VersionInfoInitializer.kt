/*
 * Stores the installed app's version name and long version code in shared preferences under
 * "version" and "build". getPackageInfoCompat uses the flags-object overload on API 33 (Tiramisu)
 * and later, and the deprecated int overload before that.
 */
package app.startup

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.edit
import androidx.core.content.pm.PackageInfoCompat
import com.main.mirobex.MiroBexApplication.ApplicationInitializer

class VersionInfoInitializer(
    private val application: Application,
    private val prefs: SharedPreferences,
) : ApplicationInitializer {
    override fun initialize(context: Context) {
        val pckManager = application.packageManager
        val packageName = application.packageName

        val info = pckManager.getPackageInfoCompat(packageName, 0)

        prefs.edit {
            putString("version", info.versionName)
            // getLongVersionCode combines versionCodeMajor and versionCode into one long. For
            // example, major 1 and code 5 give 4294967301, which is stored as a decimal string.
            putString("build", PackageInfoCompat.getLongVersionCode(info).toString())
        }
    }

    private fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }
    }
}
