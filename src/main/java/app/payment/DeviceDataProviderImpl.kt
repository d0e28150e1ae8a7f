/*
 * Collects device data with the Braintree data collector and returns it from a suspend function.
 * The collector's callback sends into a channel flow, and first() takes that single value and then
 * cancels the flow.
 */
package app.payment

import android.content.Context
import app.logging2.Logger2
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.DataCollector
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import payments.values.DeviceData

internal class DeviceDataProviderImpl(
    private val context: Context,
    braintreeClient: BraintreeClient
) : DeviceDataProvider {
    private val dataCollector: DataCollector = DataCollector(braintreeClient)

    companion object {}

    override suspend fun collectDeviceData():
            DeviceData {
        // Turns the callback-based collector into a single suspending result
        return channelFlow<DeviceData> {
            dataCollector.collectDeviceData(context) { str: String?, error: Exception? ->
                if (str != null) {
                    trySend(DeviceData(str))
                } else {
                    Logger2.logWithThrowable(
                        "device_data_provider",
                        "Error collecting device data",
                        error,
                    )

                    // On failure the error is logged and an empty value is sent, so the caller
                    // gets a value instead of an exception.
                    trySend(DeviceData(""))
                }
            }

            // Keeps the flow open until first() cancels it; without this the block would finish
            // before the asynchronous callback can send.
            awaitClose()
        }.first()
    }
}
