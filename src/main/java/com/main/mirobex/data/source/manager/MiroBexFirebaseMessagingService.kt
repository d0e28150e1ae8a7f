/*
 * Receives Firebase Cloud Messaging events for the app and routes each one to the first component
 * that claims it. An incoming message goes first to the Braze base class, then to the UJet
 * handler, and only if neither takes it is it logged, enriched with metadata from its own fields
 * and passed to the Core handler. Token refreshes are passed in turn to AppsFlyer, Core and the
 * UJet token use case. The companion functions are static helpers that flatten a RemoteMessage
 * into string pairs and build an Expo Notification from it.
 */
package com.main.mirobex.data.source.manager

import app.ads.putBooleanParam
import app.ads.putIntArrayParam
import app.ads.putIntParam
import app.ads.putLongArrayParam
import app.ads.putLongParam
import app.ads.putStringArrayParam
import app.ads.putStringParam
import android.content.Context
import android.graphics.Color
import co.lorbemex.android.UjetPushHandler
import com.appsflyer.AppsFlyerLib
import com.braze.Braze
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mirobex.features.ujet.domain.SetUJetFcmToken
import card.bin.DeviceDataProvider
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.notifications.model.triggers.FirebaseNotificationTrigger
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.logging2.Logger2
import notificationcontent.PayloadContentBuilder
import org.json.JSONObject
import push.Core
import expo.modules.notifications.notifications.enums.NotificationPriority
import java.util.Date
import java.util.UUID
import javax.inject.Inject

class MiroBexFirebaseMessagingService : BrazeFirebaseMessagingService() {

    @Inject
    lateinit var braze: Braze

    @Inject
    lateinit var setUJetFcmToken: SetUJetFcmToken

    /**
     * Created in onCreate, so it must not be used before the service has been created.
     */
    private lateinit var ujetPushHandler: UjetPushHandler

    /**
     * Built at construction time with the service as its argument, before onCreate has run and
     * before injection.
     */
    private val handler = Core(this)

    override fun onCreate() {
        super.onCreate()

        // Injection has to run before anything reads braze or setUJetFcmToken; reading either
        // lateinit field earlier throws UninitializedPropertyAccessException.
        DeviceDataProvider.fromApplication(application).inject(this)
        ujetPushHandler = UjetPushHandler(this)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        handler.onDeletedMessages()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The base class sees the message first, so Braze pushes are handled there and then
        // skipped below.
        super.onMessageReceived(remoteMessage)
        if (isBrazePushNotification(remoteMessage)) {
            return
        }

        // A true result means UJet consumed the data payload, and no further handling is done.
        if (ujetPushHandler.handle(remoteMessage.data)) {
            return
        }

        Logger2.logInfoNoProperties("MiroBexFirebaseMessagingService", "onMessageReceived")
        // Core receives the same message object with the collected metadata keys merged into its
        // data.
        handler.onMessageReceived(addMissingData(remoteMessage))
    }

