/*
 * Plain mutable holder of per-conversation data: two lists, the last message, an unread count and
 * two object references, with no logic of its own.
 */
package co.lorbemex.android;

import java.util.ArrayList;

public final class ConversationState {

    public final ArrayList<FileProvider2> fileProviders = new ArrayList<>();

    public final ArrayList<BitmapFilter> filters = new ArrayList<>();

    public String lastMessage;

    public ImageDecoder session;

    public BitmapCallback agent;

    public int unreadCount;
}
