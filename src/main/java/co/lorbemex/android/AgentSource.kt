package co.lorbemex.android

import co.lorbemex.android.commons.domain.agent.Agent

/**
 * The agents of a communication, as the services' AgentRegistry tracks them.
 */
interface AgentSource {
    val hasConnectedEndUser: Boolean

    fun connectedAgents(): List<Agent>

    fun getAgents(): List<Agent> = connectedAgents()

    fun hasAgents(): Boolean = getAgents().isNotEmpty()
}
