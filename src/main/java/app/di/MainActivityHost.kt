package app.di

/** An activity that owns a MainActivitySubcomponent (its lifecycle observers are attached on create). */
interface MainActivityHost {
    val mainActivitySubcomponent: MainActivitySubcomponent?
}
