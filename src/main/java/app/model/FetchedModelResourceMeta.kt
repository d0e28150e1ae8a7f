/*
 * Metadata record carrying the hash and the optional asset file name of a fetched model.
 */
package app.model

data class FetchedModelResourceMeta(override val modelVersion: String, override val hashAlgorithm: String, val hash: String, val assetFileName: String?) :
    ModelResourceMeta(modelVersion, hashAlgorithm)
