// Stand-in for react-native-screens' com.swmansion.rnscreens.ScreenFragment (not served): the
// fragment that hosts a native screen. Only its type is used (MainActivity's state-restore guard).
package com.swmansion.rnscreens

import androidx.fragment.app.Fragment

open class ScreenFragment : Fragment()
