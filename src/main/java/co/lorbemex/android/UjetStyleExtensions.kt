package co.lorbemex.android

import android.content.Context
import android.view.View
import co.lorbemex.android.ui.style.UjetStyle

/**
 * The SDK style for views painted outside a BaseFragment or BaseDialogFragment.
 */
fun Context.ujetStyle(): UjetStyle = ServiceProvider.provideStyle(this)

fun View.ujetStyle(): UjetStyle = ServiceProvider.provideStyle(context)
