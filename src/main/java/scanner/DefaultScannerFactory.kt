package scanner

import android.app.Activity
import com.main.mirobex.MiroBexApplication
import scan.Scanner
import scan.ScannerFactory

/**
 * The activity's own scanner: the one its subcomponent builds over the permission and picture
 * providers that are registered on that activity's lifecycle.
 */
class DefaultScannerFactory : ScannerFactory {
    override fun create(activity: Activity): Scanner =
        (activity.application as MiroBexApplication).getActivityComponent(activity).scanner()
}
