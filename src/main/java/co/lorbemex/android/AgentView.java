/*
 * Contract for a screen that displays agents: one connected agent, an agent count, the list,
 * details or status for an agent with an extension, and an agent at a list position.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.domain.agent.Agent;

public interface AgentView extends Attachable {

    void showAgent(Agent connectedAgent);

    void hideAgent();

    void setEnabled(boolean enable);

    void showCount(int agentCount);

    void refresh();

    void showAgentList();

    void showAgentDetails(Agent agent, int extension, String domain, boolean focusDomain);

    void showAgentStatus(Agent agent, int extension, boolean focusDomain);

    void showAgentAt(Agent agent, int position);

    int getCount();
}
