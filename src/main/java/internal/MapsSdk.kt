package internal

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.StreetViewPanoramaOptions
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate
import com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate
import com.google.android.gms.maps.internal.zzaq
import com.google.android.gms.maps.internal.zzbq
import com.google.android.gms.maps.internal.zzbz
import com.google.android.gms.maps.internal.zzca
import com.google.android.gms.maps.internal.zzf

// Thin bridges to the Maps SDK's own (minified) internals, under the names the map wrapper uses.

/** The Maps SDK's creator of remote map and panorama views. */
class MapsCreator private constructor(private val creator: zzf) {

    @Throws(RemoteException::class)
    fun newMapViewDelegate(context: IObjectWrapper, options: GoogleMapOptions?): IMapViewDelegate =
        creator.zzg(context, options)

    @Throws(RemoteException::class)
    fun newStreetViewPanoramaViewDelegate(context: IObjectWrapper, options: StreetViewPanoramaOptions?): IStreetViewPanoramaViewDelegate =
        creator.zzi(context, options)

    companion object {
        @JvmStatic
        @Throws(GooglePlayServicesNotAvailableException::class)
        fun getCreator(context: Context, renderer: MapsInitializer.Renderer?): MapsCreator =
            MapsCreator(zzca.zza(context, renderer))
    }
}

object BundleUtils {
    /** Moves the map's saved options from [from] into [to]; does nothing when either is null. */
    @JvmStatic
    fun transfer(from: Bundle?, to: Bundle?) = zzbz.zzb(from, to)
}

/** Receives the map of a getMapAsync call as [onMapReady]. */
abstract class MapReadyStub : zzaq() {
    @Throws(RemoteException::class)
    abstract fun onMapReady(map: IGoogleMapDelegate)

    @Throws(RemoteException::class)
    final override fun zzb(map: IGoogleMapDelegate) = onMapReady(map)
}

/** Receives the panorama of a getStreetViewPanoramaAsync call as [onPanoramaReady]. */
abstract class PanoramaReadyStub : zzbq() {
    @Throws(RemoteException::class)
    abstract fun onPanoramaReady(panorama: IStreetViewPanoramaDelegate)

    @Throws(RemoteException::class)
    final override fun zzb(panorama: IStreetViewPanoramaDelegate) = onPanoramaReady(panorama)
}
