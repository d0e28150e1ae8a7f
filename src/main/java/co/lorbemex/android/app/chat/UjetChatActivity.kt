/*
 * Hosts the chat screen. It styles the toolbar and status bar, turns error extras on the launch
 * intent into a message and a flag, and passes both to a ChatFragment kept under the tag
 * "ChatFragment". handleIntentError has to run before each fragment is built, because it sets the
 * two fields the arguments are copied from. A new intent replaces the current ChatFragment with a
 * fresh one carrying the new error state. Up and back follow one rule: pop the back stack when it
 * has more than one entry, otherwise finish. The Launcher starts the activity only while
 * UjetChatService is running.
 */
package co.lorbemex.android.app.chat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.KeyEvent

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar

import co.lorbemex.android.BaseActivity
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.Logger3
import co.lorbemex.android.R
import co.lorbemex.android.ServiceChecker
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.util.StyleUtil

import java.net.HttpURLConnection
import java.util.Locale

/**
 * Activity that hosts the chat fragment.
 */
class UjetChatActivity : BaseActivity() {
    /**
     * Set by handleIntentError and copied into each new ChatFragment's arguments.
     */
    var errorMessage: String? = null
    /**
     * True only for a conflict error (HTTP 409) that came with a non-empty message.
     */
    var errorType = false

    fun handleIntentError(launcher: Intent?) {
        // Without an error_code extra both fields are cleared.
        if (launcher != null && launcher.hasExtra("error_code")) {
            val errorCode = launcher.getIntExtra("error_code", 0)
            val message =
                if (launcher.hasExtra("error_message")) launcher.getStringExtra(
                    "error_message"
                ) else null
            // For example, code 409 with a non-empty message keeps that message and sets the flag.
            // Code 409 with a missing or empty message, or code 500, gets the generic
            // connect-failure string with the flag off.
            if (errorCode == HttpURLConnection.HTTP_CONFLICT && message != null && message.isNotEmpty()) {
                errorType = true
                errorMessage = message
            } else {
                errorType = false
                errorMessage = getString(R.string.ujet_error_chat_connect_fail_android)
            }
        } else {
            errorType = false
            errorMessage = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ujet_activity_chat)

        // Set up the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ServiceProvider.provideStyle(this).colorPrimary)
        setSupportActionBar(toolbar)

        // Show the Up button in the ActionBar
        applicationContext?.let {
            val ujetStyle = ServiceProvider.provideStyle(it)
            val chatStyle = ujetStyle.customStylesOptions?.chatStyles
            val isBackButtonVisible =
                if (chatStyle?.backButton != null && chatStyle.backButton?.visible != null) chatStyle.backButton?.visible!! else true
            val imageSource = chatStyle?.backButton?.image
            // A zero id keeps the default up indicator.
            val drawableId = StyleUtil.getDrawableResIdByName(it, imageSource)
            supportActionBar?.apply {
                // Set title of action bar
                title = getString(R.string.ujet_chat_title).uppercase(Locale.ROOT)
                setDisplayHomeAsUpEnabled(isBackButtonVisible)
                if (drawableId != 0) {
                    try {
                        // The image is scaled to 50 by 50 pixels. A drawable that is null or is
                        // not a BitmapDrawable fails the cast, and the catch then sets the
                        // resource id unscaled.
                        val originalBitmapDrawable = AppCompatResources.getDrawable(it, drawableId)
                        val originalBitmap =
                            (originalBitmapDrawable as BitmapDrawable).bitmap
                        val scaledBitmap =
                            Bitmap.createScaledBitmap(originalBitmap, 50, 50, true)
                        setHomeAsUpIndicator(
                            BitmapDrawable(resources, scaledBitmap)
                        )
                    } catch (e: Exception) {
                        setHomeAsUpIndicator(drawableId)
                    }
                }
            }
        }

        window.statusBarColor = ServiceProvider.provideStyle(this).colorPrimaryDark

        // Has to run before the fragment arguments are filled.
        handleIntentError(intent)
        // After recreation the fragment manager restores the existing ChatFragment, so a new one
        // is added only when none is found.
        if (supportFragmentManager.findFragmentByTag("ChatFragment") == null) {
            val chatFragment = ChatFragment()
            val arguments = Bundle()
            arguments.putString("error_message", errorMessage)
            arguments.putBoolean("error_type", errorType)
            chatFragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.ujet_anim_slide_out_left,
                    R.anim.ujet_anim_slide_in_right
                )
                .add(
                    R.id.fragment_container, chatFragment,
                    "ChatFragment"
                )
                .commit()
        }
    }

    override fun initViews() {
        // A missing WebView is logged and reported to the user; the activity still goes on.
        if (WebViewErrorHelper.isWebViewMissing(applicationContext)) {
            Logger3.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }

        // Returning true marks the up navigation as handled.
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first press counts; key repeats from a held button go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            val fragment = supportFragmentManager.findFragmentByTag("EmailFragment")

            // An EmailFragment found under its tag handles the key itself instead of the
            // back-stack rule.
            if (fragment is EmailFragment) {
                fragment.handleKeyCode(keyCode)
            } else {
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
            }

            // The event is consumed so the default back handling does not also run.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        Logger3.logInfo("Started the chat activity with new intent")
        // Recomputes the error fields from the new intent before the replacement fragment is
        // built.
        handleIntentError(intent)
        val chatFragment = ChatFragment()
        val arguments = Bundle()
        arguments.putString("error_message", errorMessage)
        arguments.putBoolean("error_type", errorType)
        chatFragment.arguments = arguments
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.ujet_anim_slide_out_left,
                R.anim.ujet_anim_slide_in_right
            )
            .apply {
                // The old fragment is removed in the same transaction that adds the new one, so
                // only one fragment holds the tag.
                supportFragmentManager.findFragmentByTag("ChatFragment")
                    ?.let { fragment -> remove(fragment) }
            }
            .add(
                R.id.fragment_container, chatFragment,
                "ChatFragment"
            )
            .commit()
    }

    class Launcher {
        fun start(context: Context) {
            // We need to check if chat service is running or not.
            // If not, we don't even start this activity
            if (!ServiceChecker.isServiceRunning(
                    context,
                    UjetChatService::class.java
                )
            ) {
                Logger3.logWarning("Try to start chat activity without chat service")
                return
            }

            // This intent carries no error extras, so handleIntentError clears both fields.
            val intent = Intent(context, UjetChatActivity::class.java)
            // NEW_TASK allows starting from a context that is not an activity; REORDER_TO_FRONT
            // brings an existing instance forward instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }
    }

    companion object {
        /**
         * A single shared launcher instance for callers.
         */
        val launcher = Launcher()
    }
}
