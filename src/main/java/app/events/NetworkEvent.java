/*
 * Describes a network tracking event as a timestamp plus a JSON data object, and turns it into a
 * JSON object of the form {"type": "app/network", "data": ...}.
 */
package app.events;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEvent implements Event {
    public final long timestamp;
    public final JSONObject data;

    /**
     * Uses the current time and an empty data object.
     */
    public NetworkEvent(){
        this(System.currentTimeMillis());
    }

    public NetworkEvent(long timestamp){
        this(timestamp, new JSONObject());
    }

    public NetworkEvent(long timestamp, JSONObject data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Override
    public String getType() {
        return "app/network";
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "app/network");
            // If getData returned null, org.json removes the key, so the output then has only
            // "type".
            json.put("data", this.getData());
        } catch (JSONException e) {
            NetworkEvent.class.toString();
        }

        return json;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = null;

        try {
            // Copies the data by printing and reparsing it, so changes a caller makes to the
            // result do not reach this.data.
            data = new JSONObject(this.data.toString());
        } catch (JSONException jsonException) {
            // On a parse failure, the error is logged through the tracking client and null is
            // returned.
            TrackingClient.INSTANCE.logEventWithMessage(
                String.format("Failed converting to JSON event %s", "app/network"), jsonException.toString()
            );
        }

        return data;
    }

    @Override
    public JSONObject getPayload() { return this.getData(); }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

}
