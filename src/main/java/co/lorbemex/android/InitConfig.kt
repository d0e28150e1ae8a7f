package co.lorbemex.android

import co.lorbemex.android.clean.entity.enduser.EndUser
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.agent.VirtualAgent
import co.lorbemex.android.commons.libs.uson.SerializedName

abstract class InitConfig {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("end_user")
    val endUser: EndUser? = null

    @SerializedName("device")
    private val device: DeviceRegistration? = null

    /**
     * The kind of communication in the singular ("chat", "call") and plural ("chats", "calls"),
     * as the API paths name it.
     */
    abstract val entityName: String

    abstract val entityNamePlural: String?

    open val title: String
        get() = entityName

    open val subtitle: String
        get() = entityNamePlural ?: ""

    /**
     * The path segment of the communication's API resources, e.g. "calls" in "calls/42/rating".
     */
    val communicationType: String
        get() = entityNamePlural ?: ""

    val type: String
        get() = communicationType

    @SerializedName("agent")
    val agent: Agent? = null

    @SerializedName("virtual_agent")
    val virtualAgent: VirtualAgent? = null

    /**
     * The agent shown when no human agent is known: the virtual agent, if any.
     */
    fun getFallbackAgent(): Agent? = virtualAgent

    @SerializedName("menus")
    private val menus: Array<NamedItem>? = null

    @SerializedName("survey_enabled")
    val surveyEnabled: Boolean? = null

    @SerializedName("csat_settings")
    private var csatSetting: FeedbackSettings? = null

    @SerializedName("lang")
    val language: String? = null

    /**
     * The default FeedbackSettings(true) is stored on first read, so later reads return the same
     * instance.
     */
    val csatSettings: FeedbackSettings
        get() {
            return csatSetting ?: FeedbackSettings(true).also {
                csatSetting = it
            }
        }

    @SerializedName("features")
    private val rawFeatures: List<String>? = null

    /**
     * Empty string when menus is null or empty.
     */
    val firstMenuName: String
        get() {
            return menus?.firstOrNull()?.name ?: ""
        }

    /**
     * 0 when menus is null or empty.
     */
    val firstMenuId: Int
        get() {
            return menus?.firstOrNull()?.id ?: 0
        }

    val menuNames: String
        get() {
            if (menus.isNullOrEmpty()) {
                return ""
            }

            // For example, menus "Billing" and "Refunds" give "Billing / Refunds".
            return menus.joinToString(" / ") { it.name }
        }

    /**
     * Feature strings matching no CobrowseMode value are dropped. Null features gives false.
     */
    fun hasCobrowseFeature(): Boolean {
        val features = rawFeatures?.mapNotNull { rawValue ->
            CobrowseMode.values().firstOrNull { it.value == rawValue }
        } ?: emptyList()
        return features.contains(CobrowseMode.COBROWSE)
    }

    companion object

}

/**
 * A chat or a call: the communications the SDK rates, verifies and sends custom data for.
 */
typealias Communication = InitConfig
