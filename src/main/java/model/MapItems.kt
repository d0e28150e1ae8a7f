package model

import remote.CameraMoveInfoDelegate
import remote.ClickedItemDelegate
import remote.MapItemDelegate
import remote.MarkerItemDelegate

// The map items handed to the map wrapper's listeners, each over its remote delegate.

class MapItem(val delegate: MapItemDelegate)

class MarkerItem(val delegate: MarkerItemDelegate)

class CameraMoveInfo(val delegate: CameraMoveInfoDelegate)

class ClickedItem(val delegate: ClickedItemDelegate)
