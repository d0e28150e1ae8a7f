/*
 * Coordinates chat sync. registerListeners runs two tasks through chatStore: a text request to
 * eventStore and an empty input to agentStore, each reporting to a listener that holds this
 * manager. flushPending later hands pendingIds to syncStore, targeting chatId when it is set and
 * otherwise fallbackId when hasFallback is true.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.util.Preconditions;
import co.lorbemex.android.data.LocalRepository;

import java.util.ArrayList;

public final class ChatSyncManager {

    public final LocalRepository localRepository;
    public final TaskExecutor chatStore;
    public final TaskRequest agentStore;
    public final LoadTextAction eventStore;
    public final SetLanguageUseCase channelStore;
    public final AttachmentView2 syncStore;

    public String chatId;
    public ArrayList<String> pendingIds;
    public String fallbackId;
    public boolean hasFallback;

    public ChatSyncManager(@NonNull LocalRepository localRepository,
                    @NonNull TaskExecutor chatStore,
                    @NonNull TaskRequest agentStore,
                    @NonNull LoadTextAction eventStore,
                    @NonNull SetLanguageUseCase channelStore,
                    @NonNull AttachmentView2 syncStore,
                    String chatId) {
        this.localRepository = localRepository;
        // localRepository is the only dependency not passed through checkNotNull.
        this.chatStore = Preconditions.checkNotNull(chatStore);
        this.agentStore = Preconditions.checkNotNull(agentStore);
        this.eventStore = Preconditions.checkNotNull(eventStore);
        this.channelStore = Preconditions.checkNotNull(channelStore);
        this.syncStore = Preconditions.checkNotNull(syncStore);
        this.chatId = chatId;
    }

    public final void registerListeners() {
        chatStore.executeWithCallback(eventStore, new LoadTextAction.TextRequest(), new ProfileLoadListener(this));
        chatStore.executeWithCallback(agentStore, new TaskRequest.EmptyInput(), new ListLoadCallback(this));
    }

    /**
     * Does nothing unless pendingIds is non-null and syncStore is attached. It also does nothing
     * when chatId is null and hasFallback is false, and pendingIds is not cleared after attaching.
     */
    public static void flushPending(ChatSyncManager chatSyncManager) {
        if (chatSyncManager.pendingIds != null && chatSyncManager.syncStore.isAttached()) {
            if (chatSyncManager.chatId != null) {
                chatSyncManager.syncStore.attach(chatSyncManager.pendingIds, chatSyncManager.chatId);
            } else if (chatSyncManager.hasFallback) {
                chatSyncManager.syncStore.attach(chatSyncManager.pendingIds, chatSyncManager.fallbackId);
            }
        }
    }

}
