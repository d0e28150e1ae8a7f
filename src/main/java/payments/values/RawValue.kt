/*
 * Inline wrapper giving an unprocessed string value its own compile-time type.
 */
package payments.values

@JvmInline
value class RawValue(val value: String)
