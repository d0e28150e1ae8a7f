/*
 * Each method sends one request to the support server and reports back asynchronously through a
 * ResponseCallback or TaskCallback, never through a return value. Calls, chats and wait times are
 * looked up by numeric id, while rating, text, verification and media upload are keyed by
 * communication type plus id.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.model.Chat

/**
 * The support server's API: the requests the SDK sends, each answered through its callback.
 */
interface ApiProvider {
    fun getCall(id: Int, callback: ResponseCallback<Call2>)

    fun getChat(id: Int, callback: ResponseCallback<Chat>)

    /**
     * endReason and note may be null, for example when a status change has no reason.
     */
    fun updateCallStatus(id: Int, callStatus: CallStatus, endReason: CallEndReason?, note: String?, callback: TaskCallback<Call2>)

    /**
     * The callback may be null here and in getWaitTimes, for callers that don't need the answer.
     */
    fun updateCall(id: Int, callUpdateRequest: CallStatusRequest, callback: ResponseCallback<Call2>?)

    fun getWaitTimes(id: Int, language: String, callback: ResponseCallback<CallChannels>?)

    fun getVirtualAgentSettings(id: Int, language: String?, channelType: String, callback: ResponseCallback<VirtualAgentConfig>)

    fun postCustomData(initConfig: InitConfig, signedData: SignedData, callback: TaskCallback<Map<*, *>>)

    fun submitRating(communicationType: String, id: Int, ratingRequest: RatingFeedback, callback: ResponseCallback<RatingResponse>)

    fun sendText(communicationType: String, id: Int, sendTextRequest: SmartActionRequest, callback: ResponseCallback<Map<*, *>>)

    fun verifyCommunication(communicationType: String, id: Int, verifyRequest: SmartActionPayload, callback: ResponseCallback<VerificationResponse>)

    /**
     * uploadMedia reports an UploadTarget, and uploadFile takes an UploadTarget together with the
     * part to send.
     */
    fun uploadMedia(communicationType: String?, id: Int, mediaType: String?, callback: TaskCallback<UploadTarget>)

    /**
     * Email content goes as field name to value pairs, plus the attached media files.
     */
    fun sendEmail(emailContentFields: HashMap<String, String>, mediaFiles: Array<MediaFile>, message: String?, callback: ResponseCallback<AttachmentStatus>)

    fun updateChat(id: Int, status: AssignmentStatus, callback: TaskCallback<Chat>)

    fun uploadFile(uploadTarget: UploadTarget, mediaPart: MediaUploadPart, callback: TaskCallback<String>)
}
