// Stand-in for the sift-react-native wrapper module (served only as npm sources): the native
// module the app's Sift package registers under the wrapper's name. The Sift SDK itself
// (sift-android) is served.
package com.siftreactnative

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class SiftReactNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "SiftReactNative"
}
