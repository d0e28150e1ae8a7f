/*
 * Shows the in-call screen of an in-app IVR call as a dialog and acts as the ChatScreen that an
 * InAppIvrCallController drives. onCreate builds the controller with this fragment as its screen,
 * plus one reusable connectivity dialog. The controller then calls the overrides below to update
 * the agent views, show cobrowse prompts or close the flow. View references are set in
 * onCreateDialog and cleared in onDestroyView, so callbacks check isAdded and reach views only
 * through null-safe calls. The call service is bound while the fragment is resumed, and cobrowse
 * answers come back through fragment results keyed by a random UUID.
 */
package co.lorbemex.android.app.call.inappivr.incall

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.Keep
import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.BaseDialogFragment
import co.lorbemex.android.BasicAlertDialogFragment
import co.lorbemex.android.ChatScreen
import co.lorbemex.android.FragmentTransactions
import co.lorbemex.android.ImageRequestBuilder
import co.lorbemex.android.InAppIvrCallController
import co.lorbemex.android.IvrCallAction
import co.lorbemex.android.NoOpImageLoader
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.error.ConnectivityDialogFragment
import co.lorbemex.android.common.ui.CircleImageView
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.textview.AutoResizeTextView
import java.util.UUID

class InAppIvrCallDialogFragment @Keep constructor() : BaseDialogFragment(), ChatScreen {

    /**
     * Stays null if onCreate finds no activity, so every call through it is null-safe.
     */
    private var presenter: InAppIvrCallController? = null

    private var agentView: LinearLayout? = null
    private var agentAvatar: CircleImageView? = null
    private var agentName: AutoResizeTextView? = null
    private var menuPath: AutoResizeTextView? = null
    private var connectivityDialog: ConnectivityDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an activity, neither the controller nor the connectivity dialog is built, and
        // later calls that use them do nothing.
        val context = activity ?: return

        val biometrics = ServiceProvider.provideFragmentRepository(context, this)
        val localRepository = LocalRepository.getInstance(
            context, ServiceProvider.provideConfiguration()
        )

        // The controller gets this fragment as its screen and reports back through the overrides
        // below.
        presenter = InAppIvrCallController(
            context,
            biometrics,
            localRepository,
            this,
            ServiceProvider.provideApiManager(context),
            ServiceProvider.provideUseCaseHandler(),
            IvrCallAction(ServiceProvider.provideChatRepository(context))
        )

