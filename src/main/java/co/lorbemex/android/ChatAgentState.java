/*
 * Tracks one session's agent-related flags: connection, mute, rating, timer, escalation and last
 * update time. It pairs them with an optional AgentSource that supplies the agent list. Getters
 * read the public fields directly, and agent queries fall back to an empty list or false when no
 * source is set. The nested DelegatingAgentState is an inner class tied to an enclosing instance,
 * and it forwards its queries to another state object.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.domain.agent.Agent;

import java.util.ArrayList;
import java.util.List;

public class ChatAgentState {

    /**
     * May be null, as with the no-argument constructor; getAgents and hasAgents check for that
     * before calling it.
     */
    public final AgentSource agentSource;
    public boolean connected;
    public boolean muted;
    public boolean rated;
    public boolean ratingEnabled;
    public long lastUpdate;
    /**
     * Call state: whether the in-call timer runs and whether the call is being escalated. For a
     * call, lastUpdate is when it connected (elapsedRealtime ms, 0 before) and connected is the
     * speaker.
     */
    public boolean timerStarted;
    public boolean escalating;

    public ChatAgentState() {
        agentSource = null;
    }

    /**
     * rated, timerStarted and escalating are not set here and start false.
     */
    public ChatAgentState(AgentSource agentSource) {
        this.agentSource = agentSource;
        this.connected = false;
        this.muted = false;
        this.lastUpdate = 0;
        this.ratingEnabled = false;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns a new empty list when there is no source, so callers never get null from this path.
     */
    public List<Agent> getAgents() {
        return (null == agentSource) ? new ArrayList<Agent>() : agentSource.getAgents();
    }

    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean hasAgents() {
        return (null != agentSource) && agentSource.hasAgents();
    }

    public void setRatingEnabled(boolean enabled) {
        ratingEnabled = enabled;
    }

    /**
     * Inner, not static, so each instance needs an enclosing ChatAgentState; its own inherited
     * fields go unused by the forwarded getters, which read the delegate's state.
     */
    public final class DelegatingAgentState extends ChatAgentState {

        public final ChatAgentState delegate;

        public DelegatingAgentState(ChatAgentState delegate) {
            this.delegate = delegate;
        }

        @Override
        public final long getLastUpdate() {
            return delegate.getLastUpdate();
        }

        @Override
        public final List<Agent> getAgents() {
            return delegate.getAgents();
        }

        @Override
        public final boolean isRatingEnabled() {
            return delegate.ratingEnabled;
        }

        @Override
        public final boolean isRated() {
            return ChatAgentState.this.rated;
        }

        @Override
        public final boolean isConnected() {
            return delegate.isConnected();
        }

        @Override
        public final boolean isMuted() {
            return delegate.isMuted();
        }

        @Override
        public final boolean hasAgents() {
            return delegate.hasAgents();
        }

        @Override
        public final void setRatingEnabled(boolean enabled) {
            // Writes go to the delegate, so a later isRatingEnabled here sees the new value.
            delegate.setRatingEnabled(enabled);
        }
    }
}
