/*
 * Takes a picture into the caller's Uri through ResourceProvider. It wraps the platform
 * TakePicture contract so the result comes back as a PickResult.
 */
package com.mirobex.shared.resourceprovider

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import imagecapture.PickResult
import imagecapture.TakePictureContract

class PictureProvider(activity: ComponentActivity) : ResourceProvider<Uri, PickResult>(
    activity = activity,
    contract = TakePictureContract(ActivityResultContracts.TakePicture())
)
