package inputfield

import android.content.Context
import com.verygoodsecurity.vgscollect.view.InputFieldView
import errors.VGSError
import fieldstate.FieldState
import vgs.logging.VgsLogger
import storage.Validator

/**
 * Simple field validator that only checks for non-empty values.
 */
internal class FieldValidator(private val context: Context) : Validator<FieldState> {
  /**
   * A null, empty or whitespace-only value logs a warning and returns false; anything else passes.
   */
  override fun validate(state: FieldState): Boolean =
    if (state.value?.trim().isNullOrEmpty()) {
      // Directly log the validation issue
      val message = context.getString(VGSError.FIELD_NAME_NOT_SET.messageResId)
      VgsLogger.warn(InputFieldView.TAG, message)
      false
    } else {
      true
    }
}
