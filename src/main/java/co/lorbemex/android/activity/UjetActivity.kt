/*
 * Hosts the SDK's entry screen and lets a SessionController drive it through the CallView4
 * methods. On creation the launching intent is parsed for a pending call id, taken from a deep
 * link carrying a nonce or from a pstn_call_id extra. A nonce triggers re-authentication, and the
 * parsed values are handed to the presenter. The presenter's view calls either swap SDK fragments
 * in place, or finish this activity and launch another activity or service. onNewIntent repeats
 * the parsing for a reused instance and asks the presenter to start the IVR call, while back
 * handling pops fragments or closes the activity.
 */
package co.lorbemex.android.activity

import android.Manifest.permission.READ_PHONE_STATE
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.CallView4
import co.lorbemex.android.ClearSessionRequest
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.FragmentTransactions
import co.lorbemex.android.LoadingStateFragment
import co.lorbemex.android.Logger
import co.lorbemex.android.PermissionHelper
import co.lorbemex.android.R
import co.lorbemex.android.SaveInAppIvrCallUseCase
import co.lorbemex.android.ServiceChecker
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SessionController
import co.lorbemex.android.UserDataCleaner
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.AuthManager
import co.lorbemex.android.ChannelType
import co.lorbemex.android.app.call.inappivr.incall.UjetInAppIvrActivity
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.call.scheduled.call.UjetScheduledCallActivity
import co.lorbemex.android.app.channel.ChannelFragment
import co.lorbemex.android.app.chat.UjetChatActivity
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.clean.presentation.entry.EntryFragment
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.clean.presentation.webpage.WebPageFragment
import co.lorbemex.android.clean.util.VoipAvailability
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.service.UjetInAppIvrCallService

