package app.model

import android.content.Context
import java.net.URL

/** How a model is obtained. */
sealed class ModelRequest {
    /** A model downloaded from [url], checked against [hash] computed with [hashAlgorithm]. */
    data class DownloadRequest(val url: URL, val hash: String, val hashAlgorithm: String, val modelVersion: String) : ModelRequest()
}

/** The meta of a model that could not be had; [cause] is null when nothing went wrong but no model matched. */
class ModelMetaFailure(modelVersion: String, hashAlgorithm: String, val cause: Throwable?) :
    ModelResourceMeta(modelVersion, hashAlgorithm)

/** A source of an ML model, which describes the model it provides as a [ModelResourceMeta]. */
abstract class ModelSource(protected val context: Context) {
    abstract val lazyModelVersion: String
    abstract val lazyHash: String
    abstract val lazyHashAlgorithm: String
    abstract val tag: String

    abstract suspend fun prepareRequest(): ModelRequest.DownloadRequest

    /** The meta of the model the request names; a failure carries what went wrong. */
    open suspend fun loadMeta(): ModelResourceMeta = try {
        val request = prepareRequest()
        loadMetaFor(request.hash, request.hashAlgorithm)
    } catch (t: Throwable) {
        ModelMetaFailure(lazyModelVersion, lazyHashAlgorithm, t)
    }

    /** The meta of the model with this hash; this source has none, a failure without a cause. */
    open suspend fun loadMetaFor(hash: String, hashAlgorithm: String): ModelResourceMeta =
        ModelMetaFailure(lazyModelVersion, hashAlgorithm, null)
}
