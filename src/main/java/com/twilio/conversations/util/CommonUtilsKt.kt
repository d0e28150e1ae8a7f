package com.twilio.conversations.util

import g60.a0_2

/**
 * Splits a PEM bundle into separate certificates, each wrapped in its own
 * BEGIN/END markers. Empty fragments are dropped.
 */
fun splitCertificates(certificatesString: String): Array<String> =
    certificatesString.trim()
        .split("-----END CERTIFICATE-----")
        .map { it.substringAfter("-----BEGIN CERTIFICATE-----") }
        .filter { it.isNotEmpty() }
        .map { "-----BEGIN CERTIFICATE-----" + it + "-----END CERTIFICATE-----" }
        .toTypedArray()

/**
 * Wraps this input in a ListenableInput that takes onProgress; the result is also an a0_2, so it
 * can replace the original.
 */
fun a0_2.toListenableInput(onProgress: (bytesRead: Long) -> Unit): a0_2 =
    ListenableInput(this, onProgress)
