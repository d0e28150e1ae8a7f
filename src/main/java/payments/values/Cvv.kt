/*
 * Inline wrapper giving a card security code string its own compile-time type.
 */
package payments.values

@JvmInline
value class Cvv(val value: String)
