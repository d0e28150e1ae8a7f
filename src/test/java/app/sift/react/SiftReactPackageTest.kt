package app.sift.react

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SiftReactPackageTest {
    @Test
    fun `the package registers the Sift module`() {
        val modules = SiftReactPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("SiftReactNative"), modules.map { it.name })
    }
}