        val message = getString(R.string.ujet_call_network_connection_lost)
        val buttonText = getString(R.string.ujet_common_ok)
        // Built once and reused by showConnectivityError and finishView; its text travels as
        // arguments under "dialog_message" and "button_text".
        val dialog = ConnectivityDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("dialog_message", message)
            putString("button_text", buttonText)
        }
        connectivityDialog = dialog
        // A user dismissal closes the dialog through dismissWithoutCallback, so its own dismiss
        // callback is not triggered.
        dialog.dismissListener = object : () -> Unit {
            override fun invoke() {
                connectivityDialog?.dismissWithoutCallback()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = createRouter()

        val context = context
        // The company name comes from the stored company first, then from the configuration. A
        // null or empty name gives the plain support text, while a name such as "Shop" gives
        // "[Shop] " followed by that text.
        val message = if (context == null) {
            getString(R.string.ujet_ivr_call_support_call)
        } else {
            val company = LocalRepository.getInstance(
                context,
                ServiceProvider.provideConfiguration()
            ).company
            val companyName = company?.name
                ?: ServiceProvider.provideConfiguration().companyName
            if (TextUtils.isEmpty(companyName)) {
                getString(R.string.ujet_ivr_call_support_call)
            } else {
                val callSupport = getString(R.string.ujet_ivr_call_support_call)
                "[%s] %s".format(companyName, callSupport)
            }
        }
        builder.message = message
        builder.contentId = R.layout.ujet_dialog_ivr_call
        builder.height = ViewGroup.LayoutParams.WRAP_CONTENT
        builder.gravity = Gravity.CENTER

        // Views are looked up only after build, from the content layout set above.
        val dialog = builder.setCancelable(true).build()

        agentView = dialog.findViewById(R.id.agent)
        agentName = agentView?.findViewById(R.id.agent_name)

        // If the name view is missing, the dialog is returned early and avatar and menuPath stay
        // null, so later updates to them are skipped.
        UjetViewStyler.styleSecondaryText(ujetStyle(), agentName ?: return dialog)

        agentAvatar = agentView?.findViewById<FrameLayout>(R.id.agent_avatar)
            ?.findViewById(R.id.agent_avatar_image)

        // A configured default avatar replaces both the background and the image of the avatar
        // view.
        if (ujetStyle().defaultAvatar != null) {
            agentAvatar?.background = null
            agentAvatar?.setImageResource(android.R.color.transparent)
            agentAvatar?.setImageDrawable(ujetStyle().defaultAvatar)
        }

        menuPath = dialog.findViewById(R.id.menu_path)
        UjetViewStyler.styleSecondaryText(ujetStyle(), menuPath ?: return dialog)

        return dialog
    }

    /**
     * Callbacks that arrive after the view is gone then find null references and skip their view
     * updates.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        agentView = null
        agentAvatar = null
        agentName = null
        menuPath = null
    }

    /**
     * Each pause unbinds the service, and each resume binds it again, so the service is bound only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        presenter?.unbindCallService()
    }

    override fun onResume() {
        super.onResume()
        presenter?.bindCallService()
    }

    override fun setEnabled(enabled: Boolean) {
        if (!isAdded) {
            return
        }

        // GONE hides the whole agent block so it takes up no space.
        val visibility = if (enabled) View.VISIBLE else View.GONE
        agentView?.visibility = visibility
    }

    override fun showMenu(smartActionType: RequestType) {
        if (!isAdded) {
            return
        }

        FragmentTransactions.showDialogFragment(this, smartActionType)
    }

    override fun showTitle(title: String) {
        if (!isAdded) {
            return
        }

        menuPath?.text = title
    }

    override fun showMessage(imageUrl: String) {
        if (!isAdded) {
            return
        }

        val context: Context? = activity
        // Without an activity the no-op loader is used. If the avatar view is missing, nothing is
        // loaded.
        val imageLoader = if (context != null) {
            ImageRequestBuilder(context)
        } else {
            NoOpImageLoader()
        }

        imageLoader.fromPath(imageUrl)
            .into(agentAvatar ?: return)
    }

    override fun showUrl(url: String) {
        if (!isAdded) {
            return
        }

        agentName?.text = url
    }

    /**
     * Only the connectivity dialog is closed here, and the fragment itself stays.
     */
    override fun finishView() {
        if (!isAdded || activity == null) {
            return
        }

        connectivityDialog?.dismissWithoutCallback()
    }

    override fun showProgress() {
        if (!isAdded) {
            return
        }

        val context = context ?: return
        AppInfoUtils.alertUser(context)
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    override fun isActive(): Boolean {
        // Delegates to FragmentTransactions, passing this fragment.
        return FragmentTransactions.hasSdkDialogFragment(this)
    }

    override fun showConnectivityError() {
        if (activity == null || !isAdded) {
            return
        }

        // The same dialog instance is reused, and a fragment that is already added cannot be shown
        // again.
        if (connectivityDialog?.isAdded == true) {
            return
        }

        connectivityDialog?.show(parentFragmentManager, "AlertDialogFragment")
    }

    override fun dismissDialog() {
        // With no activity, only this dialog is dismissed. Otherwise the whole task of the hosting
        // activity is finished.
        val activity = this.activity ?: run {
            return dismiss()
        }

        ActivityUtils.finishTask(activity)
    }

    override fun showRecordingDialog() {
        val activity = this.activity ?: return
        if (!isAdded) {
            return
        }

        // The hosting activity is finished first, and it is then used as the context to start the
        // CSAT screen.
        activity.finish()
        UjetCsatActivity.STARTER.start(activity)
    }

    override fun showSessionRequestDialog() {
        // It cannot be cancelled, so the user must choose. Either button reports the end of
        // cobrowse to the controller, with true for allow and false for deny.
        AlertDialog.Builder(activity)
            .setTitle(R.string.ujet_cobrowse_session_request_alert_title)
            .setMessage(R.string.ujet_cobrowse_session_request_alert_message)
            .setPositiveButton(R.string.ujet_common_allow) { _: DialogInterface?, _: Int ->
                onAllowClicked()
            }
            .setNegativeButton(R.string.ujet_common_deny) { _: DialogInterface?, _: Int ->
                onDenyClicked()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    override fun showRemoteControlRequest() {
        val title = getString(R.string.ujet_cobrowse_remote_access_request_alert_title)
        val message = getString(R.string.ujet_cobrowse_remote_access_request_alert_message)
        val allow = getString(R.string.ujet_common_allow)
        val deny = getString(R.string.ujet_common_deny)
        val dialog = BasicAlertDialogFragment.newInstance(
            title,
            message,
            allow,
            deny,
            false
        )

        // The child fragment manager ties the prompt to this fragment. An existing tag means a
        // prompt is already showing, so a second request is dropped.
        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentByTag("TAG_COBROWSE_REMOTE_CONTROL_REQUEST") != null) {
            return
        }

        // A fresh key for each request links this listener to the dialog, which gets the key as
        // ARG_REQUEST_KEY.
        val requestKey = UUID.randomUUID().toString()
        dialog.arguments = dialog.arguments?.apply {
            putString("ARG_REQUEST_KEY", requestKey)
        }

        // The listener is tied to this fragment's lifecycle. Clearing the stored result keeps it
        // from being delivered a second time.
        fragmentManager.setFragmentResultListener(
            requestKey,
            this
        ) { _: String, result: Bundle ->
            fragmentManager.clearFragmentResult(requestKey)
            // Result ordinal 1 grants the request, 2 denies it
            when (BasicAlertDialogFragment.getResult(result).ordinal) {
                1 -> {
                    // The answer is forwarded only while a controller exists, and results with any
                    // other ordinal are ignored.
                    presenter ?: return@setFragmentResultListener
                    Cobrowse.grantRemoteControlRequest(true)
                }
                2 -> {
                    presenter ?: return@setFragmentResultListener
                    Cobrowse.grantRemoteControlRequest(false)
                }
            }
        }
        // showNow commits at once, so the tag check above sees this dialog on the next request.
        dialog.showNow(
            fragmentManager,
            "TAG_COBROWSE_REMOTE_CONTROL_REQUEST"
        )
    }

    /**
     * Works like showRemoteControlRequest but with its own tag, and it answers a session
     * activation request instead.
     */
    override fun showActivationRequest() {
        val title = getString(R.string.ujet_cobrowse_session_request_alert_title)
        val message = getString(R.string.ujet_cobrowse_session_request_alert_message)
        val allow = getString(R.string.ujet_common_allow)
        val deny = getString(R.string.ujet_common_deny)
        val dialog = BasicAlertDialogFragment.newInstance(
            title,
            message,
            allow,
            deny,
            false
        )

        val fragmentManager = childFragmentManager
        if (fragmentManager.findFragmentByTag("TAG_COBROWSE_ACTIVATION_REQUEST") != null) {
            return
        }

        val requestKey = UUID.randomUUID().toString()
        dialog.arguments = dialog.arguments?.apply {
            putString("ARG_REQUEST_KEY", requestKey)
        }

        fragmentManager.setFragmentResultListener(
            requestKey,
            this
        ) { _: String, result: Bundle ->
            fragmentManager.clearFragmentResult(requestKey)
            // Result ordinal 1 grants the request, 2 denies it
            when (BasicAlertDialogFragment.getResult(result).ordinal) {
                1 -> {
                    presenter ?: return@setFragmentResultListener
                    Cobrowse.grantActivateSessionRequest(true)
                }
                2 -> {
                    presenter ?: return@setFragmentResultListener
                    Cobrowse.grantActivateSessionRequest(false)
                }
            }
        }
        dialog.showNow(
            fragmentManager,
            "TAG_COBROWSE_ACTIVATION_REQUEST"
        )
    }

    override fun hideDialog() {
        if (!isAdded) {
            return
        }

        // Finishing the hosting activity also removes this dialog fragment.
        activity?.finish()
    }

    /**
     * Both cobrowse buttons end up here, with the user's choice as the flag.
     */
    private fun onAllowClicked() {
        presenter?.onCobrowseEnded(true)
    }

    private fun onDenyClicked() {
        presenter?.onCobrowseEnded(false)
    }

    companion object
}
