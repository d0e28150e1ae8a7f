package co.lorbemex.android.clean.entity.menu.channel

import androidx.annotation.Keep
import co.lorbemex.android.commons.domain.ExternalDeflectionLink
import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.Serializable

/**
 * links is null when the payload lacks "links"; Channel fields come through its no-arg
 * constructor.
 */
internal data class ExternalDeflectionLinks @Keep constructor(
        @SerializedName("links")
        internal val links: List<ExternalDeflectionLink>? = null
) : Channel(), Serializable
