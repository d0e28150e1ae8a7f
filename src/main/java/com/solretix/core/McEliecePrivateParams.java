package com.solretix.core;

import org.bouncycastle.pqc.math.linearalgebra.GF2Matrix;
import org.bouncycastle.pqc.math.linearalgebra.GF2mField;
import org.bouncycastle.pqc.math.linearalgebra.Permutation;
import org.bouncycastle.pqc.math.linearalgebra.PolynomialGF2mSmallM;

/**
 * The parts of a McEliece private key: code length n, dimension k, the finite field, the Goppa
 * polynomial, the inverse scrambling matrix sInv and the permutations p1 and p2.
 */
public final class McEliecePrivateParams {
    public final int n;
    public final int k;
    public final GF2mField field;
    public final PolynomialGF2mSmallM goppaPoly;
    public final GF2Matrix sInv;
    public final Permutation p1;
    public final Permutation p2;

    public McEliecePrivateParams(int n, int k, GF2mField field, PolynomialGF2mSmallM goppaPoly, GF2Matrix sInv, Permutation p1, Permutation p2) {
        this.n = n;
        this.k = k;
        this.field = field;
        this.goppaPoly = goppaPoly;
        this.sInv = sInv;
        this.p1 = p1;
        this.p2 = p2;
    }
}
