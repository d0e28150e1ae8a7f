/*
 * Shows a full-screen incoming-call prompt over the lock screen and keeps it on while a call
 * rings, then hands the accept, decline or timeout outcome to the next step. An
 * IncomingCallPresenter is built in onCreate from the "call_id" and "incoming_call_status" extras,
 * and it drives the screen through the IncomingCallView callbacks. Ringing follows the device
 * ringer mode and is restarted by a broadcast receiver whenever that mode changes. Resources are
 * set up in onCreate and released in onDestroy, where the presenter is also cancelled.
 */
package co.lorbemex.android.activity.incomingcall

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.CallAction
import co.lorbemex.android.IncomingCallPresenter
import co.lorbemex.android.IncomingCallClickListener
import co.lorbemex.android.IncomingCallDeclineListener
import co.lorbemex.android.IncomingCallView
import co.lorbemex.android.Logger3
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.VoiceMailPreferences
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.R
import co.lorbemex.android.common.ui.CircleImageView
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.ui.style.UjetViewStyler

internal class UjetIncomingCallActivity @Keep constructor(): BaseActivity(), IncomingCallView {
    @JvmField
    internal var presenter: IncomingCallPresenter? = null
    private var agentName: TextView? = null
    private var acceptButton: ImageButton? = null
    private var dismissButton: ImageButton? = null
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null
    /**
     * Set by handleRingerMode and cleared by stopRinging; the ringer receiver uses it to ignore
     * mode changes once ringing has stopped.
     */
    private var ringing = false
    /**
     * Holds the last "incoming_call_status" extra seen; an intent without that extra leaves the
     * previous value in place.
     */
    private var callStatus: CallAction? = null

