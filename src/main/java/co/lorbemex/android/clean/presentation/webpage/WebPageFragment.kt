/*
 * Hosts a WebView that loads the URL handed to showFileName, driven through the RecordingView
 * callbacks. onCreate builds the presenter with the "faq_type" argument, onCreateView wires the
 * progress bar and WebView, and onResume starts the presenter. finishRecording hides the progress
 * bar, and setProgress replaces this screen with the menu. onDestroyView releases the WebView and
 * clears loadedUrl, so isRecording reads false until another URL arrives.
 */
package co.lorbemex.android.clean.presentation.webpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.Keep
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.CallPresenter2
import co.lorbemex.android.FragmentTransactions
import co.lorbemex.android.R
import co.lorbemex.android.RecordingView
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.ui.style.UjetViewStyler

/**
 * Shows the company's FAQ page. Without an FAQ page the menu opens in its place.
 */
class WebPageFragment @Keep constructor() : BaseFragment(), RecordingView {

    lateinit var presenter: CallPresenter2
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    var loadedUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // The "faq_type" flag falls back to false when there are no arguments or the key is
        // absent.
        presenter = CallPresenter2(
            this,
            ujetContext(),
            LocalRepository.getInstance(activity, ServiceProvider.provideConfiguration()),
            arguments?.getBoolean("faq_type", false) ?: false,
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideTicketUseCase(activity)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ujet_fragment_web_page, container, false)
        UjetViewStyler.styleFragmentBackground(uiStyle, view)
        progressBar = view.findViewById(R.id.progress_bar)
        // Without an installed WebView, webView stays null, so the later webView?. calls do
        // nothing. A plain WebViewClient makes link navigation load inside this WebView.
        if (WebViewErrorHelper.isWebViewMissing(requireContext())) {
            WebViewErrorHelper.showWebViewError(requireContext())
        } else {
            webView = view.findViewById<WebView>(R.id.web_view).apply { webViewClient = WebViewClient() }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first.
        presenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed with its view hierarchy. Clearing the fields lets a new
        // onCreateView start fresh and resets isRecording to false.
        webView?.destroy()
        webView = null
        progressBar = null
        loadedUrl = null
    }

    /**
     * The fragment counts as attached only while it is added and its state is not yet saved, which
     * is when fragment transactions can still be committed.
     */
    override fun isAttached(): Boolean = isAdded && !isStateSaved

    /**
     * True once showFileName has received a non-null URL since the view was created.
     */
    override fun isRecording(): Boolean = loadedUrl != null

    override fun showFileName(fileName: String?) {
        // A null fileName clears loadedUrl and loads nothing.
        loadedUrl = fileName
        if (fileName != null) webView?.loadUrl(fileName)
    }

    override fun finishRecording() {
        progressBar?.visibility = View.GONE
    }

    /**
     * There is no FAQ page to show, so the menu takes this screen's place.
     */
    override fun setProgress(progress: Int) {
        FragmentTransactions.replaceFragmentPopping(this, MenuFragment.newInstance(0), MenuFragment.formatTag(0))
    }

    override fun showError() {
        Toast.makeText(requireContext(), R.string.ujet_error_server, Toast.LENGTH_LONG).show()
    }

    /**
     * The remaining RecordingView callbacks have no role on this screen and do nothing.
     */
    override fun resetRecording() {}

    override fun startRecording() {}

    override fun showRecordingStarted() {}

    override fun showRetry() {}

    override fun showPreview() {}

    override fun hideRecordingView() {}

    companion object {
        @JvmStatic
        fun tag(): String = "WebPageFragment"
    }
}
