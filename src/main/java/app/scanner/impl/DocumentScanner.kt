/*
 * Gets one camera photo for a scan and returns it wrapped as a Base64Image, or throws a domain
 * exception that says why it could not. It checks the camera permission, asking for it once
 * through permissionProvider, then checks that a camera is present. It then has pictureProvider
 * capture into a fresh file URI and recompresses that file in place. The URI's string form is what
 * gets wrapped.
 */
package app.scanner.impl

import android.Manifest
import android.content.Context
import android.hardware.camera2.CameraManager
import com.mirobex.features.lanvetec.domain.NoCameraAccessException
import com.mirobex.features.lanvetec.domain.NoCameraAvailableException
import com.mirobex.features.lanvetec.domain.UnknownException
import com.mirobex.features.lanvetec.domain.UserCancelledException
import com.mirobex.shared.resourceprovider.PermissionProvider
import com.mirobex.shared.resourceprovider.PictureProvider
import imagecapture.PickResult
import scan.Base64Image

class DocumentScanner(
    private val context: Context,
    private val permissionProvider: PermissionProvider,
    private val pictureProvider: PictureProvider,
) {
    /**
     * Lazy, so the system service is only fetched when hasCamera first runs, which happens after
     * the permission checks pass.
     */
    private val cameraManager: CameraManager by lazy { context.getSystemService(Context.CAMERA_SERVICE) as CameraManager }

    private fun hasCamera(): Boolean = cameraManager.cameraIdList.isNotEmpty()
    private fun hasCameraPermission(): Boolean = context.hasPermission(Manifest.permission.CAMERA)

    suspend fun scanDocument(): Base64Image {
        if (!hasCameraPermission()) {
            // Any result from the request is ignored; the check below reads the real grant state
            // again.
            permissionProvider.provide(Manifest.permission.CAMERA)
        }

        if (!hasCameraPermission()) {
            throw NoCameraAccessException()
        }

        if (!hasCamera()) {
            throw NoCameraAvailableException()
        }

        // getImageUri creates a new temp file on every call, so each capture writes to its own
        // target.
        when (val result = pictureProvider.provide(getImageUri(context))) {
            is PickResult.Success -> {
                val b64Image = result.uri.compressImageUri(context).toString()
                return Base64Image(b64Image)
            }

            PickResult.Cancelled -> {
                throw UserCancelledException()
            }

            else -> {
                throw UnknownException()
            }
        }
    }
}
