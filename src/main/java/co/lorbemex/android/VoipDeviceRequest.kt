package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Request body carrying a mutable device id and a fixed provider type under snake_case names.
 */
internal class VoipDeviceRequest(
    @SerializedName("device_id") var deviceId: Int,
    @SerializedName("provider_type") val providerType: String
)
