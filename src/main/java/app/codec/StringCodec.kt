/*
 * Extends a kotlinx.serialization format with methods that turn a value into a String and back,
 * each driven by a supplied serializer.
 */
package app.codec

import kotlinx.serialization.DeserializationStrategy as Deserializer
import kotlinx.serialization.SerialFormat as Format
import kotlinx.serialization.SerializationStrategy as Serializer

interface StringCodec : Format {

    fun <T> encodeToString(serializer: Serializer<T>, value: T): String

    fun <T> decodeFromString(deserializer: Deserializer<T>, string: String): T
}
