/*
 * Holds an optional font style, mapped from the serialized key "font".
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

data class TimeStampStyle(
        @SerializedName("font")
        var font: FontStyle? = null

)
