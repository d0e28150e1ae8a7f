/*
 * Fetches a call's current state and announces it when it is still the expected call and is
 * transitioning. On Android Q and later, with the app in the background, it posts a high-priority
 * call notification. That notification has custom collapsed and expanded layouts, accept, decline
 * and full-screen PendingIntents, and a 60-second timeout task. After that, or directly on other
 * versions, it saves the call's VoIP provider and starts the incoming call activity. One helper
 * from the synchronized companion factory serves the whole process, so its handler and callId
 * carry over between calls.
 */
package co.lorbemex.android

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

import co.lorbemex.android.activity.incomingcall.UjetIncomingCallActivity
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.util.DesignUtil

/**
 * callId is the call this request expects; a response for any other id is only logged.
 */
class IncomingCallNotifier(val callId: Int, notifier: PushNotificationSetup) :
    ResultHandler<Call2> {
    val notifier: PushNotificationSetup

    override fun onResponse(request: Request, response: HttpResponse2<Call2>) {
        val call: Call? = response.body
        // Anything other than a 200 with a body is dropped without logging, so no notification or
        // activity follows.
        if (!(response.statusCode == 200 && call != null)) {
            return
        }
        val state: CallStatus? = call.callStatus
        // A mismatched id, a missing state or a state that is not transitioning is logged and ends
        // here, so nothing is posted or started.
        if (call.id != callId || state == null || !state.isTransitioning()) {
            Logger.logInfo("Call %d was already %s", call.id, state?.name)
            return
        }
        Logger.logInfo("Start UjetIncomingCallActivity for call %d", call.id)
        val sdkVer = Build.VERSION.SDK_INT
        // The notification path runs only on Q and later while the app is not in the foreground;
        // otherwise the code goes straight to saving the provider and starting the activity.
        if (sdkVer >= Build.VERSION_CODES.Q && !AppInfoUtils.isAppInForeground(
                notifier.appContext
            )
        ) {
            val agent: Agent? = call.agent
            val helper: IncomingCallNotification = incomingCallNotification(notifier.appContext)
            val context: Context = helper.context2
            val agentName = agent?.displayName ?: ""
            val incomingCallId: Int = call.id
            // The helper is shared by the process, so this overwrites the id of any earlier call
            // it was showing.
            helper.callId = incomingCallId
            // Loads the helper's text on the main thread; the unchecked cast adapts the
            // helper-bound callback to the result type the executor expects.
            helper.notifier.executeOnMain(
                helper.strings,
                LoadTextAction.TextRequest(),
                @Suppress("UNCHECKED_CAST") (ResponseCallback2(helper) as UseCase.ResultCallback<LoadTextAction.TextEvent>)
            )
            // Android 12 and later require each PendingIntent to declare its mutability, so
            // IMMUTABLE is added only there; UPDATE_CURRENT refreshes an existing matching intent
            // instead of creating a new one.
            var flag = PendingIntent.FLAG_UPDATE_CURRENT
            if (sdkVer >= Build.VERSION_CODES.S) {
                flag = flag or PendingIntent.FLAG_IMMUTABLE
            }
            // Three intents come from the helper: one with no call action for tapping the body and
            // for full screen, and one each for accept and decline.
            val launchIntentContent: Intent = helper.createIntent(null)
            val acceptIntent: Intent = helper.createIntent(CallAction.CallAccepted)
            val declineIntent: Intent = helper.createIntent(CallAction.CallDeclined)
            // Distinct request codes keep the three PendingIntents from matching one another, so
            // UPDATE_CURRENT never replaces one with another.
            val launchIntent =
                PendingIntent.getActivity(context, 100014, launchIntentContent, flag)
            val acceptPendingIntent =
                PendingIntent.getActivity(context, 100015, acceptIntent, flag)
            val declinePendingIntent =
                PendingIntent.getActivity(context, 100016, declineIntent, flag)
            // Both views use the same layout. The collapsed one gets transparent button
            // backgrounds but no click handlers. The expanded one, used for heads-up and big
            // content, gets the accept and decline handlers.
            val notifyLayout: RemoteViews =
                RemoteViews(context.getPackageName(), R.layout.ujet_notification_incoming_call)
            val notifyLayoutExpanded: RemoteViews =
                RemoteViews(context.getPackageName(), R.layout.ujet_notification_incoming_call)

            // Check style
            val style: UjetStyle = ServiceProvider.provideStyle(context)
            // Without a default avatar in the style, the layout's own icon is left in place.
            if (style.defaultAvatar != null) {
                notifyLayout.setImageViewBitmap(
                    R.id.icon,
                    DesignUtil.getBitmapFromDrawable(style.defaultAvatar)
                )
                notifyLayoutExpanded.setImageViewBitmap(
                    R.id.icon,
                    DesignUtil.getBitmapFromDrawable(style.defaultAvatar)
                )
            }
            val title: String = context.getString(R.string.ujet_incoming_call_title)
            notifyLayout.setTextViewText(R.id.title, title)
            // Night mode switches the title and agent name to their dark-theme colours; the
            // expanded view makes the same choice by passing the chosen resource id to getColor.
            notifyLayout.setTextColor(
                R.id.title,
                if (helper.isNightMode()) DesignUtil.getColor(
                    context,
                    R.color.ujet_white
                ) else DesignUtil.getColor(context, R.color.ujet_incoming_call_title)
            )
            notifyLayout.setTextViewText(R.id.agent_name, agentName)
            notifyLayout.setTextColor(
                R.id.agent_name,
                if (helper.isNightMode()) DesignUtil.getColor(
                    context,
                    R.color.ujet_incoming_call_name_dark
                ) else DesignUtil.getColor(context, R.color.ujet_incoming_call_name)
            )
            notifyLayout.setInt(R.id.accept_call, "setBackgroundResource", android.R.color.transparent)
            notifyLayout.setInt(R.id.decline_call, "setBackgroundResource", android.R.color.transparent)
            notifyLayoutExpanded.setTextViewText(R.id.title, title)
            notifyLayoutExpanded.setTextColor(
                R.id.title, DesignUtil.getColor(
                    context,
                    if (helper.isNightMode()) R.color.ujet_white else R.color.ujet_incoming_call_title
                )
            )
            notifyLayoutExpanded.setTextViewText(R.id.agent_name, agentName)
            notifyLayoutExpanded.setTextColor(
                R.id.agent_name,
                DesignUtil.getColor(
                    context,
                    if (helper.isNightMode()) R.color.ujet_incoming_call_name_dark else R.color.ujet_incoming_call_name
                )
            )
            notifyLayoutExpanded.setOnClickPendingIntent(
                R.id.accept_call,
                acceptPendingIntent
            )
            notifyLayoutExpanded.setOnClickPendingIntent(
                R.id.decline_call,
                declinePendingIntent
            )
            // The call category, high priority and a full-screen intent let the heads-up layout
            // appear, and public visibility shows the full content on the lock screen.
            val builder: NotificationCompat.Builder = helper.createBuilder(
                "ujet_incoming_call_notification"
            )
                .setSmallIcon(R.drawable.ujet_ic_call_white_img) // the status icon
                .setContentTitle(context.getString(R.string.ujet_incoming_call_title))
                .setContentText(agentName)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true) // auto dismissed after tapped
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(launchIntent) // the contents intent
                .setCustomContentView(notifyLayout) // for the collapsed layout
                .setCustomHeadsUpContentView(notifyLayoutExpanded) // for the heads-up layout
                .setCustomBigContentView(notifyLayoutExpanded) // for the expanded layout
                .setFullScreenIntent(launchIntent, true) // set a full screen intent

            // Post a notification
            val notificationManager: NotificationManager? =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null) {
                // The notification id is fixed, so a newer incoming call replaces the earlier
                // notification instead of adding a second one.
                notificationManager.notify(100013, builder.build())
            }

            // Set a handler to timeout
            val handler = helper.handler
            // The helper keeps a single handler; an existing one has all its pending callbacks and
            // messages cleared, so only the newest call's timeout stays scheduled.
            if (handler == null) {
                helper.handler = Handler()
            } else {
                handler.removeCallbacksAndMessages(null)
            }
            // After 60,000 ms the timeout task runs with the id of the call that scheduled it.
            helper.handler!!.postDelayed(
                IncomingCallTimeoutTask(
                    helper,
                    incomingCallId
                ), 60000L
            )
        }
        // This runs for every call that passed the checks, whether or not a notification was
        // posted.
        val localRepository: LocalRepository =
            LocalRepository.getInstance(notifier.appContext, ServiceProvider.provideConfiguration())
        localRepository.setPreferredVoipProvider(call.voipProvider)
        UjetIncomingCallActivity.start(notifier.appContext, call.id)
    }

    override fun onFailure(request: Request, t: Throwable) {
        // A network failure only logs; no notification or activity is started.
        Logger.logWarning("Can't get call $callId")
    }

    init {
        this.notifier = notifier
    }

    companion object {
        /**
         * Created lazily on first use and kept for the life of the process; nothing here resets
         * it.
         */
        private var helperInstance: IncomingCallNotification? = null

        /**
         * One helper for the process, so a newer incoming call replaces the older one's
         * notification timeout.
         */
        @Synchronized
        fun incomingCallNotification(context: Context): IncomingCallNotification =
            helperInstance ?: IncomingCallNotification(
                context,
                ServiceProvider.provideApiManager(context),
                LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideChooseLanguage(context)
            ).also { helperInstance = it }
    }
}
