package com.solretix.crypto;

public final class KeyParameterSet extends BaseKeyParameters {
    /**
     * These fields are public and mutable; reassigning field or polynomial later leaves matrix
     * derived from the old values.
     */
    public int dimension;
    public int length;
    public PolynomialSpec polynomial;
    public MappingSpec mapping;
    public MatrixSpec matrix;
    public FieldSpec field;

    // Derives the matrix from the field and the polynomial.
    public KeyParameterSet(int length, int dimension, FieldSpec field, PolynomialSpec polynomial, MappingSpec mapping, String name) {
        this(length, dimension, field, polynomial, MatrixFactory.create(field, polynomial), mapping, name);
    }

    /**
     * Private, so every instance starts with the matrix MatrixFactory built from its own field and
     * polynomial.
     */
    private KeyParameterSet(int length, int dimension, FieldSpec field, PolynomialSpec polynomial, MatrixSpec matrix, MappingSpec mapping, String name) {
        super(true, name);
        this.length = length;
        this.dimension = dimension;
        this.field = field;
        this.polynomial = polynomial;
        this.matrix = matrix;
        this.mapping = mapping;
        // The constructed instance is not kept.
        new PolynomialContext(field, polynomial);
    }
}
