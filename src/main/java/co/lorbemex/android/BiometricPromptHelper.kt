/*
 * Builds the BiometricPrompt and its PromptInfo for verification, taking the title and description
 * from the shared VerificationCache and falling back to string resources. The prompt's callbacks
 * run on the context's main executor. Confirmation is required, and the negative button shows the
 * common cancel text.
 */
package co.lorbemex.android

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.concurrent.Executor

internal class BiometricPromptHelper(
    private val context: Context,
    fragment: Fragment,
    callback: BiometricPrompt.AuthenticationCallback) {
    private var executor: Executor = ContextCompat.getMainExecutor(context)
    var prompt = BiometricPrompt(fragment, executor, callback)
    private var textSource: VerificationCache =
        SmartActionsFactory[VerificationCache::class.java]

    /**
     * This must stay declared after textSource, because Kotlin runs property initializers in order
     * and getTitle and getDescription read textSource.
     */
    var promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(getTitle())
        .setDescription(getDescription())
        .setNegativeButtonText(context.getString(R.string.ujet_common_cancel))
        .setConfirmationRequired(true)
        .build()

    fun getTitle(): String {
        // A null or empty cached title falls back to the resource. Any other value is used as it
        // is.
        return if (textSource.title.isNullOrEmpty()) {
            context.getString(R.string.ujet_verification_title)
        } else {
            textSource.title.toString()
        }
    }

    fun getDescription(): String {
        return if (textSource.description.isNullOrEmpty()) {
            context.getString(R.string.ujet_verification_description)
        } else {
            textSource.description.toString()
        }
    }
}
