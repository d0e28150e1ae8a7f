// Stand-in for the Rokt placement SDK's bottom-sheet screen (ad SDK, renamed here; not served).
package com.raltetia.roktsdk.internal.overlay.bottomsheet

import com.raltetia.roktsdk.internal.overlay.OverlayActivity

class BottomSheetActivity : OverlayActivity()
