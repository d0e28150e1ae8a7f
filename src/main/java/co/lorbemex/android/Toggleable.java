package co.lorbemex.android;

/**
 * Abstraction for elements that can be toggled.
 */
public interface Toggleable {

    /**
     * Set the checked state of the Toggleable element
     *
     * @param checked Toggle state to set
     */
    void setChecked(boolean checked);

    /**
     * Indicate whether the toggleable element is checked or unchecked
     *
     * @return Boolean indicating whether the Toggleable element is Checked or not
     */
    boolean isChecked();

}
