/*
 * Holds one survey question read from serialized fields named by SerializedName, where every field
 * is nullable and defaults to null. Equality, hashing and toString all cover the same six fields,
 * so equal questions always hash alike.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

class SurveyQuestion(
    @field:SerializedName("id") val id: Int? = null,
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("display_text") val displayText: String? = null,
    @field:SerializedName("position") val position: Int? = null,
    @field:SerializedName("type") val type: String? = null,
    @field:SerializedName("valid_answers") val validAnswers: List<ValidAnswer>? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyQuestion) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (displayText != other.displayText) return false
        if (position != other.position) return false
        if (type != other.type) return false
        // Lists compare element by element using ValidAnswer.equals, and two null lists count as
        // equal.
        if (validAnswers != other.validAnswers) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0, and the result is multiplied by 31 before each field is added. For
        // example, an id of 5 with all other fields null gives 5 times 31 to the fifth power.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (displayText?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (validAnswers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SurveyQuestion(id=$id, name=$name, displayText=$displayText, position=$position, type=$type, validAnswers=$validAnswers)"
    }
}
