/*
 * Process-wide holder for pre-session smart actions. It records which request types the settings
 * enable and pushes their titles and descriptions into the file-backed entities built by the
 * factory. It also resets uploads and per-action state. The lateinit repositories and factory must
 * be assigned before resetState, applySmartActionSettings or filterSmartActions run, or Kotlin
 * throws on access.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.psa.PreSessionSmartActionSetting
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository
import java.io.File

internal object SmartActionManager {

    lateinit var localRepository: LocalRepository
    lateinit var cacheDirectory: File
    lateinit var uploadRepository: UploadRepository

    lateinit var smartActionsFactory: SmartActionsFactory
    var smartActions = ArrayList<RequestType>()

    var initialized = false
    var smartActionSet: HashSet<RequestType> = hashSetOf()

    fun updateSmartActions(psaSetting: PreSessionSmartActionSetting) {
        // Replaced with a fresh list on each call, in the fixed order verify, photo, video, text.
        // A setting that is null or disabled leaves its type out. Example: only photo and text
        // enabled gives [PHOTO, TEXT].
        smartActions = ArrayList<RequestType>()
            .addSmartAction(psaSetting.verification?.enabled, RequestType.VERIFY)
            .addSmartAction(psaSetting.photo?.enabled, RequestType.PHOTO)
            .addSmartAction(psaSetting.video?.enabled, RequestType.VIDEO)
            .addSmartAction(psaSetting.text?.enabled, RequestType.TEXT)
    }

    private fun ArrayList<RequestType>.addSmartAction(enabled: Boolean?, type: RequestType) =
        apply { if (enabled == true) add(type) }

    @JvmStatic
    fun resetState() {
        // Drops media still selected or pending upload, so the next session starts without
        // leftover files.
        uploadRepository.removeByStatus(MediaFile.Status.Selected)
        uploadRepository.removeByStatus(MediaFile.Status.Pending)
        localRepository.setPendingPsaResultsSent(false)
        smartActionsFactory.factories.values.forEach {
            it.resetState()
        }
    }

    fun applySmartActionSettings(psaSettings: PreSessionSmartActionSetting) {
        // first() throws when the factory has no entity of this kind, so all four types must be
        // registered. Blank titles or descriptions are stored as null before saving.
        filterSmartActions(listOf(RequestType.VERIFY)).first().run {
            title = psaSettings.verification?.title?.takeIf { it.isNotBlank() }
            description = psaSettings.verification?.description?.takeIf { it.isNotBlank() }
            saveToFile()
        }
        filterSmartActions(listOf(RequestType.PHOTO)).first().run {
            title = psaSettings.photo?.title?.takeIf { it.isNotBlank() }
            description = psaSettings.photo?.description?.takeIf { it.isNotBlank() }
            saveToFile()
        }
        filterSmartActions(listOf(RequestType.VIDEO)).first().run {
            title = psaSettings.video?.title?.takeIf { it.isNotBlank() }
            description = psaSettings.video?.description?.takeIf { it.isNotBlank() }
            saveToFile()
        }
        filterSmartActions(listOf(RequestType.TEXT)).first().run {
            title = psaSettings.text?.title?.takeIf { it.isNotBlank() }
            description = psaSettings.text?.description?.takeIf { it.isNotBlank() }
            saveToFile()
        }
    }

    fun filterSmartActions(smartActionTypes: List<RequestType>): List<FileBackedEntity> {
        // Keeps the factory map's iteration order and returns every entity whose kind matches, so
        // one kind may yield several.
        return smartActionsFactory.factories.values.filter {
            smartActionTypes.contains(it.kind)
        }
    }
}
