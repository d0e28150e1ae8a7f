/*
 * Describes one pre-session smart action by its title, its description and whether it is enabled;
 * every field may be null.
 */
package co.lorbemex.android.clean.entity.psa

import androidx.annotation.Keep
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.Serializable

data class PreSessionSmartActionStatus @Keep constructor(
        @SerializedName("title")
        val title: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("enabled")
        val enabled: Boolean? = null
) : Serializable
