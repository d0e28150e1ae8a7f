/*
 * One static setter writes the given ReactNativeHost into MainApplication's
 * reactNativeHostInternal field. The private constructor prevents instances.
 */
package com.main.mirobex;

import com.facebook.react.ReactNativeHost;

/** Sets MainApplication's injected field. */
public final class MainApplicationInjector {
  private MainApplicationInjector() {}

  public static void injectUjetConfig(MainApplication instance, ReactNativeHost reactNativeHost) {
    instance.reactNativeHostInternal = reactNativeHost;
  }
}
