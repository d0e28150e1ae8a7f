// Stand-in for AppsFlyer's License Verification add-on (com.appsflyer:lvl, not served), which the AppsFlyer SDK
// loads with its first request. The licence check needs Google Play's licensing service, which is not
// on this device, so the listener hears that it failed.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    private AppsFlyerLVL() {}

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception error);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("Google Play licensing service not available"));
    }
}
