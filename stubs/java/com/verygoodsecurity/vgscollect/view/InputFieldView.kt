// Stand-in for VGS Collect's InputFieldView (VGS Collect is not served): the base of its secure
// input views, with the tag their log lines carry.
package com.verygoodsecurity.vgscollect.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class InputFieldView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        val TAG: String = InputFieldView::class.java.simpleName
    }
}
