/*
 * Call screen view contract, attachable: title, progress, loading flag, position count, URL
 * display and closing.
 */
package co.lorbemex.android;

public interface CallView2 extends Attachable {
    void showTitle(String title);

    void showProgress();

    void setLoading(boolean state);

    void showCount(int position);

    void close();

    void showUrl(String url);
}
