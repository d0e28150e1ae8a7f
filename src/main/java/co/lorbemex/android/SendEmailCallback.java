/*
 * Adapts the HTTP outcome of the send-email call to a ResultCallback: a 200 response passes its
 * body to onResult, and a failure or any other status is logged and reported through onEmpty.
 */
package co.lorbemex.android;

public final class SendEmailCallback implements ResultHandler<AttachmentStatus> {

    public final ResultCallback<AttachmentStatus> callback;

    public SendEmailCallback(ResultCallback<AttachmentStatus> callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(HttpRequest request, Throwable t) {
        // Transport failures end the same way as an unexpected status code.
        Logger3.logError(t, "Failed to get Send Email Response");
        callback.onEmpty();
    }

    @Override
    public final void onResponse(HttpRequest request, HttpResponse2<AttachmentStatus> response) {
        int resp = response.getStatusCode();
        // Only 200 counts as success. Any other code, including other 2xx codes, ends in onEmpty.
        if (resp == 200) {
            AttachmentStatus message = response.getBody();
            callback.onResult(message);
        } else {
            Logger3.logWarning("Not expected response code: %d, message: %s", resp, response.getErrorBody());
            callback.onEmpty();
        }
    }
}
