/*
 * Drives the pre-session smart actions screen. start() launches the menu, company and
 * audible-message use cases, resets the stored state of every registered smart action, and shows
 * the enabled ones with their completion marks. The use case results come back through callback
 * objects that are given this presenter. The media callbacks then record each finished action:
 * they set timestamps, and for some actions a status, on the cached object from
 * SmartActionsFactory. Each one saves that object to file and ticks the matching item on the view.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.SmartActionHelper.getUtcTimestamp
import co.lorbemex.android.data.LocalRepository

/**
 * The pre-session smart actions screen's presenter (PsaFragment).
 */
internal class PsaPresenter(
    val view: PsaContract.View,
    val biometrics: BiometricVerifier,
    val apiManager: UjetApi,
    val useCaseHandler: TaskExecutor,
    private val getAudibleMessages: ChatInitUseCase,
    val localRepository: LocalRepository,
    val uploadRepository: UploadRepository,
    val ujetContext: ContextStore,
    val getSelectedMenu: MenuRequest,
    private val getCompany: StateChangeHandler,
    private val enabledSmartActions: ArrayList<RequestType>,
    val skipEnabled: Boolean
) : MediaCallback {

    /** Set by AskUserRecordCallback when the selected menu asks the user before recording. */
    var askRecordingPermission = false
    @JvmField
    var emailEnhancementEnabled = false
    var selectedMenuLoaded = false
    var singleChannel = false
    var rootMenuIsLeaf = false
    private var isStarted = false

    override fun onMediaCancelled() {
        // Refresh the smart actions
        showSmartActions()
    }

    override fun onMediaDismissed() {
        // Mark the verification smart action as finished
        val verify = SmartActionsFactory.get(VerificationCache::class.java)
        verify.setCompleted(true)
        verify.markVerified()
        verify.status = "finished"
        verify.endedAt = getUtcTimestamp()
        verify.saveToFile()
        // The view is ticked only after the cached state has been saved.
        view.setSmartActionCompleted(RequestType.VERIFY, true)
    }

    fun start() {
        useCaseHandler.executeOnMain(
            getSelectedMenu,
            MenuRequest.StringRequest(ujetContext.token),
            AskUserRecordCallback(this)
        )
        useCaseHandler.executeOnMain(
            getCompany,
            StateChangeHandler.StateChange(false, true),
            CompanyCacheCallback(this)
        )
        localRepository.setOngoingPsa(true)

        // Clear the stored values of all smart actions
        val smartActions = SmartActionManager.smartActionsFactory.factories.values
        smartActions.forEach { it.onDeleted() }

        // Generate the same key for all smart actions used in the session
        val isRollOver = smartActions.all { !it.isValid() }
        if (isRollOver) {
            // The timestamp is read once and shared, so every smart action gets an identical key.
            val utcTimestamp = getUtcTimestamp()
            smartActions.forEach {
                it.setKey(utcTimestamp)
                it.saveToFile()
            }
        }

        // Store and show the enabled smart actions
        SmartActionManager.smartActions = enabledSmartActions
        // The list is shown first, so showSmartActions() can then set completion marks on its
        // items.
        view.showSmartActions(enabledSmartActions)
        showSmartActions()

        useCaseHandler.executeOnMain(
            getAudibleMessages,
            ChatInitUseCase.ChatInitRequest(false),
            LabelCallback(this)
        )
    }

    /**
     * Only the enabled actions that pass SmartActionManager's filter get a mark, each set to its
     * current isCompleted() value. It can therefore be called again at any time to bring the view
     * back in line with stored state.
     */
    fun showSmartActions() {
        val smartActions = SmartActionManager.filterSmartActions(enabledSmartActions)
        smartActions.forEach {
            view.setSmartActionCompleted(it.kind, it.isCompleted())
        }
    }

    fun onRecordPermissionGranted(needsToBeGranted: Boolean) {
        // needsToBeGranted is only consulted once askRecordingPermission is true. Otherwise the
        // state is always "not asked".
        val recordingState = if (askRecordingPermission) {
            if (needsToBeGranted) "recording_permission_granted" else "recording_permission_denied"
        } else {
            "recording_permission_not_asked"
        }
        view.handleRecordingPermission(recordingState)
        // Preferences are restored after the recording state is passed on, whichever of the three
        // states it is.
        view.restoreFromPreferences()
    }

    override fun onMediaSelected(mediaType: MediaFile.Type) {
        // Mark completed for respective smart actions
        when (mediaType) {
            // Photo completion goes through setter methods and video through properties. Neither
            // sets a status here, unlike the verification and text actions. Any other media type
            // is only logged, and no smart action is marked.
            MediaFile.Type.Photo -> {
                view.setSmartActionCompleted(RequestType.PHOTO, true)
                val photo = SmartActionsFactory.get(AttachPhotosState::class.java)
                photo.setEndedAt(getUtcTimestamp())
                photo.saveToFile()
            }
            MediaFile.Type.Video -> {
                view.setSmartActionCompleted(RequestType.VIDEO, true)
                val video = SmartActionsFactory.get(AttachVideosCache::class.java)
                video.endedAt = getUtcTimestamp()
                video.saveToFile()
            }
            else -> Logger.logWarning("Media type not supported: $mediaType")
        }
    }

    override fun onMediaError(text: String) {
        // Mark the text smart action as finished
        val text1 = SmartActionsFactory.get(AttachTextCache::class.java)
        // The given string is stored as the text smart action's content before it is marked
        // completed with status finished and an end timestamp.
        text1.setText(text)
        text1.setCompleted(true)
        text1.setStatus("finished")
        text1.setEndedAt(getUtcTimestamp())
        text1.saveToFile()
        view.setSmartActionCompleted(RequestType.TEXT, true)
    }
}
