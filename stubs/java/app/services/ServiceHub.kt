// Stand-in for an outside SDK's initializer that the startup chain runs (its parameter is named
// facebookInitializer; the SDK is not in this tree). Nothing of it is known beyond the call, so it
// only records that it ran.
package app.services

object ServiceHub {
    @Volatile
    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
    }
}
