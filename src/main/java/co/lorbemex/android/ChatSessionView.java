/*
 * Declares view callbacks for cancelling, and for answering or sending an indexed entry with a
 * contact method.
 */
package co.lorbemex.android;

public interface ChatSessionView extends BaseView
{
    void onCancel2();

    void onAnswer(int index, ContactMethod option, String text);

    void onSend(int index, String query, String text, ContactMethod mode);
}
