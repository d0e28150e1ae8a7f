/*
 * Sealed marker for analytics events sent before a payment process; implementers must be in this
 * module and package.
 */
package app.payment.events

import analytics.AnalyticsEvent

sealed interface PrePaymentEvent : AnalyticsEvent
