/*
 * Holds an ApiProvider plus a settable shared instance slot, initially null.
 */
package co.lorbemex.android

class ApiGateway(val apiClient: ApiProvider) : Marker {
    companion object {
        var instance: ApiGateway? = null
    }


}
