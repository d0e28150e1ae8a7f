/*
 * Three named checksum modes, with no fields or behavior attached.
 */
package app.checksum

enum class ChecksumMode {
    LUHN,
    ANY,
    NONE
}
