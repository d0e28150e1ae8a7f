// Stand-in for com.facebook.react.PackageList, which React Native's autolinking generates into an
// app's build from its npm packages. Of those, only React Native's own MainReactPackage is served
// (react-android); the other npm packages' ReactPackages are not on the class path.
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage()));
  }
}
