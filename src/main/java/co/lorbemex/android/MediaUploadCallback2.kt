/*
 * Runs as the second step of a media upload. When the first task succeeds, it posts the upload key
 * from the target container's fields to the {commType}/{commId}/videos endpoint. It then passes
 * the resulting UploadedMedia, or the failure, on to the outer callback.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

internal class MediaUploadCallback2(
    private val mApiClient: UjetApi, private val mCommType: String, private val mCommId: Int,
    private val mTargetContainer: UploadTarget, private val mMaxChunkSize: Int,
    private val mCallback: TaskCallback<UploadedMedia>
) : TaskCallback<String> {
    override fun onTaskFailure() {
        mCallback.onTaskFailure()
    }

    override fun onTaskSuccess(url: String) {
        // If the container has no fields or no "key" entry, the method returns without notifying
        // mCallback.
        val fields = mTargetContainer.getFields() ?: return
        val key = fields["key"] ?: return
        val uploadMetadata = UploadMetadata()
        // A chunk size is recorded only when positive; zero or a negative value leaves the
        // metadata default.
        if (mMaxChunkSize > 0) {
            UploadMetadata.setChunkSize(uploadMetadata, mMaxChunkSize)
        }

        val keyPart = UploadMetadata.KeyPart()
        keyPart.setValue(key)
        UploadMetadata.addPart(uploadMetadata, keyPart)
        val request: HttpRequest = HttpRequest.RequestBuilder(
            mApiClient.baseUrl,
            "{commType}/{commId}/{mediaType}", HttpMethod.Post
        )
            .addPathParam("commType", mCommType)
            .addPathParam("commId", mCommId)
            .addPathParam("mediaType", "videos")
            .contentType(mApiClient.serializer.serialize(uploadMetadata))
            .build()
        mApiClient.apiRunner
            .enqueue(request, UploadedMedia::class.java, TaskCallbackAdapter(mCallback))
    }
}
