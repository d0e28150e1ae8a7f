/*
 * Clears the stored result for its request key and, when the dialog result has ordinal 1, asks the
 * chat service to stop the cobrowse session; any other result or a missing service does nothing.
 */
package co.lorbemex.android

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultListener
import co.lorbemex.android.app.chat.ChatFragment

internal class IvrCobrowseRequestListener(private val fragmentManager: FragmentManager,
                              private val requestKey: String,
                              private val chatFragment: ChatFragment) : FragmentResultListener {
    override fun onFragmentResult(resultKey: String, resultBundle: Bundle) {
        fragmentManager.clearFragmentResult(requestKey)
        if (BasicAlertDialogFragment.getResult(resultBundle).ordinal == 1) {
            chatFragment.chatService?.stopCobrowseSession()
        }
    }
}
