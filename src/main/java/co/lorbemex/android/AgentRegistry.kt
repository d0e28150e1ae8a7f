/*
 * Tracks agents by id, a count per "user-<id>" key and the participants of a call, and picks which
 * agent to present. Agent choice reads agentsById and identityCounts through sortedAgents, while
 * the connected checks read participants.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.agent.Agent

class AgentRegistry : AgentSource {
    val agentsById = HashMap<String, Agent>()
    val identityCounts = HashMap<String, Int>()
    val participants = ArrayList<UjetAgent>()

    /**
     * True only when connectedAgents() is empty and the first participant with status "connected"
     * and type "end_user" has hold set; with no such participant it is false.
     */
    override val hasConnectedEndUser: Boolean
        get() = connectedAgents().isEmpty() && participants.find { it.status == "connected" && it.type == "end_user" }?.hold ?: false
    val sortedAgents: List<Agent>
        get() {
            // Keeps agents whose count is 0 or 1, a missing key counting as 0, and orders them by
            // ascending joinTime.
            return agentsById.filterValues { (identityCounts["user-${it.id}"] ?: 0) == 0 || (identityCounts["user-${it.id}"] ?: 0) == 1 }
                    .values.sortedWith(Comparator { x, y -> compareJoinTime(x, y) }).toList()
        }

    fun markIdentity(identity: String) {
        // Sets the count to 1 rather than incrementing it.
        identityCounts[identity] = 1
    }

    /**
     * Returns only agents that are currently connected in a call.
     */
    override fun connectedAgents(): List<Agent> {
        val result = ArrayList<Agent>()
        return participants.map { if (it.status == "connected") it.agent else null }.filterNotNullTo(result)
    }

    fun agentForCommunication(communication: InitConfig): Agent? {
        val agents = sortedAgents
        var agent: Agent? = communication.agent
        // The given agent is kept only when its count is exactly 1; otherwise the latest joiner
        // wins, so agents joined at 10 and 20 give the one at 20. With no sorted agents the given
        // agent stays even when uncounted.
        if (agent == null || identityCounts["user-${agent.id}"] != 1) {
            if (agents.isNotEmpty()) {
                agent = agents[agents.size - 1]
            }
        }
        return agent ?: communication.getFallbackAgent()
    }

    fun agentForCall(call: Call2): Agent? {
        val participants = call.participants
        val agent = if (participants != null && participants.size > 0)
            // Takes the last participant; a null list, an empty list or a null agent falls through
            // to the call's fallback.
            participants[participants.size - 1].agent
        else
            null
        return agent ?: call.getFallbackAgent()
    }

    fun countForUser(i: Int): Int {
        return identityCounts["user-$i"] ?: 0
    }

    companion object {
        fun compareJoinTime(agent: Agent, agent1: Agent): Int {
            return if (agent.joinTime < agent1.joinTime) -1 else if (agent.joinTime == agent1.joinTime) 0 else 1
        }
    }
}
