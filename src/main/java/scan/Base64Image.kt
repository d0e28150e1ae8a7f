/*
 * Wraps a Base64 string in its own type, inlined where possible.
 */
package scan

@JvmInline
value class Base64Image(val b64: String)
