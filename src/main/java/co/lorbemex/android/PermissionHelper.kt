/*
 * Builds runtime permission lists for calls, audio, camera and notifications according to the
 * device's API level. It then either checks that every listed permission is granted or asks for
 * them through a fragment or an activity. Request codes tell the caller which prompt a result
 * belongs to; requestAudioPermissions uses the caller's own code instead. Results arrive in the
 * onRequestPermissionsResult of whichever fragment or activity made the request.
 */
package co.lorbemex.android

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

internal object PermissionHelper {
    private const val REQUEST_CAMERA = 3
    private const val REQUEST_CALL_PERMISSIONS = 4
    private const val REQUEST_POST_NOTIFICATION = 5

    @JvmStatic
    fun requestCallPermissions(fragment: Fragment) {
        // Above API 28 only audio and camera are requested; on API 28 and below
        // READ_EXTERNAL_STORAGE is added, so API 28 asks for three permissions and API 29 for two.
        val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            listOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            ) else
            listOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        requestPermissions(fragment, REQUEST_CALL_PERMISSIONS, permissions)
    }

    @JvmStatic
    fun hasCallPermissions(context: Context?): Boolean {
        // Below API 31 only RECORD_AUDIO is checked; from API 31 BLUETOOTH_CONNECT must also be
        // granted, so on API 31 a device with only audio granted returns false.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            listOf(Manifest.permission.RECORD_AUDIO)
        else
            listOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        // A null context counts as not granted, without checking anything.
        val res = context ?: return false
        return hasAllPermissions(res, permissions)
    }

    @JvmStatic
    fun requestCameraPermissions(fragment: Fragment) {
        val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            listOf(Manifest.permission.CAMERA) else
            listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        requestPermissions(fragment, REQUEST_CAMERA, permissions)
    }

    @JvmStatic
    fun requestNotificationPermission(activity: Activity) {
        // Below API 33 nothing is requested and no result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = listOf(Manifest.permission.POST_NOTIFICATIONS)
            // Goes through the activity, not a fragment, so the result comes back to the activity
            // with code 5.
            ActivityCompat.requestPermissions(
                activity,
                permissions.toTypedArray(),
                REQUEST_POST_NOTIFICATION
            )
        }
    }

    @JvmStatic
    fun requestAudioPermissions(fragment: Fragment, requestCode: Int) {
        // Uses the same API 31 split as hasCallPermissions, so granting everything asked here also
        // satisfies that check.
        val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            listOf(Manifest.permission.RECORD_AUDIO) else
            listOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        requestPermissions(fragment, requestCode, permissions)
    }

    @JvmStatic
    fun hasCameraPermissions(context: Context): Boolean {
        // Matches the list in requestCameraPermissions, so a fully granted request passes this
        // check.
        val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            listOf(Manifest.permission.CAMERA) else
            listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        return hasAllPermissions(context, permissions)
    }

    @JvmStatic
    fun hasCameraAndAudioPermissions(context: Context): Boolean {
        val permissions = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) else
            listOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        return hasAllPermissions(context, permissions)
    }

    @JvmStatic
    fun hasNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = listOf(Manifest.permission.POST_NOTIFICATIONS)
            return hasAllPermissions(context, permissions)
        }
        // Return true if the device Android version is below Android 13
        return true
    }

    private fun hasAllPermissions(context: Context, permissions: List<String>): Boolean {
        // Returns false at the first permission not granted; an empty list returns true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun requestPermissions(
        fragment: Fragment,
        requestCode: Int,
        permissions: List<String>
    ) {
        fragment.requestPermissions(permissions.toTypedArray(), requestCode)
    }
}
