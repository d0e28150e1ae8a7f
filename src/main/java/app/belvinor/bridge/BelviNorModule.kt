/*
 * Implements the callbacks by forwarding each call to UpdateScheduler and then resolving the
 * PromiseCallback. The enable and schedule calls resolve with empty mapper objects once the
 * scheduler call returns. isEnabled wraps the scheduler's flag in a BelviNorStatusResponse.
 */
package app.belvinor.bridge

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.reactnative.belvinor.BelviNorModuleDelegate
import com.mirobex.reactnative.belvinor.BelviNorStatusResponse
import com.mirobex.reactnative.belvinor.ScheduleParams
import com.mirobex.reactnative.belvinor.TaskStatusParams
import react.promise.PromiseCallback
import app.update.UpdateScheduler

class BelviNorModule(
    context: ReactApplicationContext,
    private val updatesManager: UpdateScheduler,
) : BelviNorCallbacks {

    override suspend fun setEnabled(params: TaskStatusParams, api: PromiseCallback<EmptyResultMapper>) {
        updatesManager.setEnabled(params.enabled)
        api.resolve(EmptyResultMapper)
    }

    override suspend fun scheduleInterval(params: ScheduleParams, api: PromiseCallback<EmptyRequestMapper>) {
        updatesManager.scheduleCheck(params.delayMillis.toLong())
        api.resolve(EmptyRequestMapper)
    }

    override suspend fun isEnabled(api: PromiseCallback<BelviNorStatusResponse>) {
        api.resolve(BelviNorStatusResponse(updatesManager.isEnabled()))
    }

    /**
     * Initialised during construction with this module and the context, so the NativeModule exists
     * as soon as the object does.
     */
    val delegate: NativeModule = BelviNorModuleDelegate(this, context)
}
