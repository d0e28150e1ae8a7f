package login.di;

import app.norsavel.di.AppComponent;
import controller.LoginController;

/**
 * Component responsible for creating login related dependencies.
 */
public interface LoginComponent extends AppComponent {

    /**
     * Exposes the LoginController built from this component's login dependencies.
     */
    LoginController getLoginController();
}
