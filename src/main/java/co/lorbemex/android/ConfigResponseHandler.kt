/*
 * Stores the settings from a use-case result on the presenter and passes them to the task
 * callback, or reports a task failure when the use case errors.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

class ConfigResponseHandler(
    val owner: ChannelMenuPresenter2,
    val callback: TaskCallback<CompanySettings?>
) : UseCase.UseCaseCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        owner.userInfo = response.result
        callback.onTaskSuccess(owner.userInfo)
    }

    override fun onError() {
        callback.onTaskFailure()
    }
}
