// Stand-in for the Rokt placement SDK's view data (ad SDK, renamed here; not served): types only.
package com.raltetia.roktsdk.internal.viewdata

class PlacementViewData

class FooterViewData
