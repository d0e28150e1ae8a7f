/*
 * Chains an upload: once an UploadTarget arrives, the media file is uploaded to it with a
 * MediaUploadCallback2 carrying the final callback; a failure to get a target goes straight to
 * that callback.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile

internal class MediaUploadCallback3(private val uploader: UjetApi, private val mediaFile: MediaFile, private val requestTag: String, private val sequence: Int, private val total: Int, private val callback: TaskCallback<UploadedMedia>) : TaskCallback<UploadTarget> {
	override fun onTaskSuccess(uploadTarget: UploadTarget) {
		uploader.uploadFile(uploadTarget, MediaUploadPart(mediaFile),
				MediaUploadCallback2(uploader, requestTag, sequence, uploadTarget, total, callback))
	}
	override fun onTaskFailure() {
		callback.onTaskFailure()
	}
}
