/*
 * Hosts the in-call screen: it styles the window for the lock screen, builds an InCallFragment
 * from the error extras of the launching intent, and sends the back key to whichever input screen
 * is showing. The error state lives in three fields that readErrorExtras rewrites from each intent
 * before a fragment is built. A later intent either rebuilds the in-call fragment with fresh error
 * state or, when it carries "ujet_menu_id", replaces it with the call-interrupted dialog.
 * Launcher.launch starts the activity, or brings it forward, with no extras, so the screen shows
 * no errors.
 */
package co.lorbemex.android.app.call.incall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.Logger3
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.call.scheduled.timepicker.ScheduleTimePickerFragment

class UjetCallActivity : BaseActivity() {
    /**
     * Set only by readErrorExtras, and true only when the intent had error code 409 together with
     * a non-empty error message.
     */
    private var hasConnectError = false
    private var errorReason: String? = null
    private var errorMessage: String? = null

    override fun initViews() {
        // Check whether webView is enabled to show errors or not
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger3.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    /**
     * With more than one back-stack entry the top entry is popped; with one entry or none the
     * activity finishes.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ujet_activity_in_call)
        // Style status bar with provided primary color.
        val style = ServiceProvider.provideStyle(this)
        window.statusBarColor = style.colorPrimary
        ActivityUtils.setupLockScreenWindow(this)

        // Must run before the fragment is built, because newInstance reads the three error fields
        // that this sets.
        readErrorExtras(intent)
        // Add the in-call screen only if it isn't there yet
        if (supportFragmentManager.findFragmentByTag(InCallFragment::class.java.simpleName) == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragment_container, InCallFragment.newInstance(
                        errorReason, errorMessage,
                        hasConnectError
                    ), InCallFragment::class.java.simpleName
                )
                .commit()
        }

        Logger3.logDebug("UjetCallActivity is created")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first event of a held back key is handled here, and repeats go to the default
        // handling. Screens are checked in a fixed order: email, then phone number, then time
        // picker, then the plain back-stack rule.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val emailFragment =
                supportFragmentManager.findFragmentByTag(EmailFragment::class.java.simpleName)
            val scheduleTimePickerFragment =
                supportFragmentManager.findFragmentByTag(ScheduleTimePickerFragment::class.java.simpleName)
            val phoneNumberInputFragment =
                supportFragmentManager.findFragmentByTag(PhoneNumberInputFragment::class.java.simpleName)

            if (emailFragment is EmailFragment) {
                emailFragment.handleKeyCode(keyCode)
            } else if (phoneNumberInputFragment is PhoneNumberInputFragment) {
                // The phone number screen goes back to the screen before it.
                phoneNumberInputFragment.onBackPressed()
            } else if (scheduleTimePickerFragment is ScheduleTimePickerFragment) {
                // The picker pops itself, or closes the activity when it is the only screen.
                scheduleTimePickerFragment.showEmptyMessage()
            } else {
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
            }
            // Consumes the key so the default back handling does not run as well.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger3.logInfo("Started the call activity with new intent")
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        val currentCallFragment =
            fragmentManager.findFragmentByTag(InCallFragment::class.java.simpleName)

        // The removal shares one transaction with the add or the dialog show, so the old in-call
        // screen leaves in the same commit.
        if (currentCallFragment != null) {
            transaction.remove(currentCallFragment)
        }

        // Without a menu id the intent is treated as a plain relaunch, such as one from launch(),
        // and the error fields are read again, which clears any earlier error.
        if (!intent.hasExtra("ujet_menu_id")) {
            readErrorExtras(intent)
            transaction.add(
                R.id.fragment_container, InCallFragment.newInstance(
                    errorReason, errorMessage, hasConnectError
                ), InCallFragment::class.java.simpleName
            ).commit()
        } else {
            // The message falls back to an empty string when its extra is absent; show() adds the
            // dialog to this transaction and commits it.
            val fragment = CallInterruptedDialogFragment()
            val intentExtras: Bundle? = intent.extras
            fragment.setMessage(intentExtras?.getString("ujet_message_extra") ?: "")
            fragment.setMenuId(intentExtras?.getInt("ujet_menu_id") ?: 0)
            fragment.show(
                transaction,
                CallInterruptedDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * A field whose extra is absent is cleared, so a new intent without error extras shows no
     * error.
     */
    private fun readErrorExtras(intent: Intent?) {
        errorReason = intent?.getStringExtra("error_reason")

        if (intent != null && intent.hasExtra("error_code")) {
            val networkCode = intent.getIntExtra("error_code", 0)
            var message =
                if (intent.hasExtra("error_message")) intent.getStringExtra(
                    "error_message"
                ) else null

            // For example, code 409 with message "Busy" keeps "Busy" and sets hasConnectError.
            // Code 409 with no message, or any other code, replaces the message with the generic
            // connect-failure string.
            if (networkCode == 409 && !message.isNullOrEmpty()) {
                hasConnectError = true
            } else {
                hasConnectError = false
                message = getString(R.string.ujet_error_call_connect_fail_android)
            }

            errorMessage = message
        } else {
            hasConnectError = false
            errorMessage = null
        }
    }

    companion object Launcher {

        fun launch(context: Context) {
            val intent = Intent(context, UjetCallActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it, and
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }
    }
}
