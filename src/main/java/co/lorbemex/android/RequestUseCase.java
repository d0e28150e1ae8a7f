/*
 * Saves a selected menu's code and text through the data source's cache, then reports success with
 * an empty response to the inherited callback. At run time the data source must be a
 * MenuRepository2, or the cast in execute throws ClassCastException.
 */
package co.lorbemex.android;

public final class RequestUseCase extends UseCase<RequestUseCase.RequestValues, RequestUseCase.EmptyResponse> {

    public final Marker3 dataSource;

    public RequestUseCase(Marker3 dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Immutable pair of values; execute passes code and text straight to saveSelectedMenuId.
     */
    public static final class RequestValues implements RequestModel {
        public final int code;
        public final String text;

        public RequestValues(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    @Override
    public void execute(RequestValues requsetModel) {
        ((MenuRepository2) dataSource).cache.saveSelectedMenuId(requsetModel.code, requsetModel.text);
        // Success is reported only after saveSelectedMenuId returns. If it throws, the callback is
        // skipped.
        callback.onSuccess(new EmptyResponse());
    }

    public static final class EmptyResponse implements ResponseModel {

    }
}
