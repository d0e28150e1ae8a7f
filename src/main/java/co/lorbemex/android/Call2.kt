/*
 * Models a call resource whose fields are filled from serialized keys such as "status", "type" and
 * "participants", with private setters so callers only read them. Derived properties turn the raw
 * status string into a CallState through CallState.fromValue and the type string into a code
 * through CallTypes.fromTypeName, recomputing on every read rather than caching. Participant
 * checks scan the participants list by its type and status strings. The file also names this class
 * Call and CallStatus CallState.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

class Call2 : InitConfig {
    @SerializedName("key")
    private var key: String? = null
    @SerializedName("type")
    private var callTypeName: String? = null
    @SerializedName("status")
    private var status: String? = null
    @SerializedName("agent_sid")
    private var agentSid: String? = null
    @SerializedName("end_user_sid")
    private var endUserSid: String? = null
    @SerializedName("selected_menu")
    private var selectedMenu: NamedItem? = null
    @SerializedName("created_at")
    private var createdAt: String? = null

    @SerializedName("participants")
    var participants: List<UjetAgent>? = null
        private set

    @SerializedName("scheduled_at")
    var scheduledAt: String? = null
        private set

    @SerializedName("recording_permitted")
    var isRecordingPermitted = false
        private set

    @SerializedName("voip_provider")
    var voipProvider: String? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    @SerializedName("fail_reason")
    var failReason: String? = null
        private set

    @SerializedName("announcement_interval")
    var announcementInterval = 0
        private set

    constructor() : super()

    /**
     * Sets the inherited id and a call type name from CallTypes, so toString renders as
     * typeName@id.
     */
    constructor(id: Int) : super() {
        this.id = id
        callTypeName = CallTypes.getTypeName(1)
    }

    override val entityName: String
        get() = "call"

    override val entityNamePlural: String?
        get() = "calls"

    override fun toString(): String {
        return "$callTypeName@$id"
    }

    val callStatus: CallState?
        get() = CallState.fromValue(status)

    val typeCode: Int
        get() = CallTypes.fromTypeName(callTypeName)

    /**
     * Helper method to check if it is rejoinable call.
     */
    val isRejoinable: Boolean get() {
        val type = CallTypes.fromTypeName(callTypeName)
        return !isVoicemail && type != 2
    }

    /**
     * Helper method to check if the virtual agent has finished, no virtual agent is still connected
     * and no agent is active.
     */
    val isVirtualAgentActive: Boolean
        get() {
            // Any agent gives false at once, even when the participant checks below would pass.
            if (agent != null) {
                return false
            }
            if (virtualAgent == null) {
                return false
            } else if (participants != null) {
                val voiceAgentActive = participants!!.any { it.type == "agent" && it.status != "finished" }
                val virtualAgentFinished = participants!!.any { it.type == "virtual_agent" && it.status == "finished" }
                val virtualAgentConnected = participants!!.any { it.type == "virtual_agent" && it.status == "connected" }
                // True only when some virtual_agent participant is finished, none is connected,
                // and no agent participant has a status other than finished; e.g. [virtual_agent
                // finished, agent finished] gives true, and adding a connected virtual_agent gives
                // false.
                return virtualAgentFinished && !virtualAgentConnected && !voiceAgentActive
            }
            return false
        }

    val isFinished: Boolean
        get() {
            val state = CallState.fromValue(status)
            // An unknown or null status maps to null and counts as not finished.
            return state != null && state.isTerminal()
        }

    val isActive: Boolean
        get() {
            val state = CallState.fromValue(status) ?: return false
            // Voicemail counts as active while VoicemailReceived and VoicemailRead do not, so a
            // call can be both active and voicemail.
            return state == CallState.Scheduled ||
                state == CallState.Queued ||
                state == CallState.Assigned ||
                state == CallState.VaAssigned ||
                state == CallState.Connecting ||
                state == CallState.Connected ||
                state == CallState.VaConnected ||
                state == CallState.Voicemail
        }

    val selectedMenuId: Int
        get() = selectedMenu?.id ?: 0

    /**
     * The menu the call was placed in (its selected menu).
     */
    val menuId: Int
        get() = selectedMenuId

    val endUserId: Int
        get() {
            // Only the first end_user participant not yet finished counts; with none, or no
            // participants list, the result is -1.
            val endUser = participants?.firstOrNull { it.type == "end_user" && it.status != "finished" }
            return endUser?.participantId ?: -1
        }

    val isVoicemail: Boolean
        get() {
            val state = CallState.fromValue(status) ?: return false
            return state == CallState.Voicemail || state == CallState.VoicemailReceived || state == CallState.VoicemailRead
        }
}

/**
 * The call resource as its callers name it.
 */
typealias Call = Call2

/**
 * The call status values (CallStatus) as the call model names them.
 */
typealias CallState = CallStatus
