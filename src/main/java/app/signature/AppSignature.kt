/*
 * Builds a string from the signing certificates of the running app's own package, as reported by
 * the package manager.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AppSignature {
    /**
     * Returns the Base64-encoded SHA-1 digests of the app's signing certificates,
     * joined with ":", or an empty string if they can't be read.
     */
    @JvmStatic
    fun getAppSignature(ctx: Context): String {
        return try {
            val pm = ctx.packageManager
            val packageName = ctx.packageName
            val flags = PackageManager.GET_SIGNATURES
            val packageInfo = pm.getPackageInfo(packageName, flags)
            // A null signature array becomes empty, which leaves the builder empty and yields an
            // empty string.
            val signatures = packageInfo.signatures.orEmpty()
            val apkSignatures = StringBuilder()
            val messageDigest = MessageDigest.getInstance("SHA1")
            for (signature in signatures) {
                messageDigest.update(signature.toByteArray())
                // digest() also resets the digest, so each certificate is hashed on its own rather
                // than together with the ones before it. Base64.DEFAULT ends each encoding with a
                // newline, which stays in front of each separator.
                apkSignatures.append(Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)).append(":")
            }
            // chop the last ":"
            if (apkSignatures.isNotEmpty()) {
                apkSignatures.setLength(apkSignatures.length - 1)
            }
            apkSignatures.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
