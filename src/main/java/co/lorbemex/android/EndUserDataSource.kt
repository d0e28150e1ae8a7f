package co.lorbemex.android

/**
 * The end user store as ServiceProvider hands it out.
 */
typealias EndUserDataSource = Marker2

/**
 * The device store (a [DeviceStorage]) as ServiceProvider hands it out.
 */
typealias DeviceDataSource = UjetMarker
