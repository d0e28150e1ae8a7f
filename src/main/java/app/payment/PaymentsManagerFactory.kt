/*
 * Creates a PaymentsManager from the Android Activity it is given.
 */
package app.payment

import android.app.Activity

fun interface PaymentsManagerFactory {
    fun create(activity: Activity): PaymentsManager
}
