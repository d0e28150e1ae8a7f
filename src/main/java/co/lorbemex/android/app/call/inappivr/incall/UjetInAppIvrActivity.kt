/*
 * Hosts the in-call dialog fragment: onCreate shows it unless one with the same tag exists, and
 * start launches the activity from any context.
 */
package co.lorbemex.android.app.call.inappivr.incall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.Logger
import co.lorbemex.android.WebViewErrorHelper

class UjetInAppIvrActivity : BaseActivity() {

    override fun initViews() {
        // The activity keeps going after the warning and error.
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored fragments keep their tag after recreation, so this check prevents a duplicate
        // dialog.
        if (supportFragmentManager.findFragmentByTag("InAppIvrCallDialogFragment") == null) {
            InAppIvrCallDialogFragment().show(supportFragmentManager, "InAppIvrCallDialogFragment")
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, UjetInAppIvrActivity::class.java)
            // NEW_TASK allows a start from a non-activity context, and REORDER_TO_FRONT brings an
            // existing instance forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            context.startActivity(intent)
        }
    }
}
