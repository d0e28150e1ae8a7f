/*
 * Holds one escalation record whose properties carry serialized key names.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Every property defaults to null, so an absent key leaves it null. Equality, hashCode and copy
 * come from all eight constructor properties.
 */
data class Escalation(@SerializedName("id") val id: Int? = null,
                      @SerializedName("comm_id") val communicationId: Int? = null,
                      @SerializedName("comm_type") val communicationType: String? = null,
                      @SerializedName("status") val status: String? = null,
                      @SerializedName("deflection") val deflection: String? = null,
                      @SerializedName("from_virtual_agent_id") val fromVirtualAgentId: Int? = null,
                      @SerializedName("created_at") val createdAt: String? = null,
                      @SerializedName("updated_at") val updatedAt: String? = null)
