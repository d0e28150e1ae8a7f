/*
 * Builds HTTP requests for calls, chats, menus, ratings, media and email against one base URL and
 * hands them to the dispatcher, which reports the response, as the class given, to the callback.
 * Request bodies are serialized with the shared serializer. TaskCallback users are wrapped in
 * TaskCallbackAdapter to fit the ResponseCallback the dispatcher takes. File upload works
 * differently: it posts a multipart form to the upload target's own URL on the background
 * executor, and MediaUploadCallback turns a 201 reply into the target's "key" field.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.libs.uson.Serializer
import co.lorbemex.android.data.model.Chat
import java.io.IOException

class UjetApi(
    configuration: ApiConfig,
    val appExecutors: AppExecutors,
    val serializer: Serializer,
    val ujetContext: SessionStore,
    val apiRunner: ApiDispatcher
) : ApiProvider {

    /**
     * Base for every request except uploadFile, which uses the target's URL.
     */
    val baseUrl: String = configuration.endpointUrl

    /**
     * The dispatcher that runs this API's requests, under the name most callers use.
     */
    val httpClient: ApiDispatcher
        get() = apiRunner

    init {
        // Passes the base URL to Logger2's checkTrustedDomain once, when the API is constructed.
        Logger2.instance.checkTrustedDomain(baseUrl)
    }

    override fun getCall(id: Int, callback: ResponseCallback<Call2>) {
        // The callId placeholder in the path is filled from id, so id 42 targets calls/42.
        val rq = HttpRequest.RequestBuilder(baseUrl, "calls/{callId}", HttpMethod.Get)
            .addPathParam("callId", id)
            .build()

        apiRunner.enqueue(rq, Call2::class.java, callback)
    }

    override fun getChat(id: Int, callback: ResponseCallback<Chat>) {
        val rq = HttpRequest.RequestBuilder(baseUrl, "chats/{chatId}", HttpMethod.Get)
            .addPathParam("chatId", id)
            .build()

        apiRunner.enqueue(rq, Chat::class.java, callback)
    }

    override fun updateCallStatus(
        id: Int,
        callStatus: CallStatus,
        endReason: CallEndReason?,
        note: String?,
        callback: TaskCallback<Call2>
    ) {
        // Packs the status, the optional end reason and the note into a CallStatusRequest, then
        // reuses updateCall's PATCH.
        val request = CallStatusRequest(callStatus, endReason, note)
        updateCall(id, request, TaskCallbackAdapter(callback))
    }

    override fun updateCall(
        id: Int,
        callUpdateRequest: CallStatusRequest,
        callback: ResponseCallback<Call2>?
    ) {
        // PATCH to calls/{id} with the serialized request; the callback may be null.
        val request = HttpRequest.RequestBuilder(baseUrl, "calls/{callId}", HttpMethod.Patch)
            .addPathParam("callId", id)
            .contentType(serializer.serialize(callUpdateRequest))
            .build()

        apiRunner.enqueue(request, Call2::class.java, callback)
    }

    override fun getWaitTimes(
        id: Int,
        language: String,
        callback: ResponseCallback<CallChannels>?
    ) {
        val rq = HttpRequest.RequestBuilder(baseUrl, "menus/{menuId}/wait_times", HttpMethod.Get)
            .addPathParam("menuId", id)
            .addQueryParam("lang", language)
            .build()

        apiRunner.enqueue(rq, CallChannels::class.java, callback)
    }

    override fun getVirtualAgentSettings(
        id: Int,
        language: String?,
        channelType: String,
        callback: ResponseCallback<VirtualAgentConfig>
    ) {
        // Unlike getWaitTimes, language is nullable here and is passed to addQueryParam as it is.
        val rq = HttpRequest.RequestBuilder(baseUrl, "menus/{menuId}/virtual_agent_settings", HttpMethod.Get)
            .addPathParam("menuId", id)
            .addQueryParam("lang", language)
            .addQueryParam("channel", channelType)
            .build()

        apiRunner.enqueue(rq, VirtualAgentConfig::class.java, callback)
    }

    override fun postCustomData(
        initConfig: InitConfig,
        signedData: SignedData,
        callback: TaskCallback<Map<*, *>>
    ) {
        val rq = HttpRequest.RequestBuilder(baseUrl, "{commType}/{commId}/custom_data", HttpMethod.Post)
            .addPathParam("commType", initConfig.communicationType)
            .addPathParam("commId", initConfig.id)
            .contentType(serializer.serialize(signedData))
            .build()

        // Map::class.java and Map::class.java are both java.util.Map at runtime, so this
        // matches the Map<*, *> callback type.
        apiRunner.enqueue(rq, Map::class.java, TaskCallbackAdapter(callback))
    }

    override fun submitRating(
        communicationType: String,
        id: Int,
        ratingRequest: RatingFeedback,
        callback: ResponseCallback<RatingResponse>
    ) {
        // PUT to {commType}/{commId}/rating with the serialized feedback.
        val rq = HttpRequest.RequestBuilder(baseUrl, "{commType}/{commId}/rating", HttpMethod.Put)
            .addPathParam("commType", communicationType)
            .addPathParam("commId", id)
            .contentType(serializer.serialize(ratingRequest))
            .build()

        apiRunner.enqueue(rq, RatingResponse::class.java, callback)
    }

    override fun sendText(
        communicationType: String,
        id: Int,
        sendTextRequest: SmartActionRequest,
        callback: ResponseCallback<Map<*, *>>
    ) {
        val rq = HttpRequest.RequestBuilder(baseUrl, "{commType}/{commId}/text", HttpMethod.Post)
            .addPathParam("commType", communicationType)
            .addPathParam("commId", id)
            .contentType(serializer.serialize(sendTextRequest))
            .build()

        // The reply to a sent text is read as an untyped Map.
        apiRunner.enqueue(rq, Map::class.java, callback)
    }

    override fun verifyCommunication(
        communicationType: String,
        id: Int,
        verifyRequest: SmartActionPayload,
        callback: ResponseCallback<VerificationResponse>
    ) {
        val rq = HttpRequest.RequestBuilder(baseUrl, "{commType}/{commId}/verification", HttpMethod.Post)
            .addPathParam("commType", communicationType)
            .addPathParam("commId", id)
            .contentType(serializer.serialize(verifyRequest))
            .build()

        apiRunner.enqueue(rq, VerificationResponse::class.java, callback)
    }

    override fun uploadMedia(
        communicationType: String?,
        id: Int,
        mediaType: String?,
        callback: TaskCallback<UploadTarget>
    ) {
        // Asks the server for an upload target; mediaType fills the third path segment, and no
        // body is sent.
        val rq = HttpRequest.RequestBuilder(baseUrl, "{commType}/{commId}/{mediaType}/upload", HttpMethod.Post)
            .addPathParam("commType", communicationType)
            .addPathParam("commId", id)
            .addPathParam("mediaType", mediaType)
            .build()

        apiRunner.enqueue(rq, UploadTarget::class.java, TaskCallbackAdapter(callback))
    }

    override fun sendEmail(
        emailContentFields: HashMap<String, String>,
        mediaFiles: Array<MediaFile>,
        message: String?,
        callback: ResponseCallback<AttachmentStatus>
    ) {
        // Each email field becomes a multipart part with the key as caption and the value as
        // message; the unchecked cast narrows the returned array to Array<MediaUploadPart>.
        @Suppress("UNCHECKED_CAST")
        val params = CollectionUtils.mapEntriesToArray(emailContentFields, Converter<Map.Entry<*, *>, MediaUploadPart> { toEmailParam(it) }) as Array<MediaUploadPart>
        // Every media file becomes its own part, and each carries the same message.
        val parts = mediaFiles.map { MediaUploadPart(it, message) }.toTypedArray()
        val builder = HttpRequest.RequestBuilder(baseUrl, "emails", HttpMethod.Post)
            .addMultipart(*params)
            .addMultipart(*parts)
        // A longer timeout for the multipart body; uploadFile uses the same value.
        builder.timeout = 300000
        val request = builder.build()

        apiRunner.enqueue(request, AttachmentStatus::class.java, callback)
    }

    override fun updateChat(
        id: Int,
        status: AssignmentStatus,
        callback: TaskCallback<Chat>
    ) {
        // Only the status's value goes into the PATCH body.
        val session = ChatSession(status.value)
        val request = HttpRequest.RequestBuilder(baseUrl, "chats/{chatId}", HttpMethod.Patch)
            .addPathParam("chatId", id)
            .contentType(serializer.serialize(session))
            .build()

        apiRunner.enqueue(request, Chat::class.java, TaskCallbackAdapter(callback))
    }

    override fun uploadFile(
        uploadTarget: UploadTarget,
        mediaPart: MediaUploadPart,
        callback: TaskCallback<String>
    ) {
        // Form fields from the upload target come first, then the media part, all as multipart.
        @Suppress("UNCHECKED_CAST")
        val params = CollectionUtils.mapEntriesToArray(uploadTarget.fields, Converter<Map.Entry<*, *>, MediaUploadPart> { toFormParam(it) }) as Array<MediaUploadPart>
        // No base URL, path or method is given here; the request goes to the target's own url.
        val builder = HttpRequest.RequestBuilder(uploadTarget.url)
            .addMultipart(*params)
            .addMultipart(mediaPart)
        builder.timeout = 300000
        val request = builder.build()

        // On success the callback gets the target's key, not the response body.
        val uploadCallback = MediaUploadCallback(callback, uploadTarget)

        // Bypasses apiRunner and runs the request directly on the background executor.
        appExecutors.backgroundExecutor.execute(HttpRequestTask(request, true, uploadCallback))
    }

    class MediaUploadCallback(
        val callback: TaskCallback<String>,
        val uploadTarget: UploadTarget
    ) : HttpCallback {

        /**
         * Any I/O failure becomes onTaskFailure, with no detail passed on.
         */
        override fun onFailure(request: HttpRequest, exception: IOException) {
            callback.onTaskFailure()
        }

        override fun onResponse(request: HttpRequest, response: HttpResponse) {
            val code = response.statusCode
            // The body is read before the status check so both branches can log it.
            val content = StreamUtil.read(response.inputStream)

            // Only 201 counts as success, so a 200 or any other code fails. The key comes from the
            // target's fields, and is null if the fields or "key" are missing.
            if (response.statusCode == 201) {
                Logger2.logDebug("%s %s\n => [%d] %s", request.method, request.url, code, content)
                callback.onTaskSuccess(uploadTarget.fields?.get("key"))
            } else {
                Logger2.logWarning("%s %s\n => [%d] %s", request.method, request.url, code, content)
                callback.onTaskFailure()
            }
        }
    }

    companion object {

        /**
         * Shared instance slot, null until something assigns it.
         */
        @JvmField
        var instance: UjetApi? = null

        /**
         * Casts both key and value to String, so a non-String entry throws ClassCastException.
         */
        @JvmStatic
        fun toEmailParam(entry: Map.Entry<*, *>): MediaUploadPart {
            val key = entry.key as String
            val value = entry.value as String
            return MediaUploadPart(caption = key, message = value)
        }

        /**
         * Same mapping as toEmailParam, used for the upload target's form fields.
         */
        @JvmStatic
        fun toFormParam(entry: Map.Entry<*, *>): MediaUploadPart {
            val key = entry.key as String
            val value = entry.value as String
            return MediaUploadPart(caption = key, message = value)
        }
    }
}
