// Stand-in for a Cardinal 3-D Secure SDK logger type (minified name kept; not served): the time of a log entry.
package com.solretix.a;

public class setIndeterminateTintBlendMode {
    final long cca_continue_2 = System.currentTimeMillis();
}
