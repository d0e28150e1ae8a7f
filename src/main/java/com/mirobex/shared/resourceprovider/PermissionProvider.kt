/*
 * Asks for one runtime permission by name through ResourceProvider and returns whether it was
 * granted.
 */
package com.mirobex.shared.resourceprovider

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts

class PermissionProvider(activity: ComponentActivity) : ResourceProvider<String, Boolean>(
    activity = activity,
    contract = ActivityResultContracts.RequestPermission()
)
