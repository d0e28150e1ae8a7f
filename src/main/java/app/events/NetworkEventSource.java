/*
 * Contract for events that expose a type string, a JSON form, their data and a timestamp.
 */
package app.events;

import org.json.JSONObject;

public interface NetworkEventSource {
    String getType();

    JSONObject toJson();

    JSONObject getData();

    long getTimestamp();
}
