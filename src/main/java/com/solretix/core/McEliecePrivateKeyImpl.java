/*
 * Wraps a set of McEliece private parameters so one object serves both as a Java security
 * PrivateKey and as Bouncy Castle cipher parameters. Encoding places an ASN.1 McEliecePrivateKey
 * inside a PKCS#8 PrivateKeyInfo tagged with the McEliece object identifier, while equality and
 * hashing read the same seven parameter fields.
 */
package com.solretix.core;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.pqc.asn1.McEliecePrivateKey;
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;

import java.io.IOException;
import java.security.PrivateKey;

public final class McEliecePrivateKeyImpl implements CipherParameters, PrivateKey {
    /**
     * Every method but getAlgorithm and getFormat dereferences this, so it must not be null.
     */
    private McEliecePrivateParams params;

    public McEliecePrivateKeyImpl(McEliecePrivateParams params) {
        this.params = params;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof McEliecePrivateKeyImpl)) {
            return false;
        }
        McEliecePrivateKeyImpl other = (McEliecePrivateKeyImpl) obj;
        McEliecePrivateParams ownParams = this.params;
        int n = ownParams.n;
        McEliecePrivateParams otherParams = other.params;
        // A null or foreign argument fails the instanceof test; otherwise n and k must match and
        // field, goppaPoly, sInv, p1 and p2 must be equal by their own equals.
        return n == otherParams.n && ownParams.k == otherParams.k && ownParams.field.equals(otherParams.field) && this.params.goppaPoly.equals(other.params.goppaPoly) && this.params.sInv.equals(other.params.sInv) && this.params.p1.equals(other.params.p1) && this.params.p2.equals(other.params.p2);
    }

    @Override
    public final String getAlgorithm() {
        return "McEliece";
    }

    @Override
    public final byte[] getEncoded() {
        McEliecePrivateParams keyParams = this.params;
        // The fields are passed in this order: n, k, field, goppaPoly, p1, p2, sInv. The encoded
        // structure follows whatever order McEliecePrivateKey expects.
        McEliecePrivateKey keyStructure = new McEliecePrivateKey(keyParams.n, keyParams.k, keyParams.field, keyParams.goppaPoly, keyParams.p1, keyParams.p2, keyParams.sInv);
        // An IOException during DER encoding is swallowed, so callers must be ready for a null
        // result.
        byte[] encoded = null;
        try {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PQCObjectIdentifiers.mcEliece);
            encoded = new PrivateKeyInfo(algorithm, keyStructure).getEncoded();
        } catch (IOException e) {
            // Encoding failure leaves the result null.
        }
        return encoded;
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        McEliecePrivateParams keyParams = this.params;
        // Folds k, n, field, goppaPoly, p1, p2 and sInv with multiplier 37, the fields equals
        // compares, so equal keys hash alike; k=2, n=3 gives 2*37+3=77 before field is added.
        return ((((((((((keyParams.k * 37) + keyParams.n) * 37) + keyParams.field.hashCode()) * 37) + this.params.goppaPoly.hashCode()) * 37) + this.params.p1.hashCode()) * 37) + this.params.p2.hashCode()) * 37 + this.params.sInv.hashCode();
    }
}
