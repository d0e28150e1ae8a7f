/*
 * Builds a record from a builder that carries two ints. The private constructor copies them into
 * final fields. getInstance() passes zero and then those fields, with offsets 16, 20 and 24, into
 * the superclass's byte array.
 */
package com.solretix.a;

final class setRotationX extends setAlpha {
    final int cca_continue;
    final int configure;

    public setRotationX(getInstance instance, byte b) {
        // The byte argument is ignored; this only forwards to the private constructor.
        this(instance);
    }

    @Override
    public final byte[] getInstance() {
        byte[] instance = super.getInstance();
        setTag.getInstance(0, instance, 16);
        setTag.getInstance(this.cca_continue, instance, 20);
        setTag.getInstance(this.configure, instance, 24);
        return instance;
    }

    public static final class getInstance extends setAlpha.configure {
        int getInstance = 0;
        int configure = 0;

        public getInstance() {
            super(2);
        }

        @Override
        public final setAlpha.configure getInstance() {
            return this;
        }
    }

    private setRotationX(getInstance instance) {
        super(instance);
        this.cca_continue = instance.getInstance;
        this.configure = instance.configure;
    }
}
