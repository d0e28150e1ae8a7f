package co.lorbemex.android.clean.entity.menu.channel

import androidx.annotation.Keep
import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * @property menuId specified for this channel
 * @property enabled [Boolean], true if this [Channel] is available.
 * @property subtitle [String], [Channel] 's subtitle
 * @property isDeflected [Boolean]
 * @property deflectionReason [String], See [Channel.isAfterHours], [Channel.isOverCapacity]
 */
abstract class Channel {

    @SerializedName("menu_id")
    var menuId: Int? = null

    @SerializedName("enabled")
    open var enabled: Boolean = false

    @SerializedName("subtitle")
    var subtitle: String? = null

    @SerializedName("deflected")
    var isDeflected: Boolean = false

    /**
     * Matched by exact string; null or any other value makes both isAfterHours and isOverCapacity
     * false.
     */
    @SerializedName("deflected_reason")
    var deflectionReason: String? = null

    /**
     * State of Pre-Session Smart Actions for current channel.
     */
    @SerializedName("pre_session_smart_action")
    var isPsaEnabled: Boolean = false

    @SerializedName("virtual_agent_available")
    var virtualAgentAvailable: Boolean = false

    /**
     * Copies every serialized field; a field added to the class must also be copied here, or
     * copies lose it.
     */
    constructor(channel: Channel) {
        menuId = channel.menuId
        enabled = channel.enabled
        subtitle = channel.subtitle
        isDeflected = channel.isDeflected
        deflectionReason = channel.deflectionReason
        isPsaEnabled = channel.isPsaEnabled
        virtualAgentAvailable = channel.virtualAgentAvailable
    }

    /**
     * @return true, if channel is deflected, and deflection reason is "after_hours".
     */
    val isAfterHours: Boolean
        get() = isDeflected && "after_hours" == deflectionReason

    /**
     * @return true, if channel is deflected, and deflection reason is "over_capacity".
     */
    val isOverCapacity: Boolean
        get() = isDeflected && "over_capacity" == deflectionReason

    /** No-arg constructor kept for deserialization. **/
    @Keep
    constructor()

    companion object
}
