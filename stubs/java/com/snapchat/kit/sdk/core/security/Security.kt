// Stand-in for Snap Kit's security helpers (Snap Kit is not served): the key-value store contract,
// the shared preferences it is kept in, and the device fingerprint.
package com.snapchat.kit.sdk.core.security

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import dagger.internal.Factory
import javax.inject.Provider

interface KeyValueStore {
    fun putString(key: String, value: String?)
    fun getString(key: String, defaultValue: String?): String?
    fun clearEntry(key: String)
    fun put(key: String, value: Any?)
    fun <T> get(key: String, type: Class<T>): T?
}

class SecureSharedPreferences(val gson: Gson, val preferences: SharedPreferences)

class Fingerprint(val context: Context)

object Fingerprint_Factory {
    @JvmStatic
    fun create(context: Provider<Context>): Factory<Fingerprint> = Factory { Fingerprint(context.get()) }
}
