package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Body of calls/in_app_ivr: tells the support server that the end user is about to dial its IVR
 * number from the app, with the number they call from and the menu they chose.
 */
internal class InAppIvrCallRequest(
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("menu_id") val ivrId: Int,
    @SerializedName("lang") val label: String?,
    @SerializedName("sdk_key") val sdkKey: String?,
    @SerializedName("context") val context: Map<String, Map<String, Any>>?
)
