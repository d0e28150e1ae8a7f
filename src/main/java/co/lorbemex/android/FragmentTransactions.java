/*
 * Static helpers that swap SDK screens inside R.id.fragment_container, open request dialogs, and
 * check which SDK fragments are present. The replace methods use the current fragment's
 * FragmentManager and do nothing when that fragment isn't added or has no manager, so calls made
 * during teardown are dropped instead of throwing. SDK fragments are recognized in two ways: as
 * one of the seven dialog classes that showDialog can create, checked by isSdkDialogFragment, or
 * as any class whose name starts with the co.lorbemex.android. prefix. Dialogs are added without a
 * container and are tagged with their class's simple name.
 */
package co.lorbemex.android;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.lorbemex.android.app.request.photo.selected.PhotoSelectedDialogFragment;
import co.lorbemex.android.app.request.photo.source.PhotoSourceDialogFragment;
import co.lorbemex.android.app.request.screenshot.confirm.ScreenshotConfirmDialogFragment;
import co.lorbemex.android.app.request.screenshot.preview.ScreenshotPreviewDialogFragment;
import co.lorbemex.android.app.request.text.TextRequestDialogFragment;
import co.lorbemex.android.app.request.video.preview.VideoPreviewDialogFragment;
import co.lorbemex.android.app.request.video.source.VideoSourceDialogFragment;

import java.util.List;

public final class FragmentTransactions {

