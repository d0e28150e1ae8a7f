package dynamic

import android.os.Bundle

/** The lifecycle calls a hosted remote view takes. */
interface ViewLifecycle {
    fun onCreate(bundle: Bundle?)
    fun onResume()
    fun onPause()
    fun onDestroy()
}

/** Told when the delegate of a [LifecycleHelper] has been made. */
fun interface DelegateCreatedListener<T : ViewLifecycle> {
    fun onDelegateCreated(delegate: T)
}

/** Makes its delegate when it is created, through [createDelegate], and keeps it. */
abstract class LifecycleHelper<T : ViewLifecycle> {
    private var delegate: T? = null

    fun getDelegate(): T? = delegate

    /** Makes the delegate, unless there is one, and passes it [savedInstanceState]. */
    fun onCreate(savedInstanceState: Bundle?) {
        if (delegate != null) return
        createDelegate { created ->
            delegate = created
            created.onCreate(savedInstanceState)
        }
    }

    /** Makes the delegate and hands it to [listener]. */
    protected abstract fun createDelegate(listener: DelegateCreatedListener<T>)
}
