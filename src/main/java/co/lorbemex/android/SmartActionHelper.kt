/*
 * Reports smart action progress to the server and cancels locally cached smart actions. Each type
 * string ("verification", "photo", "video", "text") maps to a state object fetched from
 * SmartActionsFactory. That object either supplies notified and ended times or is marked canceled
 * and saved to file. Requests are built against the API's base URL, with the communication type
 * and id as path parts, and queued on its runner. The methods return without waiting for a reply.
 */
package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object SmartActionHelper {

    fun getUtcTimestamp(): String {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared; the trailing Z is a literal that matches only because the zone is set to UTC
        // below.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        val timezone = TimeZone.getTimeZone("UTC")
        dateFormat.timeZone = timezone
        return dateFormat.format(Date())
    }

    @JvmStatic
    fun notifySmartActionReceived(
        apiManager: UjetApi,
        agentTalkCommunicationType: String,
        agentTalkCommunicationId: Int,
        smartActionId: Int
    ) {
        // The reply is only logged: 200 and 204 count as delivered, any other code is logged with
        // its number, and a transport failure logs the throwable; nothing is retried or returned.
        val callback = object : ResultHandler<Map<*, *>> {
            override fun onFailure(httpRequest: Request, throwable: Throwable) {
                logw(throwable, "Notifying smart action received request failed")
            }

            override fun onResponse(httpRequest: Request, response: HttpResult<Map<*, *>>) {
                val statusCode = response.statusCode

                if (statusCode == 200 || statusCode == 204) {
                    logi("Notified smart action received request")
                } else {
                    logw("Failed to notify smart action received request with code : %d", statusCode)
                }
            }
        }

        // A PUT without a body; the communication and the smart action are identified by the path
        // alone.
        val httpRequest = HttpRequest.RequestBuilder(
            apiManager.baseUrl,
            "{commType}/{commId}/smart_actions/{smartActionId}/notified", HttpMethod.Put
        )
            .addPathParam("commType", agentTalkCommunicationType)
            .addPathParam("commId", agentTalkCommunicationId)
            .addPathParam("smartActionId", smartActionId)
            .build()

        apiManager.apiRunner.enqueue(httpRequest, Map::class.java, callback)
    }

    @JvmStatic
    fun cancelSmartAction(smartActionType: String) {
        // Unknown type strings fall through and change nothing; each known type marks its cached
        // state canceled and writes it to file right away.
        when (smartActionType) {
            "verification" -> {
                val verificationCache = SmartActionsFactory.get(VerificationCache::class.java)
                verificationCache.status = "canceled"
                verificationCache.saveToFile()
            }

            "photo" -> {
                val photosState = SmartActionsFactory.get(AttachPhotosState::class.java)
                photosState.markCanceled("canceled")
                photosState.saveToFile()
            }

            "video" -> {
                val videosCache = SmartActionsFactory.get(AttachVideosCache::class.java)
                videosCache.cancel("canceled")
                videosCache.saveToFile()
            }

            "text" -> {
                val textCache = SmartActionsFactory.get(AttachTextCache::class.java)
                textCache.setStatus("canceled")
                textCache.saveToFile()
            }
        }
    }

    @JvmStatic
    fun sendPreSessionSmartActionStatus(
        apiManager: UjetApi,
        localRepository: LocalRepository,
        smartActionType: String?,
        status: String,
        queuePosition: Int
    ) {
        // Without an ongoing communication or a type, nothing is sent.
        val communication = localRepository.ongoingCommunication ?: return
        val type = communication.communicationType
        val id = communication.id
        if (smartActionType == null) return
        var notifiedAt: String? = null
        var endedAt: String? = null
        when (smartActionType) {
            "verification" -> {
                notifiedAt = SmartActionsFactory.get(VerificationCache::class.java)
                    .notifiedAt
                endedAt = SmartActionsFactory.get(VerificationCache::class.java)
                    .endedAt
            }

            "photo" -> {
                notifiedAt = SmartActionsFactory.get(AttachPhotosState::class.java)
                    .getNotifiedAt()
                endedAt = SmartActionsFactory.get(AttachPhotosState::class.java)
                    .getEndedAt()
            }

            "video" -> {
                notifiedAt = SmartActionsFactory.get(AttachVideosCache::class.java).notifiedAt
                endedAt = SmartActionsFactory.get(AttachVideosCache::class.java).endedAt
            }

            "text" -> {
                notifiedAt = SmartActionsFactory.get(AttachTextCache::class.java)
                    .getNotifiedAt()
                endedAt = SmartActionsFactory.get(AttachTextCache::class.java)
                    .getEndedAt()
            }
        }
        // An unknown type leaves notifiedAt null, as does a known action whose cache holds no
        // notified time, and then no report is sent; endedAt may stay null.
        if (notifiedAt == null) return

        // isBrandNew is true while SmartActionManager has not yet been initialized.
        val isBrandNew = !SmartActionManager.initialized
        // The SmartAction is wrapped in a PreSessionDataHolder, and that holder is serialized as
        // the POST body.
        val preSessionStatus = PreSessionDataHolder().apply {
            val preSessionData = SmartAction(
                smartActionType, notifiedAt, endedAt, isBrandNew, queuePosition, status
            )
            setPreSessionData(preSessionData)
        }

        val callback = PreSessionSmartActionCallback()
        val httpRequest = HttpRequest.RequestBuilder(
            apiManager.baseUrl,
            "{commType}/{commId}/pre_session_smart_action",
            HttpMethod.Post
        )
            .addPathParam("commType", type)
            .addPathParam("commId", id)
            .setBody(apiManager.serializer.serialize(preSessionStatus))
            .build()

        apiManager.apiRunner.enqueue(httpRequest, Map::class.java, callback)
    }

    @JvmStatic
    fun sendInSessionSmartActionStatus(
        apiManager: UjetApi, localRepository: LocalRepository,
        smartActionType: String?, status: String
    ) {
        // While an agent's smart action request is ongoing, the status goes to that action's own
        // endpoint; a missing communication here ends the call silently rather than falling back.
        if (localRepository.isOngoingSmartActionAgentRequest) {
            val ongoingCommunication = localRepository.ongoingCommunication ?: return
            val communicationType = ongoingCommunication.communicationType
            val communicationId = ongoingCommunication.id
            val ongoingSmartActionId = localRepository.ongoingSmartActionId

            val statusRequest = StatusRequest(status)
            val callback = SmartActionStatusCallback(
                communicationType, communicationId, ongoingSmartActionId,
                status
            )
            val httpRequest = HttpRequest.RequestBuilder(
                apiManager.baseUrl,
                "{commType}/{commId}/smart_actions/{smartActionId}", HttpMethod.Put
            )
                .addPathParam("commType", communicationType)
                .addPathParam("commId", communicationId)
                .addPathParam("smartActionId", ongoingSmartActionId)
                .setBody(apiManager.serializer.serialize(statusRequest))
                .build()

            apiManager.apiRunner.enqueue(httpRequest, Map::class.java, callback)
        } else {
            // Outside an agent request, the status is sent as pre-session data with queue position
            // 0.
            sendPreSessionSmartActionStatus(apiManager, localRepository, smartActionType, status, 0)
        }
    }
}
