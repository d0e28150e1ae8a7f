package co.lorbemex.android

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.libs.uson.Uson
import co.lorbemex.android.data.LocalRepository
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.min

/**
 * Repository to handle media files.
 * File list will be saved into [android.content.SharedPreferences] as JSON string.
 */
class UploadRepository(context: Context) {

    /**
     * Preference keys for the id counter, the session id and the JSON list of files, all kept in
     * the per-app preferences file below.
     */
    companion object {
        private const val NEXT_ID = "co.lorbemex.android.upload.repository.next.id"
        private const val SESSION_ID = "co.lorbemex.android.upload.repository.session.id"
        private const val KEY = "co.lorbemex.android.upload.repository"

        var instanceRef: WeakReference<UploadRepository>? = null
    }
    /**
     * Holds the application context so the repository does not keep a shorter-lived context alive.
     */
    val context: Context? = context.applicationContext
    internal val localRepository: LocalRepository = ServiceProvider.provideLocalRepository(context)
    val mediaFiles: MutableList<MediaFile> = ArrayList()
    /**
     * One preferences file per configured app id, so repositories for different app ids never
     * share files or id counters.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        String.format("co.lorbemex.android.preferences.%s", ServiceProvider.provideConfiguration().appIdentifier),
        Context.MODE_PRIVATE,
    )
    private val json: Uson = Uson()
    private val apiManager: UjetApi = ServiceProvider.provideApiClient(context)

    /**
     * Reads the last id, adds one and commits it synchronously, retrying until the commit
     * succeeds. With nothing stored the first id is 1; with 4 stored it returns 5.
     */
    fun nextId(): Int {
        var nextId: Int
        do {
            nextId = preferences.getInt(NEXT_ID, 0) + 1
        } while (!preferences.edit().putInt(NEXT_ID, nextId).commit())
        return nextId
    }

    /**
     * Return the number of certain status and type files.
     *
     * @return int
     */
    fun countByStatusAndType(status: MediaFile.Status, type: MediaFile.Type): Int {
        // The in-memory list is read from preferences only when it is empty, so once it is filled
        // it is the source of truth.
        loadFromPreferences()
        return filesByStatusAndType(status, type).size
    }

