package app.di

import androidx.lifecycle.LifecycleObserver
import app.payment.PaymentNonceRequester
import com.main.mirobex.MainActivity
import scan.Scanner

/** The per-activity graph, built by the app component for each MainActivity. */
interface MainActivitySubcomponent {
    fun inject(mainActivity: MainActivity)

    val lifecycleObservers: List<@JvmWildcard LifecycleObserver>

    fun scanner(): Scanner

    fun paymentNonceRequester(): PaymentNonceRequester
}
