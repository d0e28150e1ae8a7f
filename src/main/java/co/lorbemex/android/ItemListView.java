/*
 * List screen contract showing country dial codes, an empty state, or an error.
 */
package co.lorbemex.android;

import java.util.List;

public interface ItemListView extends Attachable {

    void showEmpty();

    void showItems(List<CountryDialCode> items);

    void showError(String message);
}
