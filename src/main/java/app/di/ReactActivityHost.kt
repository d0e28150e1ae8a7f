package app.di

/** The React Native host activity: its activity graph, and the Back press that React Native leaves to it. */
interface ReactActivityHost : MainActivityHost {
    val reactHostDelegate: MainActivitySubcomponent?

    override val mainActivitySubcomponent: MainActivitySubcomponent?
        get() = reactHostDelegate

    fun onBackPressedExit()
}
