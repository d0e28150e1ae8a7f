/*
 * Wraps a received token in SignedData marked as signed and posts it as custom data for the given
 * InitConfig.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

class CustomDataTokenCallback (
        private val apiManager: UjetApi,
        private val call: InitConfig,
        private val callback: TaskCallback<Map<*, *>>) : UjetTokenCallback {
    /**
     * A null token goes to onError, which only logs, so the TaskCallback is not invoked.
     */
    override fun onToken(token: String?) {
        if (token != null) {
            val signedData = SignedData()
            SignedData.setSignedData(signedData, token)
            SignedData.setSigned(signedData, true)
            apiManager.postCustomData(call, signedData, callback)
        } else {
            onError()
        }
    }

    override fun onError() {
        Logger3.logWarning("Signed Custom data doesn't exists")
    }
}
