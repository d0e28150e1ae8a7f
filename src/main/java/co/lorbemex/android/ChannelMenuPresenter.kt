/*
 * Fills an attached chat view's channel menu from the call-deflection flags, and sends the
 * over-capacity keep-waiting choice, acting on the view only while it is attached.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.data.model.CallDeflection
import java.util.Locale

class ChannelMenuPresenter(private val context: Context, val callId: Int, val callDeflection: CallDeflection?, val view: ChatSessionView) {

    fun populateChannelMenu() {
        // A zero call id cancels the view first, but the menu entries below are still added.
        if (callId == 0) {
            if (view.isAttached) {
                view.onCancel2()
            }
        }
        if (view.isAttached) {
            // Entries are added in the order email, phone, voicemail, scheduled call, one per
            // enabled flag; a null callDeflection adds none. Labels are uppercased with
            // Locale.ROOT, so the result does not depend on the device locale.
            if (callDeflection?.isEmailEnabled == true) {
                val mail = context.getString(R.string.ujet_channel_menu_email).uppercase(Locale.ROOT)
                view.onSend(R.id.channel_email, mail, null, ContactMethod.EMAIL)
            }
            if (callDeflection?.isPhoneEnabled == true) {
                val callMeInstant = context.getString(R.string.ujet_channel_menu_instant_call).uppercase(Locale.ROOT)
                view.onSend(R.id.channel_phone, callMeInstant, null, ContactMethod.PHONE)
            }
            if (callDeflection?.isVoicemailEnabled == true) {
                val voiceMail = context.getString(R.string.ujet_channel_menu_voicemail).uppercase(Locale.ROOT)
                view.onSend(R.id.channel_voicemail, voiceMail, null, ContactMethod.VOICEMAIL)
            }
            if (callDeflection?.isScheduledCallEnabled == true) {
                val scheduledCall = context.getString(R.string.ujet_channel_menu_scheduled_call).uppercase(Locale.ROOT)
                // Only the scheduled-call entry gets a subtitle.
                val scheduledCallSubtitle = context.getString(R.string.ujet_channel_menu_scheduled_call_subtitle)
                view.onSend(R.id.channel_scheduled_call, scheduledCall, scheduledCallSubtitle, ContactMethod.SCHEDULED_CALL)
            }
        }

        // The user is alerted even when the view is detached.
        AppInfoUtils.alertUser(context)
    }

    fun keepWaiting() {
        // The message is sent even when the view is detached. An attached view is then cancelled
        // and answered with ContactMethod.NONE for this call id.
        ServiceProvider.provideConversationManager(context).sendMessage("over_capacity", "keep_waiting")
        if (view.isAttached) {
            view.onCancel2()
            view.onAnswer(callId, ContactMethod.NONE, null)
        }
    }

}
