package co.lorbemex.android;

/**
 * Contract a call or chat screen implements so its presenter can drive it: showing messages,
 * dialogs and errors, toggling inputs, progress, recording and cobrowse controls, and reading back
 * a few values. Attach state and media controls come from the two extended interfaces.
 */
public interface CallScreenView extends Attachable, MediaControls {

    void showLabel(String label);

    void setBusy(boolean b);

    void showMessage(String message);

    void setCallable(boolean enabled);

    void setTypingVisible(boolean visible);

    void setEditable(boolean show);

    void setProgressVisible(boolean visible);

    void setSendButtonEnabled(boolean enable);

    void hideKeyboard2();

    void clearInput();

    void refresh();

    void showMenu(MessageList messages);

    void showChannel(RequestType requestType);

    void addMessage(String text, int size);

    void showDialog(String title, String text, String ok);

    void showSuccess();

    /**
     * Shows an error given as text; showErrorResource takes a resource id instead.
     */
    void showError(String message);

    void showNotification(String title, String text);

    void setSubmitEnabled(boolean enable);

    void setFormResult(boolean isEndCall, String message);

    /**
     * Along with getSessionId and isSending, one of only three members here that return data from
     * the view; the others push state into it.
     */
    String getEndUserName();

    void showRetry();

    void reset();

    void setRecordingEnabled(boolean enable);

    String getSessionId();

    void openUrl(String url);

    void startRecording();

    void finish();

    void showProgress2(int progress);

    void showEmptyState();

    void hideFab();

    void showLoading2();

    void setScrollEnabled(boolean enable);

    void setInputEnabled(boolean enabled);

    boolean isSending();

    void hideLoading();

    void showTooltip(String text);

    void setAttachmentsVisible(boolean visible);

    void setRefreshing(boolean refreshing);

    void showHeader(String companyName);

    void showTitle2(String title);

    void showCobrowse();

    void showCobrowsePending();

    void setCobrowseActive(boolean active);

    void setCobrowseVisible(boolean visible);

    void showEscalation(String deflectionType, int escalationId);

    void showEmailDeflection(String email, String menuPath, String deflectionType);

    void showErrorResource(int resId);
}
