// Stand-in for the Cardinal 3-D Secure SDK's base logger (its minified name kept), which the SDK's EMVCo logger
// (src/main/java/com/solretix/a/setProgressTintList) extends; the SDK is not served. It writes to the Android log.
package com.solretix.a;

import android.util.Log;

public class setLetterSpacing {
    /** Whether logging is on. */
    static boolean init;
    /** When the current log entry was made. */
    static long configure;
    /** The name the logger writes under. */
    static String getInstance = "CardinalLogger";

    /** Ends the current log session. */
    void cca_continue(Object session) {
    }

    void configure() {
    }

    setLineBreakStyle init() {
        return new setLineBreakStyle();
    }

    /** Logs an event: its code or name, then its message. */
    void configure(String code, String message, Object extra) {
        Log.i(getInstance, code + ": " + message);
    }

    /** Logs an error: its code, then its message. */
    void getInstance(String code, String message, Object extra) {
        Log.e(getInstance, code + ": " + message);
    }
}
