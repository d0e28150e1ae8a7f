package co.lorbemex.android;

import java.util.HashMap;

/**
 * Receives the SDK's session and email events with their data (event_name, menu, session ...).
 */
public interface UjetEventListener {
    void onEvent(UjetEventType eventType, HashMap<String, Object> eventData);
}
