/*
 * Creates a Scanner for the Activity the caller passes in.
 */
package scan

import android.app.Activity

interface ScannerFactory {
    fun create(activity: Activity): Scanner
}
