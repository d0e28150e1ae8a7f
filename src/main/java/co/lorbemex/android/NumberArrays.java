/*
 * Hands out new arrays holding the first few values of 1 to 9. For example, copyFirst(2) gives {1,
 * 2}, and a length above 9 makes System.arraycopy throw.
 */
package co.lorbemex.android;

public final class NumberArrays {

    public static final int[] values = new int[]{1,2,3,4,5,6,7,8,9};

    public static int[] copyFirst(int length) {
        int[] copiedValues = new int[length];
        System.arraycopy(
                values,
                0,
                copiedValues,
                0,
                length);

        return copiedValues;
    }
}
