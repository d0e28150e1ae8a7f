// Stand-in for com.facebook.react.PackageList, which React Native's autolinking generates into an
// app's build from its npm packages: React Native's own MainReactPackage (react-android) and the npm
// packages whose native code is in this tree (Sift, Snap Kit); the others' are not on the class path.
package com.facebook.react;

import app.sift.react.SiftReactPackage;
import com.facebook.react.shell.MainReactPackage;
import norsavel.NorsaVelPackage;
import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
        new MainReactPackage(), new SiftReactPackage(), new NorsaVelPackage()));
  }
}