    override fun onNewToken(newToken: String) {
        // Each token consumer is told in turn; an exception from one of them stops the later ones
        // from receiving the token.
        super.onNewToken(newToken)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, newToken)
        handler.onNewToken(newToken)
        setUJetFcmToken.invoke(newToken)
    }

    companion object {

        /**
         * Builds the Expo notification for a message: content comes from the data payload as JSON,
         * the identifier from resolveIdentifier, and the date from sentTime, which is in
         * milliseconds since the epoch.
         */
        fun createNotification(remoteMessage: RemoteMessage, context: Context): Notification {
            val identifier = resolveIdentifier(remoteMessage)
            val nativeContent = PayloadContentBuilder(context)
                .withPayload(JSONObject(remoteMessage.data))
                .build()
            val nativeRequest = createRequest(
                identifier,
                nativeContent,
                FirebaseNotificationTrigger(remoteMessage)
            )
            return Notification(nativeRequest, Date(remoteMessage.sentTime))
        }

        fun createRequest(
            identifier: String,
            content: NotificationContent,
            notificationTrigger: FirebaseNotificationTrigger
        ): NotificationRequest = NotificationRequest(identifier, content, notificationTrigger)

        /**
         * Prefers the data "tag", then the message id, then a fresh random UUID; for data
         * {tag=promo} with id m1 the result is "promo", and with neither present a new value is
         * made on every call, so two calls can disagree.
         */
        fun resolveIdentifier(remoteMessage: RemoteMessage): String =
            remoteMessage.data["tag"] ?: remoteMessage.messageId ?: UUID.randomUUID().toString()

        /**
         * Flattens the message's fields into string pairs kept in insertion order; toMap keeps the
         * last value for a repeated key, so a "priority" pair added inside the notification block
         * replaces the integer one added above.
         */
        fun collectMetadata(remoteMessage: RemoteMessage): Map<String, String> {
            val params = LinkedHashSet<Pair<String, String>>()
            // Compact JSON is used for the array-valued params and for the "body" snapshot.
            val json = Json {
                prettyPrint = false
            }
            params.putStringParam("messageId", remoteMessage.messageId)
            params.putStringParam("collapseKey", remoteMessage.collapseKey)
            params.putStringParam("from", remoteMessage.from)
            params.putStringParam("to", remoteMessage.to)
            params.putStringParam("messageType", remoteMessage.messageType)
            params.putStringParam("senderId", remoteMessage.senderId)
            params.putLongParam("sentTime", remoteMessage.sentTime)
            params.putIntParam("ttl", remoteMessage.ttl)
            params.putIntParam("originalPriority", remoteMessage.originalPriority)
            params.putIntParam("priority", remoteMessage.priority)

            // Notification-only fields are read from the notification payload; a data-only message
            // adds none of them.
            remoteMessage.notification?.apply {
                params.putStringParam("titleLocalizationKey", titleLocalizationKey)
                params.putStringArrayParam("titleLocalizationArgs", titleLocalizationArgs, json)
                params.putStringParam("bodyLocalizationKey", bodyLocalizationKey)
                params.putStringArrayParam("bodyLocalizationArgs", bodyLocalizationArgs, json)
                params.putStringParam("icon", icon)
                params.putStringParam("imageUrl", imageUrl?.toString())
                params.putStringParam("tag", tag)
                params.putStringParam("clickAction", clickAction)
                params.putStringParam("channelId", channelId)
                params.putStringParam("link", link?.toString())
                params.putStringParam("ticker", ticker)
                params.putIntParam("notificationPriority", notificationPriority)
                params.putIntParam("visibility", visibility)
                params.putIntParam("notificationCount", notificationCount)
                params.putIntArrayParam("lightSettings", lightSettings, json)
                params.putLongParam("eventTime", eventTime)
                params.putBooleanParam("localOnly", localOnly)
                params.putBooleanParam("defaultSound", defaultSound)
                params.putBooleanParam("defaultLightSettings", defaultLightSettings)
                params.putBooleanParam("defaultVibrateSettings", defaultVibrateSettings)
                params.putLongArrayParam("vibrateTimings", vibrateTimings, json)
                params.putStringParam(
                    "priority",
                    this.notificationPriority
                        ?.let(NotificationPriority::fromNativeValue)
                        ?.enumValue
                )
                // The raw colour string is kept under "original-color". Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse, and such a colour is
                // then left out of "color".
                params.putStringParam("original-color", this.color)
                params.putIntParam("color", this.color?.let { runCatching { Color.parseColor(it) }.getOrNull() })
                // notificationCount is stored twice, under "notificationCount" and under "badge".
                params.putIntParam("badge", this.notificationCount)
                params.putStringParam("message", this.body)
                params.putBooleanParam("sticky", this.sticky)
                params.putStringParam("title", this.title)
                params.putStringParam("sound", this.sound)
            }
            // "body" is a JSON object of the data payload overlaid by every pair collected so far,
            // with params winning on key clashes; it is added last, so it never contains itself.
            params.putStringParam("body", json.encodeToString(remoteMessage.data + params))
            return params.toMap()
        }

        // Copies the collected metadata into the message data without overwriting existing keys.
        fun addMissingData(remoteMessage: RemoteMessage): RemoteMessage =
            remoteMessage.apply {
                // putIfAbsent keeps existing data values, so a data "title" of "A" survives a
                // notification title of "B"; only collected keys missing from data are added, and
                // the same message object is returned.
                collectMetadata(this).forEach { data.putIfAbsent(it.key, it.value) }
            }
    }
}
