/*
 * Treats any response to an in-app IVR call request as connected, notifying the service's listener
 * if one is set.
 */
package co.lorbemex.android

import co.lorbemex.android.service.UjetInAppIvrCallService

class IvrCallResponseHandler(private val service: UjetInAppIvrCallService) : EmptyResponseHandler<String>() {

    override fun onResponse(
        httpRequest: HttpRequest,
        response: HttpResponse2<String>
    ) {
        service.callListener?.onConnected()
    }
}
