/*
 * Runnable that finishes adding a converted photo or screenshot. If the limit of selected photos
 * is already reached, it deletes the new file and broadcasts a failure. Otherwise it stores the
 * file in the upload repository and broadcasts a type-specific "converted" intent carrying the
 * local id. During an ongoing smart action it also records the photo in AttachPhotosState.
 */
package co.lorbemex.android

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.commons.domain.MediaFile

internal class PhotoConversionTask(
    val uploadRepository: UploadRepository,
    val type: MediaFile.Type,
    val requiredCount: Int,
    val mediaFile: MediaFile,
    val localId: Int,
    val isAutoSend: Boolean
) : Runnable {

    override fun run() {
        // Only photos are capped. With requiredCount 3 and three photos already Selected, the new
        // one is rejected.
        if (type == MediaFile.Type.Photo
            && requiredCount <= uploadRepository.filesByStatusAndType(MediaFile.Status.Selected,
                MediaFile.Type.Photo).size) {
            uploadRepository.deleteFiles(mediaFile)
            // The maximum number of images is reached.
            // Notify that we're done without the new photo
            LocalBroadcastManager.getInstance(uploadRepository.context!!)
                .sendBroadcast(
                    Broadcasts.createConvertFailedIntent(type, localId)
                )
        } else {
            // Reload before adding and save after, so the stored list keeps entries that were
            // written elsewhere.
            uploadRepository.loadFromPreferences()
            uploadRepository.mediaFiles.add(mediaFile)
            uploadRepository.saveToPreferences()

            Logger2.logDebug("set bitmap [%d] photos", uploadRepository.countByStatusAndType(MediaFile.Status.Selected, type))

            // Let app know we are done converting
            val broadcastManager = LocalBroadcastManager.getInstance(uploadRepository.context!!)
            // Receivers match the result to their request by the "local_id" extra.
            val intent = if (type == MediaFile.Type.Photo) {
                Intent("co.lorbemex.broadcast.photo.converted")
            } else {
                Intent("co.lorbemex.broadcast.screenshot.converted")
            }
            intent.putExtra("local_id", localId)
            broadcastManager.sendBroadcast(intent)
            // Screenshots skip this block's state update even during a smart action. Only photos
            // reach AttachPhotosState.
            if (uploadRepository.localRepository.isOngoingPsa) {
                val payload = AttachmentPayload()
                payload.fromCamera = isAutoSend
                payload.file = mediaFile.filename
                payload.setThumbnail(mediaFile.thumbnailFilename)
                if (type == MediaFile.Type.Photo) {
                    // Read, append, write back, mark completed, then persist to file, in that
                    // order.
                    val state = SmartActionsFactory[AttachPhotosState::class.java]
                    val attachPhotos = state.selectedMedia
                    attachPhotos.add(payload)
                    state.selectedMedia = attachPhotos
                    state.setCompleted(true)
                    state.saveToFile()
                }
            }
        }
    }
}
