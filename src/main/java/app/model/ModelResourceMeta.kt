/*
 * Sealed base for model metadata; every variant exposes a model version and a hash algorithm.
 */
package app.model

sealed class ModelResourceMeta(open val modelVersion: String, open val hashAlgorithm: String) {
}
