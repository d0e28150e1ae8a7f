package maps.wrapper

import android.graphics.Bitmap
import android.view.View
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PointOfInterest
import model.CameraMoveInfo
import model.ClickedItem
import model.MapItem
import model.MarkerItem

/** A map, over the Maps SDK's remote map; its nested listeners receive what the adapters forward. */
class MapWrapper(val delegate: IGoogleMapDelegate) {

    fun interface BitmapCallback { fun onBitmap(bitmap: Bitmap) }
    fun interface CameraIdleCallback { fun onCameraIdle(item: MapItem): Boolean }
    fun interface CameraMoveCallback { fun onCameraMove(info: CameraMoveInfo) }
    fun interface ClickCallback { fun onClick(item: ClickedItem) }
    fun interface GroundOverlayCallback { fun onGroundOverlayClick(item: MapItem) }
    fun interface ItemClickCallback { fun onItemClick(item: MapItem) }
    fun interface LifecycleCallback { fun onLifecycle() }
    fun interface MapClickCallback { fun onMapClick(point: LatLng) }
    fun interface MapLongClickCallback { fun onMapLongClick(point: LatLng) }
    fun interface MarkerCallback { fun onMarker(marker: MarkerItem) }
    fun interface PoiClickCallback { fun onPoiClick(pointOfInterest: PointOfInterest) }
    fun interface StateCallback { fun onState() }
    fun interface ZoomCallback { fun onZoom(value: Int) }

    interface MarkerInfoCallback {
        fun getInfoContents(item: MapItem): View?
        fun getInfoWindow(item: MapItem): View?
    }

    interface ShapeCallback {
        fun onDragStart(item: MapItem)
        fun onDrag(item: MapItem)
        fun onDragEnd(item: MapItem)
    }

    /** A callback told when a map animation ends. */
    interface Stub
}

/** A location source the map activates and deactivates. */
interface MapActivationDelegate {
    fun activate(activation: MapActivationWrapper)
    fun deactivate()
}

/** One activation of a location source: the adapter it came through and the map's callback. */
class MapActivationWrapper(val adapter: MapActivationAdapter, val callback: internal.ActivationCallbackDelegate)