class UjetActivity : BaseActivity(), CallView4 {
    /**
     * Built at the end of onCreate from the parsed intent values, so it is usable only from
     * onCreate onward (onResume, onNewIntent).
     */
    lateinit var presenter: SessionController
    /**
     * Holds the nonce and auth token; onCreate, onNewIntent and resetSession write the nonce
     * through it.
     */
    lateinit var fragmentNavigator: AuthManager
    /**
     * This field and the three after it are reset to null at the start of every parseIntent call
     * and refilled only from that intent.
     */
    var pendingNonce: String? = null
    var pendingCallId: Int? = null
    var fromDeepLink: Boolean? = null
    /**
     * Unlike the fields above, parseIntent never clears this, so an intent without ivr_mode keeps
     * the value from the previous intent.
     */
    var ivrModeFlag: Boolean? = null
    var newCommState: Boolean? = null
    /**
     * Set in onCreate and fully dismantled and nulled in onDestroy.
     */
    var voipAvailability: VoipAvailability? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ujet_activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ServiceProvider.provideStyle(this).colorPrimary)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = getString(R.string.ujet_greeting_navigation_title).uppercase()
            setDisplayHomeAsUpEnabled(true)
        }
        window.statusBarColor = ServiceProvider.provideStyle(this).colorPrimaryDark
        // Must be assigned before the nonce branch below, which uses it.
        fragmentNavigator = ServiceProvider.provideAuthManager(this)

        // parseIntent also returns true for a pstn_call_id extra, but only the deep-link case has
        // a nonce, so only it re-authenticates.
        if (parseIntent(intent) && pendingCallId != null && pendingNonce != null) {
            // The old token is dropped and the new nonce stored before authenticate runs, in that
            // order.
            fragmentNavigator.invalidateAuthToken()

            fragmentNavigator.setNonce(pendingCallId!!, pendingNonce!!)
            fragmentNavigator.authenticate()
        }

        // Created after parseIntent so it receives this intent's call id and flags, which are null
        // when the intent carried none.
        presenter = SessionController(
            this,
            ServiceProvider.provideUjetContext(this),
            LocalRepository.getInstance(this, ServiceProvider.provideConfiguration()),
            ServiceProvider.provideUseCaseHandler(),
            SaveInAppIvrCallUseCase(ServiceProvider.provideChatRepository(this)),
            ClearSessionRequest(ServiceProvider.provideChatRepository(this)),
            ServiceProvider.provideSettingsRepository(this),
            pendingCallId,
            fromDeepLink,
            ivrModeFlag,
            newCommState
        )

        WebViewErrorHelper.webViewErrorShown = false
        UserDataCleaner.callback = null

        // The availability tests are started immediately and run on the background executor.
        voipAvailability = VoipAvailability(
            this,
            ServiceProvider.provideApiClient(this),
            ServiceProvider.provideAppExecutors().backgroundExecutor
        )
            .apply { runAllTests() }
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onSupportNavigateUp(): Boolean {
        handleBack()
        return true
    }

    fun handleBack() {
        val fragmentManager = supportFragmentManager

        if (null == fragmentManager) {
            finish()
            return
        }

        val stackSize = fragmentManager.backStackEntryCount

        // If we have more than one fragment background stack, go back.
        // Else, close the activity.
        if (stackSize > 1) {
            // With two entries, popping leaves the first fragment visible; with one, popping would
            // leave an empty container, so the activity finishes instead.
            fragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>, grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1 is the one startInAppIvr uses for READ_PHONE_STATE, the only permission
        // requested, so only the first result is checked; calling startInAppIvr again now passes
        // its permission check.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startInAppIvr()
        }
    }

    override fun onDestroy() {
        // Drops every reference the availability checker holds (activity, client, executor, web
        // view, listener) and detaches the web view from its parent before releasing it, then
        // clears the field itself.
        voipAvailability?.apply {
            this.activity = null
            this.client = null
            this.executor = null
            this.webView?.run {
                if (parent is ViewGroup) (parent as ViewGroup).removeView(this@apply.webView)
            }
            this.webView = null
            this.listener = null
        }.also { voipAvailability = null }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from a permission dialog.
        presenter.resumeSession()
        // Notification permission is requested again on each resume for as long as it is missing.
        if (!PermissionHelper.hasNotificationPermission(this)) {
            PermissionHelper.requestNotificationPermission(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // repeatCount 0 limits this to the first press, ignoring auto-repeat while the key is
        // held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val fragmentManager = supportFragmentManager
            val emailFragment = fragmentManager.findFragmentByTag("EmailFragment")
            val psaFragment = fragmentManager.findFragmentByTag("PSA Fragment")
            val loadingStateFragment =
                fragmentManager.findFragmentByTag("LoadingStateFragment")

            // Priority order: a visible loading fragment closes the activity outright, then the
            // email fragment, then the PSA fragment, else normal back handling; the tags match
            // those used when the fragments were added.
            if (loadingStateFragment != null) {
                finish()
            } else if (emailFragment != null) {
                (emailFragment as EmailFragment).handleKeyCode(keyCode)
            } else if (psaFragment != null) {
                val psa = psaFragment as PsaFragment
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    psa.confirmExit(false)
                }
            } else {
                handleBack()
            }
            // Consuming the event keeps the framework's default back handling from running as
            // well.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Example: a deep link with call_id=42 and a nonce re-authenticates and calls
        // startIvrCall(42, true) in the first block, and the second block is skipped because the
        // nonce is set; an extra pstn_call_id=7 skips the first block and calls startIvrCall(7,
        // false) in the second.
        if (parseIntent(intent)) {
            if (pendingCallId != null && pendingNonce != null) {
                fragmentNavigator.invalidateAuthToken()
                fragmentNavigator.setNonce(pendingCallId!!, pendingNonce!!)
                fragmentNavigator.authenticate()
                presenter.startIvrCall(pendingCallId!!, true)
                // The in-app IVR screen is launched only when this activity is not finishing or
                // destroyed and the IVR service is not already running.
                if (presenter.view.isAttached() && !presenter.view.isInAppIvrServiceRunning()) {
                    presenter.view.startInAppIvr()
                }
            }
            // fromDeepLink is set whenever a call id was found. Deep-link intents with a nonce are
            // handled above, so this block runs for pstn_call_id intents.
            val callId = pendingCallId
            val deepLink = fromDeepLink
            if (callId != null && deepLink != null && pendingNonce == null) {
                presenter.startIvrCall(callId, deepLink)
                if (presenter.view.isAttached() && !presenter.view.isInAppIvrServiceRunning()) {
                    presenter.view.startInAppIvr()
                }
            }
            // Applied for any intent that yielded a call id, using the possibly carried-over flag.
            ivrModeFlag?.let { presenter.isInAppIvr = it }
        }
    }

    fun parseIntent(intent: Intent?): Boolean {
        pendingNonce = null
        pendingCallId = null
        fromDeepLink = null
        newCommState = null
        // Returns false for a null intent, after the fields have already been cleared.
        if (intent == null) return false


        if (intent.hasExtra("ivr_mode")) {
            ivrModeFlag = intent.getBooleanExtra("ivr_mode", false)
        }

        if (intent.hasExtra("new_comm_state")) {
            newCommState = intent.getBooleanExtra("new_comm_state", false)
        }

        var callIdFound = false

        // Try and receive inappIVR from the deepLink and get state from android Intent parameters
        if (intent.data != null) {
            // Set true for any data URI, even one whose call id turns out invalid; the extras
            // fallback below overwrites it with false when it finds an id.
            fromDeepLink = true
            val data = intent.data!!
            val nonce = data.getQueryParameter("nonce")
            var callId = 0
            try {
                // A missing call_id passes null to parseInt, which throws NumberFormatException,
                // so callId stays 0 and the link is rejected below.
                callId = Integer.parseInt(data.getQueryParameter("call_id"))
            } catch (e: NumberFormatException) {
                // swallow
            }

            // Both parts are required: call_id must be positive and the nonce present; call_id=0
            // or a missing nonce falls through to the extras.
            if (callId > 0 && nonce != null) {
                pendingCallId = callId
                pendingNonce = nonce
                callIdFound = true
            }
        }

        if (!callIdFound) {
            val extras = intent.extras
            if (extras != null) {
                // DEFAULT_ID is 0, so a missing extra fails the positive check and nothing is set.
                val pstnCallId = extras.getInt("pstn_call_id", DEFAULT_ID)
                if (pstnCallId > 0) {
                    pendingCallId = pstnCallId
                    fromDeepLink = false
                    callIdFound = true
                }
            }
        }
        // True only when a positive call id was stored in pendingCallId by one of the two paths.
        return callIdFound
    }

    override fun showMenu(hasFaq: Boolean) {
        val fragment = MenuFragment()

        val arguments = Bundle()
        // Menu id 0 is used both in the arguments and in the fragment tag below, so the two stay
        // consistent.
        arguments.putInt("menu_id", 0)
        arguments.putBoolean("faq_status", hasFaq)
        arguments.putBoolean("fetch_audible_messages", true)
        fragment.arguments = arguments

        FragmentTransactions.replaceSdkFragments(
            this, fragment, MenuFragment.formatTag(
                0
            )
        )
    }

    override fun showPhoneNumberInput() {
        FragmentTransactions.replaceSdkFragments(
            this@UjetActivity,
            PhoneNumberInputFragment.Factory.create(),
            "PhoneNumberInputFragment"
        )
    }

    override fun openXWebview() {
        FragmentTransactions.replaceSdkFragments(
            this@UjetActivity,
            WebPageFragment(),
            WebPageFragment.tag()
        )
    }

    override fun openCsat() {
        // The activity finishes before the next one starts; the original launch extras are passed
        // on under ujet_activity_extras.
        finish()
        val intent = Intent(this, UjetCsatActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        this.intent.extras?.let { intent.putExtra("ujet_activity_extras", it) }
        startActivity(intent)
    }

    override fun openSurvey() {
        // Same hand-off as openCsat: finish, then forward the launch extras.
        finish()
        val intent = Intent(this, UjetSurveyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        this.intent.extras?.let {
            intent.putExtra("ujet_activity_extras", it)
        }
        startActivity(intent)
    }

    override fun openScheduledCall() {
        // Same hand-off pattern, forwarding the launch extras when present.
        finish()
        val intent = Intent(this, UjetScheduledCallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        if (null != this.intent.extras) {
            intent.putExtra("ujet_activity_extras", this.intent.extras)
        }
        startActivity(intent)
    }

    override fun openCallActivity() {
        // Unlike the other hand-offs, no launch extras are forwarded.
        finish()
        val intent = Intent(this, UjetCallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    override fun showLoadingState(channel: ChannelType) {
        val fragment = LoadingStateFragment()
        val arguments = Bundle()
        arguments.putString("channel_type", channel.name)
        arguments.putBoolean("fetch_menu_details", true)

        fragment.arguments = arguments

        // The tag must stay LoadingStateFragment because onKeyDown looks it up to close the
        // activity on back.
        FragmentTransactions.replaceSdkFragments(
            this,
            fragment,
            "LoadingStateFragment"
        )
    }

    override fun initViews() {}

    override fun isAttached(): Boolean {
        // Checked in onNewIntent before launching the in-app IVR screen.
        return !isFinishing && !isDestroyed
    }

    override fun isEmpty(): Boolean {
        // Judged by FragmentTransactions over SDK fragments, whereas isFragmentStackEmpty below
        // looks only at the back stack count.
        return FragmentTransactions.hasNoSdkFragments(this)
    }

    override fun isFragmentStackEmpty(): Boolean {
        if (supportFragmentManager.backStackEntryCount == 0) {
            return true
        }
        return false
    }

    override fun showEntry() {
        FragmentTransactions.replaceSdkFragments(
            this,
            EntryFragment(),
            "EntryFragment"
        )
    }

    override fun resetSession() {
        // DEFAULT_ID with a null nonce clears the pending session.
        fragmentNavigator.setNonce(DEFAULT_ID, null)
    }

    override fun isChatServiceRunning(): Boolean {
        return ServiceChecker.isServiceRunning(this, UjetChatService::class.java)
    }

    override fun isCallServiceRunning(): Boolean {
        return ServiceChecker.isServiceRunning(this, UjetCallService::class.java)
    }

    override fun showCallEnded() {
        // The activity always closes; the chat activity is opened only when the chat service is
        // running, otherwise just a warning is logged.
        finish()
        val chatIntent = Intent(this, UjetChatActivity::class.java)
        if (!ServiceChecker.isServiceRunning(this, UjetChatService::class.java)) {
            Logger.logWarning("Try to start chat activity without chat service")
        } else {
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(chatIntent)
        }
    }

    override fun startInAppIvr() {
        // On API 31 and above, the in-app IVR needs READ_PHONE_STATE unless the option says to
        // ignore it. When it is missing, the permission is requested and the IVR is started again from
        // onRequestPermissionsResult once it is granted.
        if (Build.VERSION.SDK_INT >= 31
            && !ServiceProvider.provideConfiguration().isIgnoreReadPhoneStatePermission
            && ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the one onRequestPermissionsResult matches to retry.
            ActivityCompat
                .requestPermissions(
                    this,
                    arrayOf(READ_PHONE_STATE),
                    1)
            return
        }

        // The IVR screen replaces this activity, which finishes right after starting it.
        UjetInAppIvrActivity.start(this)
        finish()
    }

    override fun stopInAppIvrService() {
        this.stopService(Intent(this, UjetInAppIvrCallService::class.java))
    }

    override fun isInAppIvrServiceRunning(): Boolean {
        return ServiceChecker.isServiceRunning(this, UjetInAppIvrCallService::class.java)
    }

    override fun showChannel() {
        val fragment = ChannelFragment()
        val bundle = Bundle()
        bundle.putBoolean("fetch_menu_details", true)
        fragment.arguments = bundle
        FragmentTransactions.replaceSdkFragments(
            this,
            fragment,
            "ChannelFragment"
        )
    }

    override fun startCall(callId: Int) {
        // No screen is started here; the call service is started in the foreground with the call
        // id, after this activity finishes.
        finish()
        val intent = Intent(this, UjetCallService::class.java)
        intent.putExtra("call_id", callId)
        ContextCompat.startForegroundService(this, intent)
    }

    override fun showDialog(tag: String): Boolean {
        val result = super.showDialog(tag)
        // When the dialog is shown, the toolbar title is restored to the greeting title,
        // uppercased as in onCreate.
        if (result) {
            supportActionBar?.setTitle(getString(R.string.ujet_greeting_navigation_title).uppercase())
        }
        return result
    }

    override fun showPsa() {
        // The tag must stay PSA Fragment for the onKeyDown lookup that asks the PSA to confirm
        // exit.
        FragmentTransactions.replaceSdkFragments(
            this,
            PsaFragment(),
            "PSA Fragment"
        )
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, UjetActivity::class.java)
            // parseIntent reads this extra into newCommState, which is passed to the
            // SessionController.
            intent.putExtra("new_comm_state", true)
            // NEW_TASK lets a non-Activity context start the activity; REORDER_TO_FRONT brings an
            // existing instance forward instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startInIvrMode(context: Context, inIvrMode: Boolean) {
            val intent = Intent(context, UjetActivity::class.java)
            // Sets ivr_mode, which parseIntent stores and onNewIntent applies to
            // presenter.isInAppIvr.
            intent.putExtra("ivr_mode", inIvrMode)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithExtras(context: Context, extras: Bundle?) {
            // Only ivr_mode is read from the extras; null extras start with it set to false.
            extras?.let {
                startInIvrMode(context, extras.getBoolean("ivr_mode", false))
            } ?: startInIvrMode(context, false)
        }

        /**
         * Doubles as the missing-extra fallback and the reset value; since valid call ids must be
         * positive, 0 means no call.
         */
        const val DEFAULT_ID = 0
    }
}
