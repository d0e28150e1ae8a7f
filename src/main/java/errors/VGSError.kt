package errors

import com.main.mirobex.R

/**
 * Secure-field setup errors, each with the message shown in the log.
 */
enum class VGSError(val messageResId: Int) {
    FIELD_NAME_NOT_SET(R.string.vgs_error_field_name_not_set),
}
