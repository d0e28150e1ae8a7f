// Stand-in for VGS Collect's VGSEditText (the library is not served): the secure text input that
// the Forage PIN field wraps. Here it is a plain Material text input.
package com.verygoodsecurity.vgscollect.widget

import android.content.Context
import com.google.android.material.textfield.TextInputEditText

class VGSEditText(context: Context) : TextInputEditText(context)
