/*
 * Declares a suspending source of collected device data for payments.
 */
package app.payment

import payments.values.DeviceData

interface DeviceDataProvider {
    suspend fun collectDeviceData(): DeviceData
}
