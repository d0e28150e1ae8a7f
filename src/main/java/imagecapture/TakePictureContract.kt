package imagecapture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.TakePicture

/**
 * Contract for taking a picture and returning a [Uri] to the saved image.
 * Uses TakePicture internally, but injects the output uri in the result.
 */
class TakePictureContract(
  private val takePicture: TakePicture,
) : ActivityResultContract<Uri, PickResult>() {

  /**
   * Set in createIntent and read in parseResult; it holds only the latest input, so one instance
   * serves one capture at a time.
   */
  private var pendingUri: Uri? = null

  override fun createIntent(context: Context, input: Uri): Intent {
    // Store the uri for use later when creating the result
    pendingUri = input
    return takePicture.createIntent(context, input)
  }

  /**
   * Any code other than OK or CANCELED maps to Failed, and the intent is ignored.
   */
  override fun parseResult(resultCode: Int, intent: Intent?): PickResult {
    return when (resultCode) {
      // TakePicture only reports success, so the stored input uri is returned; this throws if
      // createIntent never ran.
      Activity.RESULT_OK -> PickResult.Success(pendingUri!!)
      Activity.RESULT_CANCELED -> PickResult.Cancelled
      else -> PickResult.Failed
    }
  }
}
