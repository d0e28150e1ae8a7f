/*
 * Bundles a payload map with its UjetPayloadType and the UjetTokenCallback into one immutable
 * value.
 */
package com.mirobex.features.ujet.domain

import co.lorbemex.android.UjetPayloadType
import co.lorbemex.android.UjetTokenCallback

data class SignInPayloadRequest(val payload: Map<String, Any>,
                                val type: UjetPayloadType,
                                val callback: UjetTokenCallback)
