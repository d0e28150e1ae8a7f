package co.lorbemex.android

/**
 * Smart-action status reports go through [SmartActionHelper]; the media code names it
 * PhotoAnalytics.
 */
internal typealias PhotoAnalytics = SmartActionHelper
