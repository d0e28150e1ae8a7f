/*
 * Uploads every Pending or Failed media file of one type and reports the outcome through the
 * repository and the optional listener. upload gathers the files, marks them Uploading, then
 * either issues one request per video or hands all photos or screenshots to uploadPhotos. For
 * photos, each file's callback wraps a PathMapCallback that records the returned path in a shared
 * map and runs a shared PhotoUploadFinisher. The finisher ticks down a shared counter, and the run
 * that reaches zero registers all recorded paths in one batch POST. It then matches the response
 * back to files to mark each one uploaded or failed. failUploads is the common end when nothing
 * can be registered.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Marks each given file failed, sends one "failed" status report with a count of 0, and tells the
 * listener that nothing was uploaded and every file failed.
 */
private fun failUploads(
    uploader: MediaUploader,
    files: MutableList<MediaFile>,
    photoType: String
) {
    files.forEach {
        uploader.mediaRepository.markFailed(it)
    }

    uploader.mediaRepository.reportCallStatus(photoType, "failed", 0)
    uploader.listener?.onUploadFinished(emptyArray(), files.toTypedArray())
}

class MediaUploader(
    val apiClient: UjetApi,
    @JvmField val mediaRepository: UploadRepository
) {

    @JvmField
    var listener: UploadListener? = null

    fun upload(request: InitConfig, photoType: MediaFile.Type, mediaIndex: Int) {
        Logger3.logVerbose("Start uploading %s", photoType.name.lowercase(Locale.getDefault()))
        val files = mutableListOf<MediaFile>()

        // Pending files are listed first and previously failed ones after them, so failed files
        // are sent again on each call.
        files.addAll(mediaRepository.filesByStatusAndType(MediaFile.Status.Pending, photoType))
        files.addAll(mediaRepository.filesByStatusAndType(MediaFile.Status.Failed, photoType))

        // With nothing to send, return without changing any status or notifying the listener.
        if (files.isEmpty()) return

        // The files are moved to Uploading before any request starts; the queries above only ask
        // for Pending and Failed.
        mediaRepository.setStatusForAll(files, MediaFile.Status.Uploading)

        if (photoType == MediaFile.Type.Video) {
            // The loop runs over a new list built from a new array, so later changes to files do
            // not affect it.
            listOf(*files.toTypedArray()).forEach {
                uploadVideo(request, it, mediaIndex)
            }
        } else {
            // Every type other than Video and Photo is labelled "screenshot"; this string is used
            // in the status reports and in the batch items.
            uploadPhotos(
                request,
                if (photoType == MediaFile.Type.Photo) "photo" else "screenshot",
                files,
                mediaIndex
            )
        }

        // This is called only after every upload call has been made.
        listener?.onUploadStarted(files.toTypedArray())
    }

    private fun uploadVideo(request: InitConfig, file: MediaFile, mediaIndex: Int) {
        apiClient.uploadMedia(
            request.communicationType, request.id, "videos",
            MediaUploadCallback3(
                apiClient,
                file,
                request.communicationType,
                request.id,
                mediaIndex,
                MediaUploadCallback4(this, file)
            )
        )
    }

    /**
     * files must be non-empty; with zero files no callback ever runs the finisher, so nothing is
     * reported. upload checks for this before calling.
     */
    fun uploadPhotos(
        request: InitConfig,
        photoType: String,
        files: MutableList<MediaFile>,
        mediaIndex: Int
    ) {
        // Callback to ensure results are processed when all uploads have finished
        val pendingCount = AtomicInteger(files.size)
        // This map only gets entries for uploads that succeeded, keyed by returned path. Failed
        // uploads leave no entry, so the map alone tells the successes apart.
        val pathToFileMap = HashMap<String, MediaFile>()
        // All files share one finisher, and each per-file callback runs it once.
        val finisher =
            PhotoUploadFinisher(pendingCount, pathToFileMap, files, photoType, request, mediaIndex)
        files.forEach { file ->
            apiClient.uploadMedia(request.communicationType, request.id, "photos",
                MediaUploadCallback(
                    apiClient,
                    file,
                    PathMapCallback(pathToFileMap, file, finisher)
                )
            )
        }
    }

    /**
     * Runs once per finished file upload and does real work only on the last run, when it sends
     * the batch registration or fails everything.
     */
    private inner class PhotoUploadFinisher(
        private val pendingCount: AtomicInteger,
        private val pathToFileMap: HashMap<String, MediaFile>,
        private val files: MutableList<MediaFile>,
        private val photoType: String,
        private val request: InitConfig,
        private val mediaIndex: Int
    ) : Runnable {
        /**
         * Example: with 3 files the first two runs decrement the counter to 2 and 1 and return;
         * the third reaches 0 and goes on. A callback that ran it twice or never would make the
         * batch go early or never.
         */
        override fun run() {
            // Wait until all photos are uploaded
            if (pendingCount.decrementAndGet() > 0) return

            if (pathToFileMap.isEmpty()) {
                // All uploads were failed
                failUploads(this@MediaUploader, files, photoType)
                return
            }

            val communicationType = request.communicationType
            val communicationId = request.id
            val callback = BatchUploadCallback()

            // Register all uploaded paths with the communication in one request
            val batchRequest = PhotoBatchRequest()
            // mediaIndex is only set when it is positive; 0 or a negative value leaves the field
            // unset.
            if (mediaIndex > 0) {
                PhotoBatchRequest.setMediaIndex(batchRequest, mediaIndex)
            }
            PhotoBatchRequest.setItems(batchRequest, ArrayList<PhotoBatchRequest.Item>())
            // Only successfully uploaded paths go into the batch. Their order follows the
            // HashMap's key iteration, not the files list. If getItems returns null, items are
            // silently not added.
            pathToFileMap.keys.forEach { path ->
                val item = PhotoBatchRequest.Item()
                item.setPath(path)
                item.setPhotoType(photoType)
                PhotoBatchRequest.getItems(batchRequest)?.add(item)
            }
            PhotoBatchRequest.prepare(batchRequest)
            PhotoBatchRequest.setPhotoType(batchRequest, photoType)

            // The path template is filled with the communication type, its id and "photos". The
            // response is parsed as an array of UploadedMedia and handed to BatchUploadCallback.
            val apiRequest = HttpRequest.Builder(
                apiClient.baseUrl,
                "{commType}/{commId}/{mediaType}",
                HttpMethod.Post
            )
                .pathParam("commType", communicationType)
                .pathParam("commId", communicationId)
                .pathParam("mediaType", "photos")
                .body(apiClient.serializer.serialize(batchRequest))
                .build()
            apiClient.apiRunner.execute(
                apiRequest,
                Array<UploadedMedia>::class.java,
                TaskCallbackAdapter2(callback)
            )
        }

        /**
         * Matches each returned item to its file by path; whatever stays in files afterwards is
         * treated as failed.
         */
        private inner class BatchUploadCallback : TaskCallback<Array<UploadedMedia>> {
            override fun onTaskSuccess(result: Array<UploadedMedia>) {
                val uploadedFiles = mutableListOf<MediaFile>()
                result.forEach {
                    // Returned paths missing from the map are ignored. A matched file gets the
                    // server id and is removed from files.
                    pathToFileMap[it.s3Path]?.let { file ->
                        mediaRepository.markUploaded(file, it.id)
                        uploadedFiles.add(file)
                        files.remove(file)
                    }
                }
                // Example: with 3 files and 2 matched, one "finished" report with a count of 2 and
                // one "failed" report with a count of 0 are sent, then the remaining file is
                // marked failed.
                if (uploadedFiles.isNotEmpty()) {
                    mediaRepository.reportCallStatus(photoType, "finished", uploadedFiles.size)
                }
                if (files.isNotEmpty()) {
                    mediaRepository.reportCallStatus(photoType, "failed", 0)
                }
                files.forEach { failedFile ->
                    mediaRepository.markFailed(failedFile)
                }

                listener?.onUploadFinished(uploadedFiles.toTypedArray(), files.toTypedArray())
            }

            /**
             * When the batch request fails, files still holds every file, so even files whose own
             * upload succeeded are reported as failed.
             */
            override fun onTaskFailure() {
                failUploads(this@MediaUploader, files, photoType)
            }
        }
    }

    /**
     * On success it records the returned path for this file. Both outcomes run onComplete exactly
     * once, so the shared counter advances for every file.
     */
    private class PathMapCallback(
        private val pathMap: HashMap<String, MediaFile>,
        private val file: MediaFile,
        private val onComplete: Runnable
    ) : TaskCallback<String> {

        override fun onTaskSuccess(s3Path: String) {
            pathMap[s3Path] = file

            onComplete.run()
        }

        override fun onTaskFailure() {
            onComplete.run()
        }
    }

    /**
     * onUploadFinished gets the uploaded files and the failed files as separate arrays; either
     * array can be empty.
     */
    interface UploadListener {
        fun onUploadStarted(files: Array<MediaFile>)
        fun onUploadFinished(uploaded: Array<MediaFile>, failures: Array<MediaFile>)
    }

}
