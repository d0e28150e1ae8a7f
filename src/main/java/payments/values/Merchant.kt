/*
 * Inline wrapper giving a merchant id string its own compile-time type.
 */
package payments.values

@JvmInline
value class Merchant(val id: String)
