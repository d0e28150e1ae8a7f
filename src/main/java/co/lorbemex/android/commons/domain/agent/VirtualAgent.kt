/*
 * Marks an agent as a virtual agent; adds nothing to Agent.
 */
package co.lorbemex.android.commons.domain.agent

class VirtualAgent : Agent()
