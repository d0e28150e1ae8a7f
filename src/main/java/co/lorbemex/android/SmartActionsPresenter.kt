package co.lorbemex.android

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository

internal class SmartActionsPresenter(
    private val view: AttachmentView,
    private val biometricsVerification: BiometricVerifier,
    private val apiManager: UjetApi,
    private val useCaseHandler: TaskExecutor,
    private val getAudibleMessages: ChatInitUseCase,
    private val localRepository: LocalRepository,
    private val uploadRepository: UploadRepository,
    private val ujetContext: ContextStore,
    private val getSelectedMenu: MenuRequest,
    private val getCompany: StateChangeHandler,
    private val enabledSmartActions: ArrayList<RequestType>,
    private val isFirstLoad: Boolean
) : MediaCallback {

    var recordingPermissionAsked = false
    private var isStarted = false

    /**
     * A cancelled pick re-applies the stored completion state to every enabled action.
     */
    override fun onMediaCancelled() {
        // Refresh the smart actions
        showSmartActions()
    }

    override fun onMediaDismissed() {
        // Mark the verification smart action as finished
        val verify = SmartActionsFactory.get(VerificationCache::class.java)
        // Each field is set before saveToFile so the persisted record is complete. The view is
        // updated only after saving.
        verify.setCompleted(true)
        verify.markVerified()
        verify.setStatus("finished")
        verify.setEndedAt(getUtcTimestamp())
        verify.saveToFile()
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
        // Set before the stored smart action values are cleared and re-keyed below.
        localRepository.setOngoingPsa(true)

        // Clear the stored values of all smart actions
        val smartActions = SmartActionManager.smartActionsFactory.factories.values
        // This clears every registered smart action, not only the enabled ones.
        smartActions.forEach { item: SmartAction -> item.onDeleted() }

        // Generate the same key for all smart actions used in the session
        val isRollOver = smartActions.all { !it.isValid() }
        if (isRollOver) {
            // Read once so every action gets an identical key.
            val utcTimestamp = getUtcTimestamp()
            smartActions.forEach {
                it.setKey(utcTimestamp)
                it.saveToFile()
            }
        }

        // Store and show the enabled smart actions
        SmartActionManager.enabledSmartActions = enabledSmartActions
        // The view gets the list first, then showSmartActions applies each action's completion
        // flag.
        view.setSmartActions(enabledSmartActions)
        showSmartActions()

        useCaseHandler.executeOnMain(
            getAudibleMessages,
            ChatInitUseCase.ChatInitRequest(false),
            LabelCallback(this)
        )
    }

    fun showSmartActions() {
        val smartActions = SmartActionManager.filterSmartActions(enabledSmartActions)
        smartActions.forEach {
            view.setSmartActionCompleted(it.kind, it.isCompleted())
        }
    }

    fun showRecordingPermissionState(needsToBeGranted: Boolean) {
        // needsToBeGranted is only consulted once recordingPermissionAsked is true. Otherwise the
        // state is always "not asked".
        val recordingState = if (recordingPermissionAsked) {
            if (needsToBeGranted) "recording_permission_granted" else "recording_permission_denied"
        } else {
            "recording_permission_not_asked"
        }
        view.setRecordingState(recordingState)
        view.refresh()
    }

    override fun onMediaSelected(mediaType: MediaFile.Type) {
        // Mark completed for respective smart actions
        when (mediaType) {
            MediaFile.Type.Photo -> {
                view.setSmartActionCompleted(RequestType.PHOTO, true)
                val photo = SmartActionsFactory.get(PhotoNavigator::class.java)
                photo.setEndedAt(getUtcTimestamp())
                photo.saveToFile()
            }
            MediaFile.Type.Video -> {
                view.setSmartActionCompleted(RequestType.VIDEO, true)
                val video = SmartActionsFactory.get(AttachVideosCache::class.java)
                video.setEndedAt(getUtcTimestamp())
                video.saveToFile()
            }
            else -> Logger.logWarning("Media type not supported: $mediaType")
        }
    }

    override fun onMediaError(text: String) {
        // Mark the text smart action as finished
        val text1 = SmartActionsFactory.get(AttachTextCache::class.java)
        text1.setText(text)
        text1.setCompleted(true)
        text1.setStatus("finished")
        text1.setEndedAt(getUtcTimestamp())
        text1.saveToFile()
        view.setSmartActionCompleted(RequestType.TEXT, true)
    }
}
