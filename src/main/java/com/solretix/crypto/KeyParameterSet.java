package com.solretix.crypto;

import org.bouncycastle.pqc.crypto.mceliece.McElieceCCA2KeyParameters;
import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix;
import org.bouncycastle.pqc.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.math.linearalgebra.GoppaCode;
import org.bouncycastle.pqc.math.linearalgebra.Permutation;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialRingGF2m;

public final class KeyParameterSet extends McElieceCCA2KeyParameters {
    /**
     * These fields are public and mutable; reassigning field or polynomial later leaves matrix
     * derived from the old values.
     */
    public int dimension;
    public int length;
    public PolynomialGF2mSmallM polynomial;
    public Permutation mapping;
    public GF2Matrix matrix;
    public GF2mField field;

    // Derives the matrix from the field and the polynomial.
    public KeyParameterSet(int length, int dimension, GF2mField field, PolynomialGF2mSmallM polynomial, Permutation mapping, String name) {
        this(length, dimension, field, polynomial, GoppaCode.createCanonicalCheckMatrix(field, polynomial), mapping, name);
    }

    /**
     * Private, so every instance starts with the matrix GoppaCode.createCanonicalCheckMatrix built from its own field and
     * polynomial.
     */
    private KeyParameterSet(int length, int dimension, GF2mField field, PolynomialGF2mSmallM polynomial, GF2Matrix matrix, Permutation mapping, String name) {
        super(true, name);
        this.length = length;
        this.dimension = dimension;
        this.field = field;
        this.polynomial = polynomial;
        this.matrix = matrix;
        this.mapping = mapping;
        // The constructed instance is not kept.
        new PolynomialRingGF2m(field, polynomial);
    }
}
