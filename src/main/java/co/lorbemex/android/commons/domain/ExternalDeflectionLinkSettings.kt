/*
 * Pairs a nullable enabled flag with the nullable list of external deflection links under their
 * serialized keys.
 */
package co.lorbemex.android.commons.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class ExternalDeflectionLinkSettings(
        @SerializedName("enabled")
        val enabled: Boolean? = null,
        @SerializedName("external_deflection_links")
        val deflectionLinkRendered: List<ExternalDeflectionLink>? = null
)
