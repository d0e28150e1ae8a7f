/*
 * Exposes the SDK build version string as a compile-time constant.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * SDK version class
 */

public final class UjetVersion {

    @NonNull
    public static final String BUILD = "2.1.0";
}
