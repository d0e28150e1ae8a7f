/*
 * Holds one float per RGB channel, such as a mean or std.
 */
package app.image2

data class ImageTransformValues(
    val red: Float,
    val green: Float,
    val blue: Float,
)
