/*
 * Three outcomes: success carrying a Uri, cancellation, or failure.
 */
package imagecapture

import android.net.Uri

sealed class PickResult {
  data class Success(val uri: Uri) : PickResult()
  object Cancelled : PickResult()
  object Failed : PickResult()
}
