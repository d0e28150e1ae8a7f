/*
 * Derives a device identifier. It opens MediaDrm for the scheme in wideVineUUID, reads its
 * deviceUniqueId bytes, and returns their SHA-256 digest as 64 lowercase hex digits, or null after
 * logging any failure.
 */
package app.drm

import android.media.MediaDrm
import android.os.Build
import app.logging2.Logger2
import java.security.MessageDigest
import java.util.UUID

class MediaDrmDeviceId {
    fun computeDeviceId(): String? {
        val wideVineUUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13)

        var canonicalFingerprint: String? = null
        var drm: MediaDrm? = null
        try {
            drm = MediaDrm(wideVineUUID)
            val widevineId = drm.getPropertyByteArray("deviceUniqueId")
            val md: MessageDigest = MessageDigest.getInstance("SHA-256")
            md.update(widevineId)
            canonicalFingerprint = toHexString(md.digest())
        } catch (e: Exception) {
            Logger2.instance.logThrowable(e)
        } finally {
            // This runs whenever construction succeeded, even if reading or hashing threw
            // afterwards.
            if (drm != null) {
                releaseDrm(drm)
            }
        }
        return canonicalFingerprint
    }

    fun releaseDrm(drmObject: MediaDrm) {
        // MediaDrm.close() exists only from API 28 (P); earlier versions need release().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drmObject.close()
        } else {
            drmObject.release()
        }
    }
}
