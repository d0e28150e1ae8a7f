/*
 * Supplies model metadata from values that a subclass fixes in code, on top of the loading that
 * ModelSource does. Metadata lookups go to the parent first. A failure with no cause, or a request
 * for this fetcher's own hash and algorithm, is answered from fetchedMeta.
 */
package app.model

import android.content.Context
import app.model.ModelRequest.DownloadRequest
import java.net.URL

abstract class ModelResourceFetcher(context: Context): ModelSource(context) {
    abstract val modelVersion: String
    abstract val hashAlgorithm: String
    abstract val hash: String
    abstract val assetFileName: String

    /**
     * Lazy, so the subclass's abstract values are read on first access and not during
     * construction.
     */
    override val lazyModelVersion by lazy { modelVersion }
    override val lazyHash by lazy { hash }
    override val lazyHashAlgorithm by lazy { hashAlgorithm }

    override val tag: String = ""

    override suspend fun prepareRequest(): DownloadRequest
            = DownloadRequest(URL("https://localhost"), hash, hashAlgorithm, modelVersion)

    // A failure without a cause falls back to the fetcher's own meta.
    override suspend fun loadMeta(): ModelResourceMeta {
        // A failure that carries a cause is returned as is, so the real error stays visible.
        return when (val meta = super.loadMeta()) {
            is ModelMetaFailure -> if (meta.cause == null) { fetchedMeta() } else { meta }
            is FetchedModelResourceMeta -> meta
        }
    }

    override suspend fun loadMetaFor(hash: String, hashAlgorithm: String): ModelResourceMeta {
        // Both the hash and the algorithm must match the fetcher's own; a matching hash with
        // another algorithm is still delegated.
        return if (hash == lazyHash && hashAlgorithm == lazyHashAlgorithm) {
            fetchedMeta()
        } else {
            super.loadMetaFor(hash, hashAlgorithm)
        }
    }

    /**
     * Reads the abstract values directly and builds a new instance on each call.
     */
    fun fetchedMeta(): ModelResourceMeta = FetchedModelResourceMeta(
        modelVersion = modelVersion,
        assetFileName = assetFileName,
        hash = hash,
        hashAlgorithm = hashAlgorithm
    )
}
