/*
 * Declares what a presenter can ask of an attachment screen: list picked URIs and request types,
 * toggle the empty state and the attach control, and report file names, errors and upload state by
 * index.
 */
package co.lorbemex.android;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * View that presents attachments.
 */
public interface AttachmentView extends BaseView {

    void showAttachmentPreview(String fileName, String fileId);

    void showUris(ArrayList<Uri> uris, String takenVideoUri);

    void showEmpty();

    void hideEmpty();

    void showRequestTypes(List<? extends RequestType> requestTypes);

    void setAttachEnabled(boolean enabled);

    void showRequest(RequestType requestType, boolean animate);

    void showFile(int index, String name);

    void showFileName(String filePath);

    void showAttachmentError(int index, String message);

    void setUploading(boolean uploadingVariable);
}
