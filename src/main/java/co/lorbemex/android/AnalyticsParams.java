package co.lorbemex.android;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the key/value maps sent as analytics events; each call returns a new map.
 */
public final class AnalyticsParams {

    public static HashMap<String, Object> createMenuEvent(@NonNull UjetEventType eventType,
                                                          @NonNull EventData menu,
                                                          boolean hasAttachments) {
        HashMap<String, Object> params = new HashMap<>();

        putCommonFields(params);
        putMenuFields(params, menu);
        params.put("event_name", eventType.getValue());

        // has_attachments is sent only for EmailSubmitted; other events leave the key out.
        if (eventType == UjetEventType.EmailSubmitted) {
            params.put("has_attachments", hasAttachments);
        }

        return params;
    }

    /**
     * Carries only a UTC timestamp, the event name and the type, with none of the app or device
     * fields.
     */
    public static HashMap<String, Object> createTypedEvent(@NonNull UjetEventType eventType, @NonNull String typeName) {
        HashMap<String, Object> params = new HashMap<>();

        TimeZone tz = TimeZone.getTimeZone("UTC");
        // A new formatter on each call: SimpleDateFormat is not thread-safe, so it is never
        // shared.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        String timeStamp = df.format(new Date());

        params.put("timestamp", timeStamp);
        params.put("event_name", eventType.getValue());
        params.put("type", typeName);

        return params;
    }

    public static HashMap<String, Object> createSessionEvent(@NonNull UjetEventType eventType, @NonNull ChatConfig config) {
        HashMap<String, Object> params = new HashMap<>();

        putCommonFields(params);
        putMenuFields(params, config.context);

        params.put("event_name", eventType.getValue());
        params.put("session_id", config.userEmail);
        params.put("type", config.userName);
        params.put("end_user_identifier", config.userPhone);

        // config.userName must not be null here. It is compared without regard to case and decides
        // the chat and call extras.
        if (config.userName.equalsIgnoreCase("chat")) {
            params.put("messages_end_user", config.priority);
            params.put("messages_agent", config.position);
        }

        // preferred_channel is sent only when a session is created and the field is set.
        if (eventType == UjetEventType.SessionCreated && config.preferredChannel != null) {
            params.put("preferred_channel", config.preferredChannel.getValue());
        }

        if (eventType == UjetEventType.SessionEnded) {
            params.put("agent_name", config.message);
            params.put("ended_by", config.subject);

            // duration is sent only with SessionEnded for call sessions.
            if (config.userName.equalsIgnoreCase("call")) {
                params.put("duration", config.groupId);
            }
        }

        return params;
    }

    public static void putMenuFields(@NonNull HashMap<String, Object> params, @NonNull EventData menu) {
        params.put("menu_name", menu.menuName);
        params.put("menu_id", menu.menuId);
        params.put("menu_path", menu.menuPath);

        // menu_key is left out rather than sent when it is null or empty.
        if (!TextUtils.isEmpty(menu.menuKey)) {
            params.put("menu_key", menu.menuKey);
        }
    }

    /**
     * Fields shared by menu and session events: app identity, SDK version, device model, OS
     * version and a UTC timestamp.
     */
    public static void putCommonFields(@NonNull HashMap<String, Object> params) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);

        params.put("application", "android");
        params.put("app_id", ServiceProvider.provideConfiguration().getAppIdentifier());
        params.put("app_version", ServiceProvider.provideConfiguration().getAppVersion());
        params.put("sdk_version", "2.1.0");
        params.put("company", ServiceProvider.provideConfiguration().getCompanyKey());
        params.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);

        StringBuilder versionInfo = new StringBuilder();
        versionInfo.append(Build.VERSION.RELEASE);

        // Append the name of the running SDK level from Build.VERSION_CODES
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            String fieldName = field.getName();
            // -1 matches no SDK level, so a field that cannot be read is skipped.
            int fieldValue = -1;

            try {
                // VERSION_CODES fields are static, so the object passed is ignored.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                e.printStackTrace();
            }

            // Each field equal to the running level is appended; on level 30 with release 11 this
            // gives "11, R, SDK 30".
            if (fieldValue == Build.VERSION.SDK_INT) {
                versionInfo.append(", ");
                versionInfo.append(fieldName);
                versionInfo.append(", ");
                versionInfo.append("SDK ");
                versionInfo.append(fieldValue);
            }
        }

        params.put("device_version", versionInfo.toString());

        String timeStamp = df.format(new Date());
        params.put("timestamp", timeStamp);
    }
}
