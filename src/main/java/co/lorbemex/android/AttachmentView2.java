/*
 * Attachable view contract for a retry prompt, file-error text, and attaching a list of strings
 * with a message.
 */
package co.lorbemex.android;

import java.util.List;

public interface AttachmentView2 extends Attachable {
    void showRetry();

    void showFileError(String error);

    void attach(List<String> data, String message);
}
