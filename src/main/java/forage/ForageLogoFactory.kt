/*
 * Builds a full-width, content-high LinearLayout that centers one ImageView showing the powered-by
 * logo, with its size and padding read from the context's dimension resources.
 */
package forage

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import res.R

/**
 * Creates a Forage logo as a LinearLayout
 */
fun createForageLogo(context: Context): LinearLayout {
  val resources = context.resources

  // Fixed pixel height for the logo; its width fills the parent.
  val logoHeight = resources.getDimensionPixelSize(R.dimen.forage_logo_height)

  val logoView = ImageView(context).apply {
    setImageResource(R.drawable.powered_by_forage_logo)
    layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      logoHeight
    )
  }

  return LinearLayout(context).apply {
    layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    )
    gravity = Gravity.CENTER
    addView(logoView)
    // The padding sits on the wrapper rather than as margins on the image, so it sets the space
    // between the logo and its neighbours.
    setPadding(
      resources.getDimensionPixelSize(R.dimen.forage_logo_left_margin),
      resources.getDimensionPixelSize(R.dimen.forage_logo_top_margin),
      resources.getDimensionPixelSize(R.dimen.forage_logo_right_margin),
      resources.getDimensionPixelSize(R.dimen.forage_logo_bottom_margin)
    )
  }
}
