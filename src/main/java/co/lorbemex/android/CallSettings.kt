/*
 * Holds call settings whose fields carry serialized key names through SerializedName, with a
 * nested CallInfo for the call details. Both toString methods build Locale.ENGLISH summaries for
 * logging.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

import java.util.Locale

class CallSettings {

  class CallInfo {
    @SerializedName("menu_id") var menuId: Int? = null
    @SerializedName("type") var callType: String? = null
    @SerializedName("voicemail_reason") var voicemailReason: String? = null
    @SerializedName("voip_provider") var voipProvider: String? = null
    @SerializedName("lang") var language: String? = null
    @SerializedName("scheduled_at") var scheduledAt: String? = null
    @SerializedName("ticket_id") var ticketId: String? = null
    @SerializedName("recording_permission") var recordingPermission: String? = null

    @Suppress("SpellCheckingInspection")
    override fun toString(): String {
      // recordingPermission is left out of this summary, and a null menuId prints as null under
      // %d.
      return String.format(Locale.ENGLISH,
          "%s{menuId=%d, type=%s, voicemail=%s, voip=%s, lang=%s, scheduled=%s, ticketId=%s}",
          CallInfo::class.java.simpleName, menuId, callType, voicemailReason,
          voipProvider, language, scheduledAt, ticketId
      )
    }
  }

  @SerializedName("verifiable")
  var verifiable: Boolean = false

  @SerializedName("phone_number")
  var phoneNumber: String? = null

  @SerializedName("cobrowsable")
  var cobrowsable: Boolean = false

  /**
   * Starts as an empty CallInfo, so call holds a value before any data is filled in.
   */
  @SerializedName("call")
  var call: CallInfo = CallInfo()

  @Suppress("SpellCheckingInspection")
  override fun toString(): String {
    // phoneNumber is printed only as true or false for whether it is set, so the number itself
    // never appears in the text.
    return String.format(Locale.ENGLISH,
        "%s{verifiable=%s, phoneNumber=%s, cobrowsable=%s, call=%s}",
        CallSettings::class.java.simpleName, verifiable, phoneNumber != null, cobrowsable, call
    )
  }
}
