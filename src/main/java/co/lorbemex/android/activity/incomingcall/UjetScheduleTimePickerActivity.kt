/*
 * Hosts ScheduleTimePickerFragment in a styled toolbar screen, launched with an optional
 * deflection type carried as an intent extra. onCreate adds the fragment only when none with its
 * tag exists yet, and it registers a back-stack listener that onDestroy removes. Ending the screen
 * goes through ActivityUtils.finishTask whether it comes from finish(), the exit menu item or the
 * home arrow.
 */
package co.lorbemex.android.activity.incomingcall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.lorbemex.android.ActivityUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.Logger3
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.WebViewErrorHelper
import co.lorbemex.android.app.call.scheduled.timepicker.ScheduleTimePickerFragment

import java.util.Locale

internal class UjetScheduleTimePickerActivity: BaseActivity(), FragmentManager.OnBackStackChangedListener {

    public companion object {

        @JvmField
        val launcher = ScheduleTimePickerLauncher()

        fun start(context: Context, type: String?) = launcher.start(context, type)

    }

    class ScheduleTimePickerLauncher {

        fun start(context: Context, type: String?) {
            val starter = UjetScheduleTimePickerActivity::class.java
            val intent = Intent(context, starter)
            intent.putExtra("schedule_call_deflection_type", type)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }
    }

    override
    fun initViews() {
        if(WebViewErrorHelper.isWebViewMissing(applicationContext)){
            Logger3.logWarning("Web view is disabled")
            WebViewErrorHelper.showWebViewError(applicationContext)
        }
    }

    override
    /**
     * Replaces the default finish behaviour: super.finish() is never called here, so every finish
     * request goes to ActivityUtils.finishTask.
     */
    fun finish() {
        ActivityUtils.finishTask(this)
    }

    override fun onBackStackChanged() {
        // Shows the up arrow only while the back stack has entries; onCreate turns it on at first,
        // and the first change with an empty stack hides it.
        supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
    }

    override
    fun onCreate(extra: Bundle?) {
        super.onCreate(extra)

        setContentView(R.layout.ujet_activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ServiceProvider.provideStyle(this@UjetScheduleTimePickerActivity).colorPrimary)
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            // The title is uppercased with the default locale.
            title = getString(R.string.ujet_common_support).uppercase(Locale.getDefault())
            setDisplayHomeAsUpEnabled(true)
        }

        window.statusBarColor = ServiceProvider.provideStyle(this@UjetScheduleTimePickerActivity).colorPrimaryDark
        // Look for current fragment
        if (supportFragmentManager.findFragmentByTag("ScheduleTimePickerFragment") == null) {
            // Gives null when the extra or the extras bundle is missing, and the null passes on to
            // the fragment factory.
            val type = intent?.extras?.getString("schedule_call_deflection_type", null)
            val fragment = ScheduleTimePickerFragment.factory.create(type)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, fragment, "ScheduleTimePickerFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit()
        }
        supportFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onDestroy() {
        supportFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroy()
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Both the exit menu item and the home arrow end the whole task and consume the event by
        // returning true; other items go to the superclass.
        return if (id == R.id.ujet_menu_item_exit || id == android.R.id.home) {
            ActivityUtils.finishTask(this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
