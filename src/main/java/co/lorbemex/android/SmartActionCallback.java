/*
 * Adds a single refresh() method to the Attachable contract.
 */
package co.lorbemex.android;

public interface SmartActionCallback extends Attachable {

    void refresh();
}
