/*
 * Opens the system chooser for an email to the given address and subject, prefilled with app and
 * device details as both HTML and plain text.
 */
package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.text.HtmlCompat

object EmailComposer {

    fun sendEmail(context: Context, email: String, subject: String) {
        val uri = Uri.Builder().scheme("mailto").encodedOpaquePart(email + "?subject=" + Uri.encode(subject)).build()

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))

        emailIntent.putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(buildEmailBody(context), HtmlCompat.FROM_HTML_MODE_LEGACY))
        emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, buildEmailBody(context))

        if (subject.isNotEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        // The mailto selector limits ACTION_SEND targets to apps that handle email addresses,
        // while the extras still carry the recipient, subject and body.
        emailIntent.selector = Intent(Intent.ACTION_SENDTO, uri)

        context.startActivity(Intent.createChooser(emailIntent,
                context.getString(R.string.ujet_email_send_to)))
    }

    fun buildEmailBody(context: Context): String {
        // Template arguments in order: app version, a <br/> separator, "Android ", the OS release
        // and the device manufacturer.
        val prefilledMessage = context.getString(R.string.ujet_email_message_template,
                ApiConfig.instance.appVersion, "<br/>",
                "Android ", Build.VERSION.RELEASE, Build.MANUFACTURER)

        // Prepend three line breaks to the prefilled message
        return "<br/><br/><br/>${prefilledMessage}"


    }
}
