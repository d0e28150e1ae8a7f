package co.lorbemex.android

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import co.lorbemex.android.app.request.photo.selected.PhotoSelectedDialogFragment
import co.lorbemex.android.app.request.photo.source.PhotoSourceDialogFragment
import co.lorbemex.android.app.request.screenshot.confirm.ScreenshotConfirmDialogFragment
import co.lorbemex.android.app.request.screenshot.preview.ScreenshotPreviewDialogFragment
import co.lorbemex.android.app.request.text.TextRequestDialogFragment
import co.lorbemex.android.app.request.video.preview.VideoPreviewDialogFragment
import co.lorbemex.android.app.request.video.source.VideoSourceDialogFragment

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
     * Opens the dialog that answers an agent's request of [requestType] (photos, screenshot,
     * video, text and their previews); other types open nothing. [channelType] ChannelChat marks a
     * text answer that goes into the chat to come rather than to the server.
     */
    @JvmStatic
    fun showSmartAction(fragmentManager: FragmentManager, requestType: RequestType, channelType: ChannelType) {
        val dialog: DialogFragment = when (requestType) {
            RequestType.PHOTO -> PhotoSourceDialogFragment()
            RequestType.PHOTO_PREVIEW -> PhotoSelectedDialogFragment()
            RequestType.SCREENSHOT -> ScreenshotConfirmDialogFragment()
            RequestType.SCREENSHOT_PREVIEW -> ScreenshotPreviewDialogFragment()
            RequestType.VIDEO -> VideoSourceDialogFragment()
            RequestType.VIDEO_PREVIEW -> VideoPreviewDialogFragment()
            RequestType.TEXT -> TextRequestDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("TextRequestDialogFragmentKey", channelType == ChannelType.ChannelChat)
                }
            }
            else -> return
        }
        dialog.show(fragmentManager, requestType.name)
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
