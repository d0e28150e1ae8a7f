/*
 * Declares the promise-based state lookup; both error predicates default to true, and isRetryable
 * defers to isRecoverable.
 */
package advertising

import com.mirobex.reactnative.advertising.AdSupportState
import react.promise.PromiseCallback

interface AdSupportSpec {

  suspend fun getAdSupportState(
    promise: PromiseCallback<AdSupportState>
  )

  fun isRecoverable(throwable: Throwable): Boolean = true

  fun isRetryable(throwable: Throwable): Boolean = isRecoverable(throwable)
}
