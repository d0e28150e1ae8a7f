/*
 * Creates the permission and picture providers for an activity and gathers them as
 * LifecycleObserver instances, so they can be registered on a Lifecycle.
 */
package app.lifecycle

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleObserver
import com.mirobex.shared.resourceprovider.PermissionProvider
import com.mirobex.shared.resourceprovider.PictureProvider

class LifecycleProviderFactory {

    /**
     * The list keeps this order, with the permission provider first and the picture provider
     * second.
     */
    fun createProviders(
        permissionProvider: PermissionProvider,
        pictureProvider: PictureProvider,
    ): List<out LifecycleObserver> = listOf(
        permissionProvider,
        pictureProvider,
    )

    fun createPermissionProvider(activity: ComponentActivity) = PermissionProvider(activity)

    fun createPictureProvider(activity: ComponentActivity) = PictureProvider(activity)
}
