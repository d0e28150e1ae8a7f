/*
 * Declares the calls a chat history screen must accept: input and keyboard control, the typing
 * indicator, date and empty-state display, scrolling, permission requests and a choice among time
 * slots.
 */
package co.lorbemex.android;

import java.util.Date;

public interface ChatHistoryView extends Attachable {

    void clearInput();

    void showKeyboard();

    void showTyping();

    void hideTyping();

    void showDate(Date now);

    void showEmptyMessage();

    void hideProgress();

    void scrollToBottom();

    void showSnackbar();

    void finish();

    void requestPermissions(String[] permissions, int code);

    void showTimeSlots(String[] timeSlots, int selectedIndex);
}
