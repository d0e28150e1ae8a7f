/*
 * Stores a loaded name list as ChatSyncManager's pendingIds and then calls flushPending. On error
 * it stores an empty list first, so flushPending runs on both paths.
 */
package co.lorbemex.android;

import java.util.ArrayList;

public final class ListLoadCallback implements UseCase.ResultCallback<TaskRequest.NameListInput> {

    public final ChatSyncManager presenter;

    public ListLoadCallback(ChatSyncManager presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(TaskRequest.NameListInput result) {
        presenter.pendingIds = result.names;
        ChatSyncManager.flushPending(presenter);
    }

    @Override
    public void onError() {
        presenter.pendingIds = new ArrayList<>();
        ChatSyncManager.flushPending(presenter);
    }
}
