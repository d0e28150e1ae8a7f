// Stand-in for the Bouncer scan-framework library (com.getbouncer:scan-framework), which no registry serves.
package com.getbouncer.scan.framework.exception

/** Thrown for a camera image whose [imageType] (an ImageFormat constant) cannot be converted. */
class ImageTypeNotSupportedException(val imageType: Int) : Exception("Unsupported image type: $imageType")