    /**
     * Opens the dialog for the given request type, without a channel.
     */
    public static void showDialogFragment(@NonNull Fragment fragment, @NonNull RequestType requestType) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // Passing ChannelNone means a TEXT request opened here always gets its chat flag set to
        // false.
        if (fragment.isAdded() && fragmentManager != null) {
            showDialog(fragmentManager, requestType, ChannelType.ChannelNone);
        }
    }

    public static void replaceFragment(@NonNull BaseFragment current, @NonNull BaseFragment newFragment, String tag) {
        final FragmentManager fragmentManager = current.getFragmentManager();
        if (current.isAdded() && fragmentManager != null) {
            // The back-stack entry is named after the current fragment's tag, so pressing back
            // reverses the replace and shows the current fragment again.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, newFragment, tag)
                    .addToBackStack(current.getTag())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public static void replaceFragmentClearingBackStack(@NonNull BaseFragment current, @NonNull BaseFragment newFragment, String tag) {
        final FragmentManager fragmentManager = current.getFragmentManager();
        if (current.isAdded() && fragmentManager != null) {
            // Popping inclusively from the first entry's id empties the whole stack: with three
            // entries, popping from entry 0 removes all three.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                int firstBackStackId = fragmentManager.getBackStackEntryAt(0).getId();
                fragmentManager.popBackStack(firstBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // popBackStack only enqueues the pop, and this commit is enqueued after it. The pop
            // therefore runs first, and the new fragment ends up as the only back-stack entry.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, newFragment, tag)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public static void replaceFragmentPopping(@NonNull BaseFragment current, @NonNull BaseFragment newFragment, String tag) {
        final FragmentManager fragmentManager = current.getFragmentManager();
        if (current.isAdded() && fragmentManager != null) {
            // Popping the top entry before replacing makes the new fragment take the place of the
            // last back-stack entry instead of adding depth; both operations are queued and run in
            // this order.
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, newFragment, tag)
                    .addToBackStack(current.getTag())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public static boolean hasSdkDialogFragment(@NonNull Fragment fragment) {
        if (!fragment.isAdded() || fragment.getFragmentManager() == null) {
            return false;
        }
        boolean hasSdk;
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // Running pending transactions first makes dialogs that were just committed, for example
        // by showDialog, appear in getFragments.
        fragmentManager.executePendingTransactions();

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.size() == 0) {
            hasSdk = false;
        } else {
            hasSdk = false;
            for (Fragment childFragment : fragments) {
                // The loop stops at the first match; an empty list leaves the result false.
                if (isSdkDialogFragment(childFragment)) {
                    hasSdk = true;
                    break;
                }
            }
        }
        return hasSdk;
    }

    public static void replaceDialogFragment(@NonNull BaseDialogFragment current, @NonNull BaseDialogFragment newFragment, String tag) {
        FragmentManager fragmentManager = current.getFragmentManager();
        if (current.isAdded() && fragmentManager != null) {
            // dismissAllowingStateLoss avoids an exception when state is already saved; the new
            // dialog is then added by tag, with no container and no back-stack entry.
            current.dismissAllowingStateLoss();
            fragmentManager.beginTransaction()
                    .add(newFragment, tag)
                    .commit();
        }
    }

    /**
     * instanceof is false for null, so a null fragment is reported as non-SDK.
     */
    public static boolean isSdkDialogFragment(Fragment childFragment) {
        return childFragment instanceof PhotoSourceDialogFragment ||
                childFragment instanceof PhotoSelectedDialogFragment ||
                childFragment instanceof ScreenshotConfirmDialogFragment ||
                childFragment instanceof ScreenshotPreviewDialogFragment ||
                childFragment instanceof VideoSourceDialogFragment ||
                childFragment instanceof VideoPreviewDialogFragment ||
                childFragment instanceof TextRequestDialogFragment;
    }

    /**
     * Any fragment whose class lives under the co.lorbemex.android. package prefix counts as an SDK
     * fragment. A null manager also yields true.
     */
    public static boolean hasNoSdkFragments(@NonNull AppCompatActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        if (supportFragmentManager != null) {
            for (Fragment fragment : supportFragmentManager.getFragments()) {
                // The trailing dot requires a class inside that package or a subpackage; a name
                // that only starts with co.lorbemex.androidx does not match.
                if (fragment.getClass().getName().startsWith("co.lorbemex.android.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps each request type to a new dialog and a tag; a request type not listed here creates
     * nothing and commits nothing.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, @NonNull RequestType requestType,
                           @NonNull ChannelType channelType) {
        Fragment dialogFragment = null;
        String tag = null;

        if (requestType == RequestType.PHOTO) {
            dialogFragment = new PhotoSourceDialogFragment();
            tag = "PhotoSourceDialogFragment";
        } else if (requestType == RequestType.PHOTO_PREVIEW) {
            dialogFragment = new PhotoSelectedDialogFragment();
            tag = "PhotoSelectedDialogFragment";
        } else if (requestType == RequestType.SCREENSHOT_PREVIEW) {
            dialogFragment = new ScreenshotPreviewDialogFragment();
            tag = "ScreenshotPreviewDialogFragment";
        } else if (requestType == RequestType.SCREENSHOT) {
            dialogFragment = new ScreenshotConfirmDialogFragment();
            tag = "ScreenshotConfirmDialogFragment";
        } else if (requestType == RequestType.TEXT) {
            // Only ChannelChat sets the flag true; every other channel, including ChannelNone from
            // showDialogFragment, gives false.
            boolean isChat = channelType.equals(ChannelType.ChannelChat);
            dialogFragment = new TextRequestDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("TextRequestDialogFragmentKey", isChat);
            dialogFragment.setArguments(args);
            tag = "TextRequestDialogFragment";
        } else if (requestType == RequestType.VIDEO) {
            dialogFragment = new VideoSourceDialogFragment();
            tag = "VideoSourceDialogFragment";
        } else if (requestType == RequestType.VIDEO_PREVIEW) {
            dialogFragment = new VideoPreviewDialogFragment();
            tag = "VideoPreviewDialogFragment";
        }

        if (dialogFragment != null) {
            // This uses commit, not commitAllowingStateLoss, so calling it after the host has
            // saved its state throws an IllegalStateException.
            fragmentManager.beginTransaction().add(dialogFragment, tag).commit();
        }
    }

    public static void replaceSdkFragments(@NonNull AppCompatActivity activity, Fragment newFragment, String tag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager != null) {
            // return if a fragment with this tag already exists.
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return;
            }

            // All SDK removals share one transaction that is not added to the back stack.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Only fragments under the co.lorbemex.android. prefix are collected, so host app
            // fragments are left in place.
            for (Fragment f : fragmentManager.getFragments()) {
                if (f.getClass().getName().startsWith("co.lorbemex.android.")) {
                    transaction.remove(f);
                }
            }
            // may have onSaveInstanceState called
            if (!fragmentManager.isStateSaved()) {
                // When state is already saved, neither the removal nor the replace is committed,
                // so the call has no effect; committing after that point would throw an
                // IllegalStateException.
                transaction.commit();
                // The replace is a second transaction, so only it goes on the back stack, under a
                // null name, and pressing back does not restore the removed fragments.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, newFragment, tag)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
