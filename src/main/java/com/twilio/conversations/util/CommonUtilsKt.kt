package com.twilio.conversations.util

import java.io.InputStream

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
 * Wraps this input in a ListenableInput that takes onProgress; the result is also an InputStream, so it
 * can replace the original.
 */
fun InputStream.toListenableInput(onProgress: (bytesRead: Long) -> Unit): InputStream =
    ListenableInput(this, onProgress)
