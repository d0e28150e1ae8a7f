package app.drm

/**
 * Encodes bytes as hex text, two lowercase digits per byte.
 */
fun toHexString(bytes: ByteArray): String {
    return bytes.bytesToHex()
}

fun ByteArray.bytesToHex(): String {
    // Example: bytes [0x0a, -1] give "0aff"; a SHA-256 digest gives 64 characters.
    return joinToString("") { "%02x".format(it) }
}
