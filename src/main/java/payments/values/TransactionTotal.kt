/*
 * Inline wrapper for a transaction amount kept as text, as produced by formatTotal.
 */
package payments.values

@JvmInline
value class TransactionTotal(val amount: String)
