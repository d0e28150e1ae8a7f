/*
 * Holds a deflection's type, wait estimation and options, all nullable and null when absent.
 */
package co.lorbemex.android.commons.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class Deflection(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("wait_estimation")
    val waitEstimation: Int? = null,
    @SerializedName("options")
    val options: DeflectionOptions? = null
)
