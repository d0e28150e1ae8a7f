/*
 * Inline wrapper giving a nonce string its own compile-time type.
 */
package payments.values

@JvmInline
value class Nonce(val value: String)
