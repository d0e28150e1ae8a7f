/*
 * Bridges Play in-app updates to React Native. The delegate returned by nativeModule calls back
 * into this class. onIsUpdateAvailable queries Play with a 30-second limit and falls back to the
 * caller's version when the query fails. onLaunchNativeUpdate prefers a flexible update over an
 * immediate one, registers the install listener, starts the Play flow and resolves. The listener
 * completes the update once it is downloaded. It is unregistered when the activity result with the
 * module's request code arrives; that result is received through the registration made in init.
 */
package reactnative.appupdates

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.mirobex.reactnative.appupdates.AppUpdateAvailabilityRequest
import com.mirobex.reactnative.appupdates.AppUpdateAvailabilityResponse
import com.mirobex.reactnative.appupdates.AppUpdatesModuleDelegate
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import lifecycle.Releasable
import react.promise.PromiseCallback
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class AppUpdatesReactModule(
    private val reactContext: ReactApplicationContext
) : AppUpdatesCallbacks, ActivityEventListener {

    /**
     * Created on first use rather than at construction.
     */
    private val appUpdateManager by lazy { AppUpdateManagerFactory.create(reactContext) }
    /**
     * The delegate gets this instance as its callbacks, and it is the object nativeModule returns.
     */
    private val updatesDelegate = AppUpdatesModuleDelegate(this, reactContext)

    private var cachedAppUpdateInfo: AppUpdateInfo? = null
    /**
     * Held in a field so that the same instance registered in onLaunchNativeUpdate can be
     * unregistered in onActivityResult.
     */
    private val installStateListener = InstallStateUpdatedListener {
        onInstallStateUpdated(it)
    }

    override suspend fun onIsUpdateAvailable(
        params: AppUpdateAvailabilityRequest,
        api: PromiseCallback<AppUpdateAvailabilityResponse>
    ) {

        // A failed or timed-out query is already a failed Result, so the mapping below runs only
        // when Play answered.
        val capturedValue = createUpdateInfo(appUpdateManager).map {
            // in-app update is possible when either the flexible or the immediate type is allowed
            val canInAppUpdate = when {
                it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> true
                it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> true
                else -> false
            }
            // isAvailable is true only for UPDATE_AVAILABLE, and the version code becomes a
            // string, e.g. 123 gives "123".
            AppUpdateAvailabilityResponse(
                isAvailable = it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE,
                newVersion = "${it.availableVersionCode()}",
                canInAppUpdate = canInAppUpdate
            )
        }

        // Even on failure the promise resolves, using the caller's version: "2.0" gives
        // isAvailable true; null gives false with newVersion ""; blank "  " gives false but keeps
        // "  ". canInAppUpdate is false in all these cases.
        capturedValue.fold(
            onSuccess = {
                api.resolve(it)
            },
            onFailure = {
                api.resolve(
                    AppUpdateAvailabilityResponse(
                        isAvailable = params.newVersion.isNullOrBlank().not(),
                        newVersion = params.newVersion ?: "",
                        canInAppUpdate = false

                    )
                )
            }
        )
    }

    override suspend fun onLaunchNativeUpdate(api: PromiseCallback<EmptyMapBuilder>) {
        // A missing cached value leads to a fresh Play query; a failed or timed-out query yields
        // null and rejects the promise.
        val updateInfo = cachedAppUpdateInfo ?: createUpdateInfo(appUpdateManager).getOrNull()
        if (updateInfo == null) {
            api.reject(Exception("In app update is not supported"))
            return
        }

        // The Play flow is started from an activity, so without one the promise is rejected before
        // any listener is registered.
        val activity = reactContext.currentActivity
        if (activity == null) {
            api.reject(Exception("Must have current activity for in app updates"))
            return
        }

        // Flexible wins when both types are allowed; when neither is, the promise is rejected and
        // nothing is registered.
        val updateType = when {
            updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> AppUpdateType.FLEXIBLE
            updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) -> AppUpdateType.IMMEDIATE

            else -> {
                api.reject(Exception("In app update is not supported"))
                return
            }
        }

        // Registered before the flow starts so that install state changes during the flow reach
        // onInstallStateUpdated.
        appUpdateManager.registerListener(installStateListener)
        appUpdateManager.startUpdateFlowForResult(
            updateInfo,
            activity,
            AppUpdateOptions.newBuilder(updateType).setAllowAssetPackDeletion(true).build(),
            UPDATE_REQUEST_CODE
        )
        (appUpdateManager as? Releasable)?.release()
        // Resolves once the flow has been started, not when the update ends; later progress
        // arrives through the install listener and onActivityResult.
        api.resolve(EmptyMapBuilder)
    }

    private fun onInstallStateUpdated(state: InstallState) {
        // Only DOWNLOADED triggers completeUpdate, which asks Play to install the downloaded
        // update; every other status is ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager.completeUpdate()
        }

    }

    val nativeModule: NativeModule
        get() = this.updatesDelegate

    init {
        // Play reports the update flow's end to the activity result.
        reactContext.addActivityEventListener(this)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result with the update request code unregisters the listener, whatever resultCode
        // says; results with other request codes are ignored.
        if (requestCode == UPDATE_REQUEST_CODE) {
            appUpdateManager.unregisterListener(installStateListener)
        }
    }

    override fun onNewIntent(intent: Intent?) {
    }

    companion object {
        /**
         * Lets onActivityResult tell the update flow's result apart from other activity results.
         */
        private const val UPDATE_REQUEST_CODE = 4444

        val timeout: Duration
            get() = 30.seconds

        /**
         * await throws the Play task's exception and withTimeout throws when 30 seconds pass; the
         * catch turns either into Result.failure.
         */
        suspend fun createUpdateInfo(appUpdateManager: AppUpdateManager): Result<AppUpdateInfo> {
            val informationToken = try {
                withTimeout(timeout) {
                    Result.success(appUpdateManager.appUpdateInfo.await())
                }
            } catch (t: Throwable) {
                Result.failure(t)
            }
            return informationToken
        }
    }

}
