/*
 * Carries a wait-time setting: whether it is enabled and its threshold, both null when the payload
 * omits them.
 */
package co.lorbemex.android.clean.entity.psa

import androidx.annotation.Keep
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.Serializable

data class PreSessionSmartActionWaitTime @Keep constructor(
        @SerializedName("enabled")
        val enabled: Boolean? = null,

        @SerializedName("threshold")
        val threshold: Int? = null
) : Serializable
