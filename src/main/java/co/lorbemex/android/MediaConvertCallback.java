package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

/**
 * Ends the media source dialog once a picked or recorded video is added to the upload list: as
 * completed when it was added, as cancelled when the file could not be read.
 */
public final class MediaConvertCallback implements TaskCallback<Integer> {
    public final CountdownPresenter presenter;

    public MediaConvertCallback(CountdownPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onTaskSuccess(Integer localId) {
        presenter.refresh();
    }

    @Override
    public final void onTaskFailure() {
        if (presenter.view.isAttached()) {
            presenter.view.notifyCanceled();
        }
    }
}
