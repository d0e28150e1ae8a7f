/*
 * Holds one boolean flag that callers set and read back.
 */
package co.lorbemex.android;

public interface FlagHolder {
    void setEnabled(boolean enabled);

    boolean isEnabled();
}
