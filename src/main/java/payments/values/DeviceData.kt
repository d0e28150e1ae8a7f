/*
 * Inline wrapper giving a device data string its own compile-time type.
 */
package payments.values

@JvmInline
value class DeviceData(val value: String)
