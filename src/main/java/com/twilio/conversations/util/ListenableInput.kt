package com.twilio.conversations.util

import java.io.FilterInputStream
import java.io.InputStream

/** Reads [input] and reports the total number of bytes read so far to [onProgress] after each read. */
class ListenableInput(input: InputStream, private val onProgress: (bytesRead: Long) -> Unit) : FilterInputStream(input) {
    private var bytesRead = 0L

    override fun read(): Int = super.read().also { if (it >= 0) advance(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) advance(it.toLong()) }

    override fun skip(n: Long): Long = super.skip(n).also { if (it > 0) advance(it) }

    private fun advance(count: Long) {
        bytesRead += count
        onProgress(bytesRead)
    }
}
