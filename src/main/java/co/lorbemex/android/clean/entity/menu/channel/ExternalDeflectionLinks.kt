package co.lorbemex.android.clean.entity.menu.channel

import androidx.annotation.Keep
import co.lorbemex.android.commons.domain.ExternalDeflectionLink
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.Serializable

/**
 * externalLinks is null when the payload lacks "links"; Channel fields come through its no-arg
 * constructor.
 */
data class ExternalDeflectionLinks @Keep constructor(
        @SerializedName("links")
        val externalLinks: List<ExternalDeflectionLink>? = null
) : Channel(), Serializable
