package co.lorbemex.android;

public final class SendEmailCallback implements ResultHandler<String> {

    public final ResultCallback callback;

    public SendEmailCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Request request, Throwable t) {
        Logger3.logError(t, "Failed to get Send Email Response");
        callback.onEmpty();
    }

    @Override
    public final void onResponse(Request request, HttpResponse2<String> response) {
        int resp = response.statusCode;
        // Only 200 counts as success. Any other code, including other 2xx codes, ends in onEmpty.
        // The text passed on is read from errorBody.
        if (resp == 200) {
            String message = response.errorBody;
            callback.onResult(message);
        } else {
            Logger3.logWarning("Not expected response code: %d, message: %s", resp, response.errorBody);
            callback.onEmpty();
        }
    }
}
