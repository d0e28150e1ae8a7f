/*
 * Runnable that picks a fragment whose activity's root view is captured for the screenshot
 * preview. Among fragments in the preview dialog's FragmentManager, it takes the first in-call,
 * chat, in-app IVR or scheduled-call fragment, and otherwise falls back to the last fragment
 * listed. Capture goes through PixelCopyHelper, with a main-looper Handler and a
 * ScreenshotPreviewCallback bound to the owner. If the preview dialog is no longer added, the
 * owner is cancelled and nothing is captured.
 */
package co.lorbemex.android;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.lorbemex.android.app.call.inappivr.incall.InAppIvrCallDialogFragment;
import co.lorbemex.android.app.call.incall.InCallFragment;
import co.lorbemex.android.app.call.scheduled.call.ScheduledCallDialogFragment;
import co.lorbemex.android.app.chat.ChatFragment;
import co.lorbemex.android.app.request.screenshot.preview.ScreenshotPreviewDialogFragment;

import java.util.List;

public final class ScreenshotDialogFinder implements Runnable
{
    public final ScreenshotController owner;

    public ScreenshotDialogFinder(ScreenshotController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // owner.dialog is cast on every access, so it has to be a ScreenshotPreviewDialogFragment
        // or a ClassCastException is thrown.
        if (!((ScreenshotPreviewDialogFragment) owner.dialog).isAdded())
        {
            owner.cancel();
            return;
        }

        FragmentManager manager = ((ScreenshotPreviewDialogFragment) owner.dialog)
            .getFragmentManager();
        List<Fragment> fragments;

        Fragment target = null;
        if (manager != null)
        {
            fragments = manager.getFragments();
            // The loop stops at the first match in list order; for example, fragments [A,
            // ChatFragment, InCallFragment] give ChatFragment.
            for (Fragment iterator : fragments)
            {
                if (iterator instanceof InCallFragment
                    || iterator instanceof ChatFragment
                    || iterator instanceof InAppIvrCallDialogFragment
                    || iterator instanceof ScheduledCallDialogFragment)
                {
                    target = iterator;
                    break;
                }
            }
        }
        // No call or chat screen found: fall back to the topmost fragment
        if (target == null)
        {
            manager = ((ScreenshotPreviewDialogFragment) owner.dialog).getFragmentManager();
            if (manager != null)
            {
                fragments = manager.getFragments();
                // Example: fragments [A, B] with no call or chat match give B; an empty list
                // leaves target null, and nothing is captured.
                if (fragments.size() != 0)
                {
                    target = fragments.get(fragments.size() - 1);
                }
            }
        }

        // The fragment may have been removed since it was found, so it must still be added with an
        // activity, because capture works from that activity.
        if (target != null && target.isAdded() && target.getActivity() != null)
        {
            PixelCopyHelper.captureRootView(target.getActivity(),
                                            new Handler(Looper.getMainLooper()),
                                            new ScreenshotPreviewCallback(owner));
        }
    }
}
