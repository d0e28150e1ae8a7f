/*
 * Holds a nullable timestamp and a string value, both fixed at construction.
 */
package app.events;

public class CacheEntry {

    public final Long timestamp;
    public final String value;

    public CacheEntry(final Long timestamp, final String value){
        this.timestamp = timestamp;
        this.value = value;
    }
}
