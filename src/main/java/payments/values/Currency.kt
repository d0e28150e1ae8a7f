/*
 * Inline wrapper giving a currency code string its own compile-time type.
 */
package payments.values

@JvmInline
value class Currency(val code: String)
