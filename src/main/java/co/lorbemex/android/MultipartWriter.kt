/*
 * Writes a multipart/form-data request body onto an HttpURLConnection. The constructor sets the
 * connection flags and content type and opens its output stream, so it has to run before the
 * connection is connected. Text parts go through a PrintWriter in the given charset, while file
 * bytes are copied straight to the underlying stream. Callers write parts one after another and
 * then call finish.
 */
package co.lorbemex.android

import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection

class MultipartWriter(connection: HttpURLConnection, charSet: String) {
    val writer: PrintWriter
    val outputStream: OutputStream
    /**
     * Built from the current time in milliseconds; it must not occur inside any part's content.
     */
    val boundary: String = "===" + System.currentTimeMillis() + "==="

    init {
        connection.useCaches = false
        connection.doOutput = true
        connection.doInput = true

        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        outputStream = connection.outputStream
        // autoFlush only acts on println, printf and format, not on append, so the part writers
        // flush explicitly.
        writer = PrintWriter(
            OutputStreamWriter(outputStream, charSet),
            true
        )
    }

    /**
     * Closing the writer also closes the connection's output stream, so no part can be written
     * after finish.
     */
    fun finish() {
        writer.append("--").append(boundary).append("--").append(LINE_FEED).close()
    }

    /**
     * When hasFile is true, name, defaultName, mimeType and file must all be non-null, or !!
     * throws. Otherwise the part becomes a text field, with empty strings used for a null caption
     * or message.
     */
    fun writePart(content: MediaUploadPart) {
        if (content.hasFile) {
            writePart(content.name!!, content.defaultName!!, content.mimeType!!, content.file!!)
        } else {
            writePart(content.caption ?: "", content.message ?: "")
        }

    }

    private fun writePart(captionId: String, message: String) {
        writer.append("--").append(boundary).append(LINE_FEED)
            .append("Content-Disposition: form-data; name=\"$captionId\"").append(LINE_FEED)
            .append(LINE_FEED)
            .append(message).append(LINE_FEED)
            .flush()
    }

    private fun writePart(
        fileId: String, fileName: String,
        mimeType: String, file: File
    ) {
        // The writer is flushed before raw bytes go to outputStream; otherwise buffered header
        // text could end up after the file content.
        writer.append("--").append(boundary).append(LINE_FEED)
            .append("Content-Disposition: form-data; name=\"$fileId\"; filename=\"$fileName\"")
            .append(LINE_FEED)
            .append("Content-Type: $mimeType").append(LINE_FEED)
            .append("Content-Transfer-Encoding: binary").append(LINE_FEED)
            .append(LINE_FEED)
            .flush()

        FileInputStream(file).use {
            it.copyTo(outputStream, 4096)
        }
        outputStream.flush()

        // This CRLF ends the file content before the next boundary line.
        writer.append(LINE_FEED).flush()
    }

    companion object {
        private const val LINE_FEED = "\r\n"
    }
}