    /**
     * While ringing, a ringer-mode change stops the current sound or vibration and restarts output
     * for the new mode. For example, switching from normal to vibrate stops the ringtone and
     * starts the vibrator. If the broadcast has no mode extra, the -1 default leaves ringing
     * stopped and the flag false, so later broadcasts are ignored.
     */
    private val ringerModeReceiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (!ringing) {
                        return
                    }
                    stopRinging()
                    val mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1)
                    if (mode != -1) {
                        handleRingerMode(mode)
                    }
                }
            }

    override
    fun showConnecting() {
        agentName!!.visibility = View.GONE
    }

    override
    fun showRinging() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
        handleRingerMode(audioManager.ringerMode)
    }

    override
    fun hideControls() {
        Toast.makeText(applicationContext, R.string.ujet_error_call_connect_fail_android, Toast.LENGTH_LONG).show()
    }

    override
    fun showControls() {
        VoiceMailPreferences.store.clearAll(applicationContext)
    }

    override
    fun onCallAccepted() {
        if (isFinishing) {
            return
        }
        stopRinging()
        ActivityUtils.finishTask(this)
    }

    override
    /**
     * Called with false before finishing, which disables both buttons. It then starts
     * UjetCallService as a foreground service with the same call id.
     */
    fun setTimerSeconds(callId: Int) {
        setMuted(false)
        stopRinging()
        ActivityUtils.finishTask(this)

        val intent = Intent(this, UjetCallService::class.java)
        intent.putExtra("call_id", callId)
        ContextCompat.startForegroundService(this, intent)
    }

    override
    fun initViews() {
        if(WebViewErrorHelper.isWebViewMissing(applicationContext)){
            Logger3.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override
    fun showCallerName(callerName: String) {
        agentName!!.text = callerName
        agentName!!.visibility = View.VISIBLE
    }

    /**
     * Cancels the notification posted under this fixed id; a null NotificationManager skips the
     * cancel.
     */
    fun cancelNotification() {
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? ?: return
        service.cancel(100013)
    }

    override
    fun setMuted(muted: Boolean) {
        // Both buttons are enabled only when the argument is true.
        acceptButton!!.isEnabled = muted
        dismissButton!!.isEnabled = muted
    }

    override
    fun isAttached(): Boolean {
        return !isFinishing && !isDestroyed
    }

    override
    fun onBackPressed() {
        // disabled
    }

    override
    fun onCreate(extra: Bundle?) {
        super.onCreate(extra)

        setContentView(R.layout.ujet_activity_incoming_call)
        findViewById<View>(R.id.background).setBackgroundColor(ServiceProvider.provideStyle(this).primaryBackgroundColor)

        val title = getString(R.string.ujet_incoming_call_title) + "..."
        findViewById<TextView>(R.id.title).apply {
            text = title
        }.also {
            UjetViewStyler.overrideTypeface(ServiceProvider.provideStyle(this), it)
            UjetViewStyler.stylePrimaryText(ServiceProvider.provideStyle(this), it)
        }


        findViewById<CircleImageView>(R.id.agent_avatar).apply {
            // The style is looked up twice; the clearing steps before setImageDrawable run only
            // when a default avatar is configured.
            if(ServiceProvider.provideStyle(this@UjetIncomingCallActivity).defaultAvatar != null) {
                background = null
                setImageResource(android.R.color.transparent)
                setImageDrawable(ServiceProvider.provideStyle(this@UjetIncomingCallActivity).defaultAvatar)
            }
        }

        findViewById<TextView>(R.id.agent_name).apply {
            agentName = this
        }.also {
            UjetViewStyler.overrideTypeface(ServiceProvider.provideStyle(this), it)
            UjetViewStyler.styleSecondaryText(ServiceProvider.provideStyle(this), it)
        }

        findViewById<ImageButton>(R.id.accept_call).apply {
            acceptButton = this
        }.also {
            it.setOnClickListener(IncomingCallClickListener(this))
        }


        findViewById<ImageButton>(R.id.dismiss_call).apply {
            dismissButton = this
        }.also {
            it.setOnClickListener(IncomingCallDeclineListener(this))
        }

        ActivityUtils.setStatusBarColor(this, ServiceProvider.provideStyle(this).colorPrimary)
        ActivityUtils.setupLockScreenWindow(this)

        // Disable screen off
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Listen on ringer mode changes
        registerReceiver(ringerModeReceiver, IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION))

        // A status delivered with the launch intent is stored and handed to the presenter's
        // constructor, not dispatched the way onNewIntent does it.
        intent?.let { intent ->
            if (intent.hasExtra("incoming_call_status")) {
                this.callStatus = intent.getSerializableExtra("incoming_call_status") as CallAction?
            }
        }
        // A call coming in, we can dismiss existing notification
        cancelNotification()

        // Built last, after the views and callStatus are set; a missing "call_id" extra gives 0.
        presenter = IncomingCallPresenter(
                ServiceProvider.provideUjetContext(this),
                LocalRepository.getInstance(applicationContext, ServiceProvider.provideConfiguration()),
                ServiceProvider.provideApiClient(applicationContext),
                this,
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideVersionRepository(applicationContext),
                intent.getIntExtra("call_id", 0),
                this.callStatus)
    }

    override
    fun onDestroy() {
        // View references are cleared before teardown; presenter callbacks that arrive later would
        // hit the !! on these fields.
        agentName = null
        acceptButton = null
        dismissButton = null

        // Disable screen off
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        unregisterReceiver(ringerModeReceiver)
        stopRinging()

        // Marks the presenter as cancelled and drops every pending timeout callback, so no queued
        // presenter work reaches this destroyed view.
        presenter!!.canceled = true
        presenter!!.timeoutHandler?.removeCallbacksAndMessages(null)

        cancelNotification()
        super.onDestroy()
    }

    override
    fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When the activity is already running, start() reuses it and the new extras arrive here
        // instead of in onCreate.
        intent?.let {
            if (it.hasExtra("incoming_call_status")) {
                this.callStatus = it.getSerializableExtra("incoming_call_status") as CallAction?
            }
        }
        // A call coming in, we can dismiss existing notification
        cancelNotification()

        // Only accepted and declined statuses are forwarded. Any other status, or one kept from an
        // earlier intent, is handled by the matching branch again.
        if (this.callStatus == CallAction.CallAccepted) {
            presenter!!.onCallAccepted()
        } else if (this.callStatus == CallAction.CallDeclined) {
            presenter!!.onCallDeclined()
        }
    }

    override
    fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the presenter sees each return to the
        // foreground.
        presenter!!.onIncomingCallStart()
    }

    /**
     * Can be called more than once: each handle is stopped and set to null, so a second call does
     * nothing but clear the flag.
     */
    fun stopRinging() {
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }

        if (ringtone != null) {
            ringtone!!.stop()
            ringtone = null
        }

        ringing = false
    }

    /**
     * Starts output for one ringer mode. Silent mode and any exception still end with ringing set
     * to true, so a later mode change can start output through the receiver.
     */
    fun handleRingerMode(mode: Int) {
        try {
            when (mode) {
                AudioManager.RINGER_MODE_SILENT -> { /* do nothing */ }

                AudioManager.RINGER_MODE_VIBRATE -> {
                    vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                    if (vibrator != null) {
                        // The pattern waits 800 ms, then vibrates for 800 ms. Repeat index 0 loops
                        // the whole pattern until cancel() in stopRinging.
                        val pattern = longArrayOf(800, 800)
                        // API 26 and above use the VibrationEffect waveform. Older releases use
                        // the deprecated pattern-and-repeat overload with the same timing.
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator!!.vibrate(VibrationEffect.createWaveform(pattern, 0))
                        } else {
                            vibrator!!.vibrate(pattern, 0)
                        }
                    }
                }

                AudioManager.RINGER_MODE_NORMAL -> {
                    val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    ringtone = RingtoneManager.getRingtone(applicationContext, notification)
                    if (ringtone != null) {
                        ringtone!!.play()
                    }
                }
            }
        } catch (ex: Exception) {
            // ignore
        }

        ringing = true
    }

    override
    /**
     * Finishes this task and then opens the schedule time picker in a new task, passing a null
     * deflection type.
     */
    fun onCallRejected() {
        setMuted(false)
        stopRinging()
        ActivityUtils.finishTask(this)
        val intent = Intent(this, UjetScheduleTimePickerActivity::class.java);
        intent.putExtra("schedule_call_deflection_type", null as String?);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
    }

    companion object {

        @JvmStatic
        fun start(context: Context, callId: Int) {
            val starter = UjetIncomingCallActivity::class.java
            val intent = Intent(context, starter)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("call_id", callId)
            context.startActivity(intent)
        }
    }
}
