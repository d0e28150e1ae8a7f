/*
 * Hosts the survey screen in its own task, with a toolbar tinted by the primary style color and a
 * SurveyFragment added when FragmentUtils reports no SDK fragments. Starter launches it from
 * another activity and nests that activity's extras under one key; onCreate reads them back along
 * with a new_comm_state flag. When the survey finishes, either return callback finishes the task
 * and then reopens UjetActivity according to those two values. The back button is ignored, so
 * leaving goes through the SurveyListener callbacks.
 */
package co.lorbemex.android.app.survey

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.Logger3
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SurveyListener
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.survey.rating.SurveyFragment

class UjetSurveyActivity : BaseActivity(), SurveyListener {
    private var newCommState = false
    private var activityExtras: Bundle? = null

    override fun initViews() {
        // Only logs and shows an error when WebView is unavailable; creation continues either way.
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger3.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override fun onCreate(instance: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views created from here
        // on.
        setTheme(R.style.Theme_Ujet_Bridge_NoToolBar)
        super.onCreate(instance)
        setContentView(R.layout.ujet_activity_survey)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ServiceProvider.provideStyle(this).colorPrimary)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }

        val intent = intent
        // Defaults to false when the intent or the extra is missing.
        newCommState = intent?.getBooleanExtra(NEW_COMM_STATE, false) ?: false
        activityExtras = intent?.extras?.getBundle(UJET_ACTIVITY_EXTRAS)
        // Guards against adding a second SurveyFragment, for example when the activity is
        // recreated with its fragments restored.
        if (FragmentUtils.hasNoSdkFragments(this)) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = SurveyFragment()
            transaction.add(R.id.fragment_container, fragment, "SurveyFragment")
            transaction.commit()
        }

        Logger3.logDebug("UjetSurveyActivity is created")
    }

    /**
     * Left empty so that the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    /**
     * Same steps as returnToUjet: if the flag is set and extras exist, both start calls run one
     * after the other.
     */
    override fun returnToUjetAfterSurvey() {
        ActivityUtils.finishTask(this)
        if (newCommState) {
            UjetActivity.start(this)
        }

        activityExtras?.let {
            UjetActivity.startWithExtras(this, it)
        }
    }

    override fun returnToUjet() {
        ActivityUtils.finishTask(this)
        if (newCommState) {
            UjetActivity.start(this)
        }

        activityExtras?.let {
            UjetActivity.startWithExtras(this, it)
        }
    }

    /**
     * Launches with NEW_TASK and REORDER_TO_FRONT and nests the caller's extras under
     * UJET_ACTIVITY_EXTRAS, which onCreate reads into activityExtras.
     */
    class Starter {
        fun start(activity: Activity) {
            val intent = Intent(activity, UjetSurveyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            val extras = activity.intent.extras
            if (extras != null) {
                intent.putExtra(UJET_ACTIVITY_EXTRAS, extras)
            }
            activity.startActivity(intent)
        }
    }

    companion object {
        val starter = Starter()
        private const val NEW_COMM_STATE = "new_comm_state"
        private const val UJET_ACTIVITY_EXTRAS = "ujet_activity_extras"
    }
}