    /**
     * Remove [MediaFile] by status and type.
     */
    fun removeByStatusAndType(status: MediaFile.Status, type: MediaFile.Type) {
        loadFromPreferences()
        val iterator = mediaFiles.iterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            if (file.type == type && file.status === status) {
                // Temporary files and attachment state are cleaned up before the entry leaves the
                // list.
                deleteFiles(file)
                iterator.remove()
            }
        }
        saveToPreferences()
    }

    /**
     * Clear [MediaFile]s listed in [SharedPreferences].
     */
    fun clearAll() {
        loadFromPreferences()
        for (file in mediaFiles) {
            deleteFiles(file)
        }
        mediaFiles.clear()
        saveToPreferences()
        // Resets the id counter so the next id starts again at 1, and drops the stored session id.
        preferences.edit().remove(NEXT_ID).apply()
        preferences.edit().remove(SESSION_ID).apply()
    }

    /**
     * Load saved [MediaFile]s from [SharedPreferences].
     */
    fun loadFromPreferences() {
        // Reading only when the list is empty means an emptied list re-reads the store.
        // saveToPreferences removes the key in that case, so the reload finds nothing. A null
        // result leaves the list empty.
        synchronized(mediaFiles) {
            if (mediaFiles.isEmpty()) {
                val savedFiles = json.fromJson(
                    preferences.getString(KEY, null),
                    Array<MediaFile>::class.java
                )

                if (savedFiles != null) {
                    mediaFiles.addAll(listOf(*savedFiles))
                }
            }
        }
    }

    /**
     * Save [MediaFile]s to [SharedPreferences].
     */
    fun saveToPreferences() {
        synchronized(mediaFiles) {
            // An empty list removes the key instead of storing an empty array.
            if (mediaFiles.isEmpty()) {
                preferences.edit().remove(KEY).apply()
                return
            }

            val value = json.toJson(
                mediaFiles.toTypedArray(),
                Array<MediaFile>::class.java
            )
            Logger3.logDebug(value)

            // commit writes synchronously and returns false on failure; the same value is then
            // queued with apply as a second attempt.
            if (!preferences.edit().putString(KEY, value).commit()) {
                preferences.edit().putString(KEY, value).apply()
            }
        }
    }

    /**
     * Counts the in-memory list as it stands; unlike the other queries it does not load from
     * preferences first.
     */
    fun countByType(type: MediaFile.Type): Int {
        val count =
            CollectionUtils.filterList(mediaFiles) { mediaFile -> mediaFile.type == type }
        return count.size
    }

    /**
     * Remove [MediaFile] by its local ID.
     *
     * @param localId The local ID of the [MediaFile].
     * @return The removed [MediaFile]
     */
    fun removeByLocalId(localId: Int?): MediaFile? {
        loadFromPreferences()

        var removed: MediaFile? = null
        // Only the first entry with this local id is removed. With no match it returns null, but
        // the list is still saved.
        for (i in mediaFiles.indices) {
            if (mediaFiles[i].localId == localId) {
                deleteFiles(mediaFiles[i])
                removed = mediaFiles.removeAt(i)
                break
            }
        }
        saveToPreferences()
        return removed
    }

    /**
     * Determine photo's quota is full or not.
     *
     * @return true if quota is full
     */
    val isPhotoQuotaFull: Boolean
        get() {
            val count = filesByStatusesAndType(
                listOf(MediaFile.Status.Selected, MediaFile.Status.Pending),
                MediaFile.Type.Photo
            )
            // Quota is four photos, counting both Selected and Pending ones.
            return 4 <= count.size
        }

    /**
     * Find [MediaFile] by its media ID.
     *
     * @param mediaId The media ID of the [MediaFile].
     * @return The [MediaFile] or null if none found.
     */
    fun findByMediaId(mediaId: Int?): MediaFile? {
        loadFromPreferences()

        synchronized(mediaFiles) {
            for (file in mediaFiles) {
                // Entries with a null media id never match, even when mediaId is null.
                if (file.mediaId != null && file.mediaId == mediaId) {
                    return file
                }
            }
        }
        return null
    }

    /**
     * Remove [MediaFile] by status.
     *
     * @param status The status of files to remove
     */
    fun removeByStatus(status: MediaFile.Status) {
        loadFromPreferences()
        val iterator = mediaFiles.listIterator()
        while (iterator.hasNext()) {
            val file = iterator.next()
            if (file.status === status) {
                deleteFiles(file)
                iterator.remove()
            }
        }
        saveToPreferences()
    }

    /**
     * Prefix for temporary photo file name.
     */
    fun photoFilePrefix(requestId: Int): String {
        // For requestId 7 the prefix is "photo_7_".
        return "photo_" + requestId + "_"
    }

    /**
     * Mark a [MediaFile] failed.
     *
     * @param file The [MediaFile] to mark failed
     */
    fun markFailed(file: MediaFile) {
        loadFromPreferences()
        for (f in mediaFiles) {
            // Matched by local id, so the passed object need not be the stored instance; every
            // entry with that id is marked.
            if (file.localId == f.localId) {
                f.status = MediaFile.Status.Failed
            }
        }
        saveToPreferences()
    }

    /**
     * Return [MediaFile]s by status.
     *
     * @param status The status of the files to get
     * @return The list of [MediaFile]s that matches the given status
     */
    fun filesByStatus(status: MediaFile.Status): List<MediaFile> {
        loadFromPreferences()
        return CollectionUtils.filterList(mediaFiles) { mediaFile -> mediaFile.status === status }
    }

    /**
     * Calculate the remaining storage available.
     *
     * @return Remaining storage available, bytes.
     */
    val remainingStorageBytes: Long
        get() {
            val totalFileSize = totalFileSize(
                listOf(MediaFile.Status.Selected, MediaFile.Status.Pending)
            )
            // Budget of 18,000,000 bytes minus the size of Selected and Pending files. With files
            // of 5,000,000 and 4,000,000 bytes, 9,000,000 remain. The result is negative once the
            // budget is exceeded.
            return 18000000L - totalFileSize
        }

    /**
     * Return [MediaFile]s by status and type.
     *
     * @param status The status of the files to get
     * @param type The type of the files to get
     * @return The list of [MediaFile]s
     */
    fun filesByStatusAndType(status: MediaFile.Status, type: MediaFile.Type): List<MediaFile> {
        loadFromPreferences()
        return CollectionUtils.filterList(mediaFiles) { file ->
            file.status === status && file.type === type
        }
    }

    /**
     * Calculate the total file size for certain status.
     *
     * @param statusList The list of [MediaFile.Status]
     * @return Total file size in bytes.
     */
    fun totalFileSize(statusList: List<MediaFile.Status>): Long {
        val mediaFileList: MutableList<MediaFile> = ArrayList()
        // Each status is queried separately, so a status listed twice counts its files twice.
        for (status in statusList) {
            mediaFileList.addAll(filesByStatus(status))
        }
        var total: Long = 0
        for (file in mediaFileList) {
            val fileName = file.filename
            // A null or missing file contributes -1, so each such entry lowers the total by one
            // byte.
            var fileSize: Long = -1
            if (fileName != null && File(fileName).isFile) {
                val logFile = File(fileName)
                Logger3.logDebug("delete [%s]", logFile.absolutePath)
                fileSize = logFile.length()
            }
            total += fileSize
        }
        return total
    }

    /**
     * Return [MediaFile]s by status list.
     *
     * @param statusList The list of statuses of the files to get
     * @return The list of [MediaFile]s that matches the given statuses
     */
    fun filesByStatuses(statusList: List<MediaFile.Status?>): List<MediaFile> {
        loadFromPreferences()
        return CollectionUtils.filterList(mediaFiles) { mediaFile ->
            statusList.contains(
                mediaFile.status
            )
        }
    }

    /**
     * Return [MediaFile]s by status list and type.
     *
     * @param statusList The list of statuses of the files to get
     * @param type The type of the files to get
     * @return The list of [MediaFile]s that matches the given statuses and type
     */
    fun filesByStatusesAndType(
        statusList: List<MediaFile.Status?>, type: MediaFile.Type
    ): List<MediaFile> {
        loadFromPreferences()
        return CollectionUtils.filterList(mediaFiles) { mediaFile: MediaFile ->
            statusList.contains(
                mediaFile.status
            ) && mediaFile.type === type
        }
    }

    /**
     * Change status of files.
     *
     * @param from current status of files
     * @param to new status to change
     * @param type type of file
     */
    fun changeStatus(from: MediaFile.Status, to: MediaFile.Status, type: MediaFile.Type) {
        loadFromPreferences()
        for (file in mediaFiles) {
            if (file.type === type && file.status === from) {
                // Every matching file changes status, and the list is saved once after the loop.
                file.status = to
            }
        }
        saveToPreferences()
    }

    /**
     * Mark a [MediaFile] uploaded.
     *
     * @param file The [MediaFile] to mark uploaded
     * @param mediaId The media ID to set
     */
    fun markUploaded(file: MediaFile, mediaId: Int) {
        loadFromPreferences()
        for (f in mediaFiles) {
            if (file.localId == f.localId) {
                // Sets the server media id and moves the file to Uploaded together in one save.
                f.mediaId = mediaId
                f.status = MediaFile.Status.Uploaded
            }
        }
        saveToPreferences()
    }

    /**
     * Report call status with the attached files which are successfully uploaded.
     *
     * @param callStatus The status of the call
     */
    fun reportCallStatus(newProviderId: String, callStatus: String, version: Int) {
        // During an in-session request the "finished" status is not sent. Before a session every
        // status is sent along with version.
        if (localRepository.isOngoingSmartActionAgentRequest) {
            if (callStatus != "finished") {
                SmartActionHelper.sendInSessionSmartActionStatus(
                    apiManager, localRepository, newProviderId, callStatus
                )
            }
        } else {
            SmartActionHelper.sendPreSessionSmartActionStatus(
                apiManager, localRepository, newProviderId, callStatus, version
            )
        }
    }

    /**
     * Set status for all given files.
     *
     * @param files list of [MediaFile]
     * @param status target status
     */
    fun setStatusForAll(files: List<MediaFile?>, status: MediaFile.Status) {
        loadFromPreferences()
        // Only objects that are the same instances as entries in the in-memory list are persisted
        // by the save below. Null entries are skipped.
        for (file in files) {
            file?.status = status
        }
        saveToPreferences()
    }

    /**
     * Handle file select from file app.
     *
     * @param data the result [Intent] of the file selection
     */
    fun addFromIntent(data: Intent?, defaultMax: Int): Int {
        // No result intent means nothing was added.
        if (data == null) {
            return 0
        }
        val localIdList = ArrayList<Int>()

        // Multiple attachments.
        if (data.clipData != null) {
            val clipData = data.clipData
            // selectableCount can be zero or negative, and then no item is added. With defaultMax
            // 4, three photos already Selected or Pending and five picked, only one is added.
            val selectableCount = defaultMax - filesByStatusesAndType(
                listOf(MediaFile.Status.Selected, MediaFile.Status.Pending),
                MediaFile.Type.Photo
            ).size
            val size = min(clipData!!.itemCount, selectableCount)
            for (i in 0 until size) {
                // The id is reserved before the asynchronous load, so it is counted in the return
                // value even if conversion fails later.
                val localId = nextId()
                addPhotoFromUri(data.clipData!!.getItemAt(i).uri, localId, defaultMax)
                localIdList.add(localId)
            }
        } else if (data.data != null) {
            // Single photo through gallery.
            val localId = nextId()
            addPhotoFromUri(data.data!!, localId, defaultMax)
            localIdList.add(localId)
        } else if (data.extras != null) {
            // Single photo through camera.
            val extras = data.extras
            // Only a Bitmap under the "data" extra is handled; any other extras add nothing and
            // return 0.
            val bitmap = extras!!["data"]
            if (bitmap is Bitmap) {
                val localId = nextId()
                val path =
                    FileUtils.saveBitmapToTempFile(context!!.cacheDir, photoFilePrefix(localId), bitmap)
                if (path == null) {
                    // A failed save is broadcast as a conversion failure, but the id is still
                    // counted below.
                    val intent = Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, localId)
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
                } else {
                    addPhotoThumbnail(path, localId, MediaFile.Type.Photo, defaultMax, false)
                }
                localIdList.add(localId)
            }
        }
        return localIdList.size
    }

    /**
     * Add a [MediaFile] from file path.
     */
    fun addPhotoFromPath(filePath: String, defaultMax: Int) {
        // Convert the file to a bitmap.
        val localId = nextId()
        // Falls back to a builder that needs no context when none is held.
        val builder = if (context != null) ImageRequestBuilder(context) else NoOpImageLoader()
        builder
            .fromPath(filePath)
            .reset()
            .size(960, 960)
            .callback(OriginalImageCallback(this, localId, defaultMax))
    }

    /**
     * Add a [MediaFile] of video from file path.
     */
    fun addVideoFromPath(videoPath: String, isFromCamera: Boolean, callback: TaskCallback<Int?>) {
        try {
            val videoFile = File(videoPath)
            // A path that is not a regular file fails at once; no id is consumed and nothing is
            // stored.
            if (!videoFile.isFile) {
                callback.onTaskFailure()
                return
            }
            val thumbnailBitmap =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ThumbnailUtils.createVideoThumbnail(videoFile, Size(960, 960), null)
                } else {
                    @Suppress("DEPRECATION")
                    ThumbnailUtils.createVideoThumbnail(
                        videoFile.absolutePath,
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )
                }
            val localId = nextId()
            var thumbnail: String? = null
            // If no thumbnail could be made, the video is still added with a null thumbnail name.
            if (thumbnailBitmap != null) {
                val prefix = String.format(Locale.US, "video_tn_%d_", localId)
                thumbnail = FileUtils.saveBitmapToTempFile(context!!.cacheDir, prefix, thumbnailBitmap)
                // The bitmap is recycled once written, as it is no longer needed.
                thumbnailBitmap.recycle()
            } else {
                Logger3.logWarning("Couldn't make video thumbnail")
            }
            val mediaFile = MediaFile.create(
                localId,
                MediaFile.Type.Video,
                MediaFile.Status.Selected,
                videoPath,
                thumbnail
            )

            // In an ongoing PSA the video is also appended to the attach cache. The list is
            // assigned back and the cache is marked submitted before listeners are notified.
            if (localRepository.isOngoingPsa) {
                val attachment = AttachmentPayload()
                attachment.setFromCamera(isFromCamera)
                attachment.setFile(mediaFile.filename)
                attachment.setThumbnail(mediaFile.thumbnailFilename)
                val cache = SmartActionsFactory.get(AttachVideosCache::class.java)
                val videos = cache.videos
                videos.add(attachment)
                cache.videos = videos
                cache.setCompleted(true)
                cache.saveToFile()
            }

            loadFromPreferences()
            mediaFiles.add(mediaFile)
            saveToPreferences()
            callback.onTaskSuccess(localId)
        } catch (e: IOException) {
            e.printStackTrace()
            callback.onTaskFailure()
        }
    }

    /**
     * Add a [MediaFile] from Uri.
     */
    fun addPhotoFromUri(uri: Uri, requestId: Int, defaultMax: Int) {
        // Convert the file to a bitmap.
        val builder = if (context != null) ImageRequestBuilder(context) else NoOpImageLoader()
        builder
            .fromUri(uri)
            .reset()
            .size(960, 960)
            .callback(OriginalImageFlagCallback(this, requestId, defaultMax))
    }

    /**
     * Add a [MediaFile].
     */
    fun addPhotoThumbnail(
        path: String, localId: Int, type: MediaFile.Type, required: Int, requireAttachPhoto: Boolean
    ) {
        val builder = if (context != null) ImageRequestBuilder(context) else NoOpImageLoader()
        builder.fromPath(path).reset().size(480, 480).callback(
                object : BitmapCallback {
                    override fun onLoaded(bitmap: Bitmap) {
                        val file =
                            FileUtils.saveBitmapToTempFile(
                                context!!.cacheDir,
                                java.lang.String.format(Locale.US, "photo_tn_%d_", localId),
                                bitmap
                            )
                        Logger3.logDebug("converted thumbnail %s", file)
                        if (file == null) {
                            val intent =
                                Broadcasts.createConvertFailedIntent(MediaFile.Type.Photo, localId)
                            LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
                        } else {
                            val mediaFile =
                                MediaFile.create(localId, type, MediaFile.Status.Selected, path, file)
                            // The new record is not added to the list here; it is handed to
                            // PhotoConversionTask on the main thread.
                            MainThread.run(
                                PhotoConversionTask(
                                    this@UploadRepository,
                                    type,
                                    required,
                                    mediaFile,
                                    localId,
                                    requireAttachPhoto
                                )
                            )
                        }
                    }

                    override fun onError() {
                        // Deletes the file at path before reporting the failure.
                        FileUtils.deleteFile(path)
                        val intent =
                            Broadcasts.createConvertFailedIntent(type, localId)
                        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
                    }
                }
            )
    }

    /**
     * Delete the temporary files of a [MediaFile] and remove it from the attachment state.
     */
    fun deleteFiles(file: MediaFile) {
        // Only files inside the cache directory are deleted, so a video picked from elsewhere is
        // left on disk.
        val cacheDir = context!!.cacheDir
        if (FileUtils.isFileInDirectory(file.filename, cacheDir)) {
            FileUtils.deleteFile(file.filename)
        }
        if (FileUtils.isFileInDirectory(file.thumbnailFilename, cacheDir)) {
            FileUtils.deleteFile(file.thumbnailFilename)
        }

        val photosState: AttachPhotosState?
        val videosState: AttachVideosCache?
        when (file.type) {
            MediaFile.Type.Photo -> {
                photosState = SmartActionsFactory.get(AttachPhotosState::class.java)
                photosState.attachMedia(listOf(file))
                photosState.saveToFile()
            }
            MediaFile.Type.Video -> {
                videosState = SmartActionsFactory.get(AttachVideosCache::class.java)
                videosState.attachMedia(listOf(file))
                videosState.saveToFile()
            }
            else -> {}
        }
    }
}
