package co.lorbemex.android;

/**
 * Entry view interface.
 */
public interface EntryView extends BaseView {

    /**
     * Show the splash screen and hide the entry screen.
     */
    void showSplash();

    /**
     * Show entry screen and hide the splash.
     */
    void showEntry();

    /**
     * Show progress.
     */
    void showProgress();

    /**
     * Show error message.
     */
    void showError(String message);

    /**
     * Show message.
     */
    void showMessage(String message);

    /**
     * Show the menu.
     */
    void showMenu();

    /**
     * Show the FAQ web page.
     */
    void showWebPage();

    /**
     * Hide the keyboard and clear the focus.
     */
    void hideKeyboard();

    /**
     * Finish the activity.
     */
    void finish();

    /**
     * Enable or disable the input.
     * @param enabled true to enable the input.
     */
    void setInputEnabled(boolean enabled);

    /**
     * Get the session.
     * @return The session.
     */
    LoadTextAction getSession();
}
