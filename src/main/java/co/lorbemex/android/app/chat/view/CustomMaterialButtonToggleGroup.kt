/*
 * Toggle group that, after each measure pass, rounds all four corners of every visible child
 * button to one radius read from the chat system-message button style in the SDK configuration.
 * When no button style or corner radius is configured, the buttons keep their measured shapes
 * untouched.
 */
package co.lorbemex.android.app.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.ui.util.DesignUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

internal class CustomMaterialButtonToggleGroup : MaterialButtonToggleGroup {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val configuration = ServiceProvider.provideConfiguration()
        val buttonStyle = configuration.ujetStylesOptions?.chatStyles?.systemMessages?.buttonStyle ?: return
        val context = context

        buttonStyle.cornerRadius?.let {
            // The configured radius is in dp and is converted to pixels, so the same value gives
            // the same visual rounding on any screen density.
            val cornerRadiusPx = DesignUtil.dpToPx(context, it.toFloat())
            val linearLayout = this

            for (i in (0 until linearLayout.childCount)) {
                // Every child must be a MaterialButton, because this cast throws for any other
                // view type.
                val child = linearLayout.getChildAt(i) as MaterialButton

                if (child.visibility == View.GONE) continue

                val modifiedShapeAppearanceModel = child.shapeAppearanceModel
                    .toBuilder()
                    .setTopLeftCornerSize(cornerRadiusPx)
                    .setTopRightCornerSize(cornerRadiusPx)
                    .setBottomRightCornerSize(cornerRadiusPx)
                    .setBottomLeftCornerSize(cornerRadiusPx)
                    .build()
                child.shapeAppearanceModel = modifiedShapeAppearanceModel
            }
        }
    }
}
