/*
 * Implements LoginSink by forwarding attach to the LoginHandler, which starts an auth attempt for
 * the callback, and track to the LoginController, which logs the event by its name with the given
 * params.
 */
package login.di;

import androidx.annotation.NonNull;
import controller.LoginController;
import event.LoginCallback;
import event.LoginEvent;
import event.LoginEventParams;
import event.LoginSink;

public final class LoginEventSink implements LoginSink {

    public final LoginController controller;
    public final LoginHandler handler;

    public LoginEventSink(@NonNull LoginController controller, @NonNull LoginHandler handler) {
        this.controller = controller;
        this.handler = handler;
    }

    @Override
    public void attach(@NonNull LoginCallback callback) {
        handler.start(callback);
    }

    @Override
    public void track(@NonNull LoginEvent event, @NonNull LoginEventParams params) {
        controller.log(event.getName(), params);
    }
}
