package shortcuts

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.reflect.KClass

object DeepLinkIntents {

    fun createIntent(
        context: Context,
        path: String,
        targetActivityClass: KClass<*>,
    ): Intent =
        Intent(
            Intent.ACTION_VIEW,
            buildUri(path),
            context,
            targetActivityClass.java
        )

    /**
     * The path is appended as already encoded, so its slashes split segments and nothing is
     * escaped.
     */
    fun buildUri(path: String): Uri = Uri.Builder()
        .scheme("exampleapp")
        .authority("open")
        .appendEncodedPath(path)
        .build()
}
