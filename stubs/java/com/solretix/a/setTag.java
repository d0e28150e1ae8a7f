// Stand-in for the byte-packing helper the Cardinal 3-D Secure SDK bundles (minified name kept; not served).
package com.solretix.a;

final class setTag {
    private setTag() {
    }

    /** Writes [value] as four big-endian bytes into [bytes] at [offset]. */
    static void getInstance(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }
}
