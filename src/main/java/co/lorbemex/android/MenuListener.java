/*
 * Receives a menu loading response from MenuUseCase3.
 */
package co.lorbemex.android;

public interface MenuListener {
    void deliverLoadingResponse(MenuUseCase3.MenuResponse response);
}
