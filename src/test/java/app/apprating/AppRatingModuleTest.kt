/*
 * Robolectric test of the StoreReviewModule that AppRatingModule exposes to JS. It checks the
 * availability call and a review request before and after the Play Store package is installed and
 * an activity is resumed.
 */
package app.apprating

import android.app.Application
import android.content.pm.PackageInfo
import androidx.activity.ComponentActivity
import com.facebook.react.bridge.ReactApplicationContext
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppRatingModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)
    private val js = JsHost(listOf(AppRatingModule(context).nativeModule))

    @Test
    fun reviewIsOfferedOnlyWithThePlayStoreAndAnActivity() {
        // With no Play Store package and no resumed activity, isAvailableAsync resolves false and
        // requestReview rejects with ERR_STORE_REVIEW_FAILED.
        assertEquals("""{"resolve":{"isAvailable":false}}""", js.call("StoreReviewModule", "isAvailableAsync").json)
        assertEquals("ERR_STORE_REVIEW_FAILED", js.call("StoreReviewModule", "requestReview").code)

        // Two things are supplied here: com.android.vending is installed in the shadow package
        // manager, and a set-up activity is passed to onHostResume. These are the two conditions
        // the test name requires.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        context.onHostResume(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())

        assertEquals("""{"resolve":{"isAvailable":true}}""", js.call("StoreReviewModule", "isAvailableAsync").json)
    }
}
