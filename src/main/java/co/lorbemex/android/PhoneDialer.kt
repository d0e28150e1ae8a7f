package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.net.Uri

internal object PhoneDialer {
/**
 * Opens the dialer with the given phone number
 * @param phoneNumber a phone number that you would like to dial
 */
fun dial(context: Context, phoneNumber: String?) {
    // ACTION_DIAL only pre-fills the dialer; the user still places the call.
    val intent =
        Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phoneNumber)))
    // Needed when the context is not an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
}
}
