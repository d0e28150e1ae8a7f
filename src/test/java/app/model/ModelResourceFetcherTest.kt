/*
 * Tests how ModelResourceFetcher.loadMeta treats the download request that prepareRequest returns.
 * When the request throws, the result is a ModelMetaFailure that carries that same exception. When
 * the request names a different hash, the result is metadata built from the subclass's asset
 * overrides. Each test builds an AssetModel whose prepareRequest runs the lambda it is given.
 */
package app.model

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModelResourceFetcherTest {

    /**
     * AssetModel fixes version "2", SHA-256, hash "abc" and asset name "model.tflite", so the
     * fallback test can compare against exactly those four values.
     */
    private open class AssetModel(private val request: suspend () -> ModelRequest.DownloadRequest) :
        ModelResourceFetcher(RuntimeEnvironment.getApplication()) {
        override val modelVersion = "2"
        override val hashAlgorithm = "SHA-256"
        override val hash = "abc"
        override val assetFileName = "model.tflite"
        override suspend fun prepareRequest() = request()
    }

    @Test
    fun aRequestThatFailsKeepsItsCauseInsteadOfTheAssetMeta() = runBlocking {
        val failure = IOException("no network")
        val meta = AssetModel { throw failure }.loadMeta()

        // assertSame checks identity, so the failure must hold the thrown IOException itself and
        // not a wrapper or a copy.
        assertSame(failure, (meta as ModelMetaFailure).cause)
    }

    @Test
    fun aRequestForAnotherHashFallsBackToTheAssetMeta() = runBlocking {
        // The request names hash "other" and version "3", yet the expected meta keeps "2" and
        // "abc", so none of the request's values reach the result.
        val meta = AssetModel { ModelRequest.DownloadRequest(URL("https://localhost"), "other", "SHA-256", "3") }.loadMeta()

        assertEquals(FetchedModelResourceMeta("2", "SHA-256", "abc", "model.tflite"), meta)
    }
}
