/*
 * Host activity that shows the CSAT rating dialog on creation, unless SDK fragments are already
 * present, and reacts to session callbacks. On both call start and call end, it finishes its task
 * and may relaunch UjetActivity. It relaunches plainly when new_comm_state was set, and with the
 * forwarded extras when the starter passed them, so both launches can happen. The starter copies
 * the launching activity's extras into ujet_activity_extras so they survive this hop.
 */
package co.lorbemex.android.app.csat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.Logger2
import co.lorbemex.android.SessionCallback
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.csat.rating.CsatRatingDialogFragment

internal class UjetCsatActivity : BaseActivity(), SessionCallback {

    private var newCommState: Boolean = false
    private var activityExtras: Bundle? = null

    override fun initViews() {
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger2.w("Web view is disabled")

            // Show error and exit
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing intent or a missing flag defaults to false, so no plain relaunch happens.
        newCommState = intent?.getBooleanExtra("new_comm_state", false) ?: false
        activityExtras = intent?.extras?.getBundle("ujet_activity_extras")

        if (FragmentUtils.hasNoSdkFragments(this)) {
            val dialog = CsatRatingDialogFragment()
            dialog.show(supportFragmentManager, "CsatRatingDialogFragment")
        }
    }

    override fun onCallStarted() {
        ActivityUtils.finishTask(this)

        if (newCommState) {
            UjetActivity.start(this)
        }

        activityExtras?.let {
            UjetActivity.startWithExtras(this, it)
        }
    }

    override fun onCallEnded() {
        ActivityUtils.finishTask(this)

        if (newCommState) {
            UjetActivity.start(this)
        }

        activityExtras?.let {
            UjetActivity.startWithExtras(this, it)
        }
    }

    companion object  {
        @JvmField
        internal val STARTER = Starter()
    }

    internal class Starter {

        fun start(activity: Activity) {
            val starter = Intent(activity, UjetCsatActivity::class.java)
            // Both flags are OR'd into the existing ones. REORDER_TO_FRONT brings an existing
            // instance of this activity forward instead of creating another.
            starter.flags = starter.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            starter.flags = starter.flags or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            // Pass the current extras along
            activity.intent.extras?.let {
                starter.putExtra("ujet_activity_extras", it)
            }

            activity.startActivity(starter)
        }
    }
}
