/*
 * Contract for preparing an OkHttp call from a target URL and a payload map.
 */
package com.mirobex.features.ujet.domain

import okhttp3.Call

interface UJetTokenSignInService {
    fun getAuthToken(url: String, payload: Map<String, Any?>): Call
}
