package co.lorbemex.android;

/**
 * Range with a start and an end.
 */
public final class Range {
    /**
     * Plain mutable fields with no check that start is not after end.
     */
    public int start;
    public int end;
}
