/*
 * Reads the device advertising ID through Google Play services. The companion function makes a
 * blocking read, and fetchAdvertisingIdAsync wraps it in an RxJava Single that runs on the io
 * scheduler and delivers on the Android main thread. Every failure, including limited ad tracking,
 * reaches callers as an IOException.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class AdvertisingIdSource(private val context: Context) {

    companion object {
        fun fetchAdvertisingId(source: AdvertisingIdSource): String {
            // Contract: blocking call, throws IOException when AdId is unavailable.
            return try {
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(source.context)
                if (adInfo.isLimitAdTrackingEnabled) {
                    throw IOException("AdvertisingId is not available")
                }
                adInfo.id!!
            } catch (e: Exception) {
                // The IOException thrown for limited tracking, and a null id hitting the !!, also
                // land here, so each is rewrapped with its cause.
                throw IOException("AdvertisingId is not available", e)
            }
        }
    }

    fun fetchAdvertisingIdAsync(): Single<String> {
        return Single.fromCallable { fetchAdvertisingId(this) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
