/*
 * Builds a ReactPackageContents for a given React application context.
 */
package app.solsara

import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackageFactory {
    fun createPackageContents(reactContext: ReactApplicationContext): ReactPackageContents
}
