package co.lorbemex.android

import android.content.Context
import android.os.Build

/**
 * The lines appended to an email that the end user sends from their own mail app (pre-session
 * smart actions): the app and device it was sent from, for the support team.
 */
internal object EmailFooter {
    @JvmStatic
    fun create(context: Context): String =
        "<br/><br/>${AppInfoUtils.getAppLabel(context)} ${AppInfoUtils.getVersionInfo(context)}" +
            "<br/>${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
}
