/*
 * Abstract receivers for map events. Each class declares the one or few callbacks that an adapter
 * overrides for a single kind of event. Arguments arrive in their remote delegate form, such as
 * MapItemDelegate or MarkerItemDelegate, whereas MapWrapper's matching callbacks take model
 * wrappers such as MapItem and MarkerItem.
 */
package internal

import android.graphics.Bitmap
import android.os.RemoteException
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PointOfInterest
import remote.CameraMoveInfoDelegate
import remote.ClickedItemDelegate
import remote.MapItemDelegate
import remote.MarkerItemDelegate

// The listener stubs the map wrapper's adapters extend: each receives one kind of map event.

/** The callback a location source is activated with. */
interface ActivationCallbackDelegate

/**
 * activate receives the ActivationCallbackDelegate that MapActivationWrapper pairs with its
 * adapter; deactivate takes no arguments.
 */
abstract class ActivationStub {
    abstract fun activate(callback: ActivationCallbackDelegate)
    abstract fun deactivate()
}

abstract class BitmapStub {
    /**
     * Both bitmap calls may throw RemoteException: one receives a plain Bitmap, the other an
     * IObjectWrapper.
     */
    @Throws(RemoteException::class)
    abstract fun onBitmapReady(bitmap: Bitmap)

    @Throws(RemoteException::class)
    abstract fun onWrappedBitmapReady(bitmap: IObjectWrapper)
}

abstract class CameraIdleStub {
    /**
     * Returns a Boolean, matching the result of MapWrapper.CameraIdleCallback.
     */
    abstract fun onCameraIdle(item: MapItemDelegate): Boolean
}

abstract class CameraMoveStub {
    abstract fun onCameraMove(info: CameraMoveInfoDelegate)
}

abstract class CancelableStub {
    abstract fun onFinish()
    abstract fun onCancel()
}

abstract class ClickStub {
    abstract fun onClick(item: ClickedItemDelegate)
}

abstract class GroundOverlayStub {
    abstract fun onGroundOverlayClick(item: MapItemDelegate)
}

abstract class ItemClickStub {
    abstract fun onItemClick(item: MapItemDelegate)
}

abstract class LifecycleStub {
    abstract fun onLifecycle()
}

abstract class MapClickStub {
    abstract fun onMapClick(point: LatLng)
}

abstract class MapLongClickStub {
    abstract fun onMapLongClick(point: LatLng)
}

abstract class MarkerInfoStub {
    /**
     * Both return an IObjectWrapper rather than the View? that MapWrapper.MarkerInfoCallback
     * produces, so a subclass must wrap the view itself.
     */
    abstract fun getInfoContents(item: MapItemDelegate): IObjectWrapper
    abstract fun getInfoWindow(item: MapItemDelegate): IObjectWrapper
}

abstract class MarkerStub {
    abstract fun onMarker(marker: MarkerItemDelegate)
}

abstract class PoiClickStub {
    @Throws(RemoteException::class)
    abstract fun onPoiClick(pointOfInterest: PointOfInterest)
}

abstract class ShapeStub {
    abstract fun onDragStart(item: MapItemDelegate)
    abstract fun onDrag(item: MapItemDelegate)
    abstract fun onDragEnd(item: MapItemDelegate)
}

abstract class StateStub {
    abstract fun onState()
}

abstract class ZoomStub {
    abstract fun onZoom(value: Int)
}
