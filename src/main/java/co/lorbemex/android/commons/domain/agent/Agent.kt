package co.lorbemex.android.commons.domain.agent

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * A support agent (human or virtual) as the server sends it. Two agents with the same id are the
 * same agent.
 */
open class Agent {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("avatar_url")
    var avatarUrl: String? = null

    /**
     * When the agent joined the communication (ms), kept by the SDK and never sent.
     */
    @Transient
    var joinTime: Long = 0

    /**
     * The name shown for the agent.
     */
    val displayName: String?
        get() = name

    override fun equals(other: Any?): Boolean = other is Agent && other.id == id

    override fun hashCode(): Int = id
}
