/*
 * Groups an email flag and external link settings, both nullable with null defaults.
 */
package co.lorbemex.android.commons.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class DeflectionOptions(
        @SerializedName("email")
        val email: Boolean? = null,
        @SerializedName("external_deflection_link_settings")
        val externalDeflectionLink: ExternalDeflectionLinkSettings? = null
)
