/*
 * Receives a lookup result and stores its code as the call service's menu id, logging a warning
 * when the lookup fails.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetCallService

internal class CachedMenuIdCallback constructor(private val service: UjetCallService) :
    EmptyCallback<LookupUseCase.LookupResult>() {
    override fun onSuccess(response: LookupUseCase.LookupResult) {
        service.menuId = response.code
    }

    override fun onError() {
        Logger.logWarning("Couldn't get cached menu id")
    }
}
