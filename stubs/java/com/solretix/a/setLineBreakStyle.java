// Stand-in for a Cardinal 3-D Secure SDK logger type (minified name kept; not served): what the logger's init returns.
package com.solretix.a;

public class setLineBreakStyle {
}
