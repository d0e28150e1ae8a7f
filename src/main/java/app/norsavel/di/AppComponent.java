package app.norsavel.di;

/** A component of the kit. */
public interface AppComponent {
}
