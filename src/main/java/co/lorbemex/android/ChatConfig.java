/*
 * Bundles what is needed to start a chat: user name, email and phone, the first message and
 * subject, the target group, the preferred channel, priority and position, and an EventData
 * context. All fields are public and mutable.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ChatConfig {
    public String userName;
    public String userEmail;
    public String userPhone;
    public String message;
    public String subject;
    public String groupId;
    public UjetPreferredChannel preferredChannel;

    public int position;
    public int priority;
    public EventData context;

    /**
     * Only copies its arguments. userPhone, message, subject, groupId and preferredChannel carry
     * no NonNull mark and are stored as given.
     */
    public ChatConfig(@NonNull EventData context,
               @NonNull String userName, @NonNull String userEmail,
               String userPhone,
               int priority,
               int position,
               String message,
               String subject,
               String groupId,
               UjetPreferredChannel preferredChannel) {
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPhone = userPhone;
        this.priority = priority;
        this.position = position;
        this.message = message;
        this.subject = subject;
        this.groupId = groupId;
        this.preferredChannel = preferredChannel;
        this.context = context;
    }
}
