/*
 * Two constants, START and END, with ordinals 0 and 1 in declaration order.
 */
package co.lorbemex.android;

public enum Boundary {
    START,
    END;
}
