package remote

// The remote sides of the map items that map events carry.

interface MapItemDelegate

interface MarkerItemDelegate

interface CameraMoveInfoDelegate

interface ClickedItemDelegate
