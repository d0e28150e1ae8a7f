package login.di;

/** The login component's own module; its bindings need no state. */
public final class LoginModule {
}
