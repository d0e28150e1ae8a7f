/*
 * TimerTask that, when its timer fires it on the timer's thread, reports a timeout to the owner
 * presenter's chat service interactor.
 */
package co.lorbemex.android;

import java.util.TimerTask;

public final class CallTimeoutTask extends TimerTask {

    public final ChatPresenter owner;

    public CallTimeoutTask(ChatPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.chatServiceInteractor.onTimeout();
    }
}
