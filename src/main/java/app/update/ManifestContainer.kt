/*
 * Gives a raw manifest string its own type; being inline, it is usually unboxed at runtime.
 */
package app.update

@JvmInline
value class ManifestContainer(val manifestString: String)
