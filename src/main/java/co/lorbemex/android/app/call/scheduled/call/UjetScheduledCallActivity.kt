/*
 * Hosts the scheduled call dialog. On create, it saves the nested "ujet_activity_extras" bundle
 * and shows ScheduledCallDialogFragment only when FragmentUtils reports no SDK fragments. When the
 * dialog reports cancellation, it finishes itself and reopens UjetActivity with the saved extras.
 */
package co.lorbemex.android.app.call.scheduled.call

import android.os.Bundle

import co.lorbemex.android.BaseActivity
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.Logger
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.activity.UjetActivity

class UjetScheduledCallActivity: BaseActivity(),
    ScheduledCallDialogFragment.OnScheduledCallListener {

    private var activityExtras: Bundle? = null

    /**
     * finish runs first; if no extras bundle was passed, the method stops there.
     */
    override fun onCanceled() {
        finish()
        val bundle = activityExtras ?: return
        UjetActivity.startWithExtras(this, bundle)
    }

    /**
     * A missing web view is logged and shown as an error, but setup continues.
     */
    override fun initViews() {
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityExtras = intent.getExtras()?.getBundle("ujet_activity_extras")

        if (FragmentUtils.hasNoSdkFragments(this)) {
            val dialog = ScheduledCallDialogFragment()
            dialog.show(supportFragmentManager, ScheduledCallDialogFragment::class.java.simpleName)
        }
    }
}
