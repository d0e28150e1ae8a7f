// Stand-in for the address base of the XMSS hash-based signatures that the Cardinal 3-D Secure SDK bundles (minified
// name kept; not served, and BouncyCastle's own XMSSAddress is package-private): a 32-byte big-endian address whose
// word at offset 12 is the address type.
package com.solretix.a;

abstract class setAlpha {
    private final int type;

    protected setAlpha(configure builder) {
        this.type = builder.type;
    }

    /** The address as 32 bytes. */
    protected byte[] getInstance() {
        byte[] bytes = new byte[32];
        setTag.getInstance(type, bytes, 12);
        return bytes;
    }

    abstract static class configure {
        final int type;

        protected configure(int type) {
            this.type = type;
        }

        abstract configure getInstance();
    }
}
