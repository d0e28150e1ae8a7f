/*
 * Joins two strings with +, so a null argument appears as the text null.
 */
package co.lorbemex.android;

public final class StringConcat {
    public static String concat(String first, String second) {
        return first + second;
    }
}
