package co.lorbemex.android;

/**
 * The menu an event happened in, as reported to the host's event listener.
 */
public final class EventData {
    public final String menuId;
    public final String menuName;
    public final String menuPath;
    public final String menuKey;

    public EventData(String menuId, String menuName, String menuPath, String menuKey) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.menuPath = menuPath;
        this.menuKey = menuKey;
    }
}
