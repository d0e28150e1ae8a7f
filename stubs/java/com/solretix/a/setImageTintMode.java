// Stand-in for a Cardinal 3-D Secure SDK error type (minified name kept; not served): an error code and its message.
package com.solretix.a;

public class setImageTintMode {
    final int configure;
    final String init;

    public setImageTintMode(int code, String message) {
        this.configure = code;
        this.init = message;
    }
}
