package lifecycle

/** Holds resources that its user gives back once done with it. */
interface Releasable {
    fun release()
}
