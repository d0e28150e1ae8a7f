/*
 * Sends a config's custom data once per communication type and id and retries failed attempts.
 * Each send asks the registered request listener to sign an empty payload and also posts the
 * unsigned custom data. Both paths share one callback, which stores the success time or lowers a
 * negative failure count and then goes back through the public sendCustomData.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.internal.UjetInternal

internal class CustomDataSender(val client: UjetApi) {
    // Holds the send time per record; negative values count failed attempts, which are retried down to -3
    val sendRecords: HashMap<String, Long> = HashMap()

    fun sendCustomData(initConfig: InitConfig) {
        val key = "${initConfig.communicationType}@${initConfig.id}"
        val last = sendRecords[key]
        if (last == null) {
            sendRecords[key] = 0
        } else if (last >= 0 || last < -3) {
            return
        }
        sendCustomData(initConfig, key)
    }

    private fun sendCustomData(initConfig: InitConfig, key: String) {
        val callback = object : TaskCallback<Map<*, *>> {
            override fun onTaskSuccess(response: Map<*, *>) {
                val sendAt = System.currentTimeMillis()
                sendRecords[key] = sendAt

                Logger.logInfo("Succeed to send the custom data for %s at %d", key, sendAt)
            }

            override fun onTaskFailure() {
                // A missing record starts the failure count at -1.
                sendRecords[key]?.let {
                    sendRecords[key] = it - 1
                } ?: run {
                    sendRecords[key] = -1
                }

                sendCustomData(initConfig)
            }
        }

        Logger.logVerbose("Begin to send the custom data")
        client.apply {
            UjetInternal.getUjetRequestListener()
                    ?.onSignPayloadRequest(HashMap(),
                            UjetPayloadType.CustomData, CustomDataTokenCallback(
                        client,
                        initConfig,
                        callback)
                    )
        }

        // The data is posted unsigned with the signed flag false. Without custom data no post is
        // made and only a warning is logged.
        client.ujetContext.customData?.let {
            val signedData = SignedData()
            SignedData.setUnsignedData(signedData, it.data)
            SignedData.setSigned(signedData, false)
            client.postCustomData(initConfig, signedData, callback)
        } ?: run {
            Logger.logWarning("Unsigned Custom data doesn't exists")
        }
    }
}
