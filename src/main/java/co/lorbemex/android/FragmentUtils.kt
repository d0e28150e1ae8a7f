package co.lorbemex.android

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Moves between the SDK's screens, which sit in the activity's R.id.fragment_container.
 */
object FragmentUtils {
    /**
     * Replaces [current] with [next], keeping [current] on the back stack under [tag]. Nothing
     * happens when [current] is no longer added.
     */
    @JvmStatic
    fun replaceFragment(current: Fragment, next: Fragment, tag: String?) {
        if (!current.isAdded) return
        current.parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, next, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    /**
     * Replaces every screen with [next], so Back leaves the activity.
     */
    @JvmStatic
    fun replaceFragmentClearingBackStack(current: Fragment, next: Fragment, tag: String?) {
        if (!current.isAdded) return
        val manager = current.parentFragmentManager
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        manager.beginTransaction()
            .replace(R.id.fragment_container, next, tag)
            .commitAllowingStateLoss()
    }

    /**
     * Shows [next] over [current]: a dialog fragment as a dialog, any other fragment in the
     * container.
     */
    @JvmStatic
    fun showFragment(current: Fragment, next: Fragment, tag: String?) {
        if (!current.isAdded) return
        if (next is DialogFragment) {
            next.show(current.parentFragmentManager, tag)
        } else {
            replaceFragment(current, next, tag)
        }
    }

    /**
     * True when the activity shows none of the SDK's fragments yet (a fresh start, not a restore).
     */
    @JvmStatic
    fun hasNoSdkFragments(activity: FragmentActivity): Boolean =
        activity.supportFragmentManager.fragments.none {
            it.javaClass.name.startsWith("co.lorbemex.android.")
        }
}
