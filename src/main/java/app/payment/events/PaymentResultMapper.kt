/*
 * Translates a payment method request into the event that reports each stage of its handling:
 * start, success, cancellation or failure. toDataResult, toSuccessResult and toAction give the
 * start, finish and cancel events. Failures first pass through toErrorPair, which turns the
 * exception into a numeric code and a message, and toErrorResult then wraps that pair in the
 * failure event for the request's type. None of the when expressions over the request has an else
 * branch, so each must name every request subtype to compile.
 */
package app.payment.events

import app.payment.PaymentMethodRequest
import app.payment.PaymentSystem
import app.payment.events.PaymentProcessEvent.Canceled as ProcessCanceled
import app.payment.events.PaymentProcessEvent.Failed as ProcessFailed
import app.payment.events.PaymentProcessEvent.Finish as ProcessFinish
import app.payment.events.PaymentProcessEvent.Start as ProcessStart
import app.payment.events.ThreeDsEvent.Canceled as ThreeDsCanceled
import app.payment.events.ThreeDsEvent.FailedPostVerification as ThreeDsFailedPostVerification
import app.payment.events.ThreeDsEvent.FailedPreVerification as ThreeDsFailedPreVerification
import app.payment.events.ThreeDsEvent.Started as ThreeDsStart
import app.payment.events.ThreeDsEvent.Successful as ThreeDsFinish
import app.payment.events.TokenizeCardEvent.Failed as TokenizeCardFailed
import app.payment.events.TokenizeCardEvent.TokenizeCardFinish
import app.payment.events.TokenizeCardEvent.TokenizeCardStart
import app.payment.events.TokenizeCvvEvent.Failed as TokenizeCvvFailed
import app.payment.events.TokenizeCvvEvent.TokenizeCvvFinish
import app.payment.events.TokenizeCvvEvent.TokenizeCvvStart
import app.payment.events.TokenizePayPalEvent.Failed as TokenizePayPalFailed
import app.payment.events.TokenizePayPalEvent.TokenizePayPalCanceled
import app.payment.events.TokenizePayPalEvent.TokenizePayPalFinish
import app.payment.events.TokenizePayPalEvent.TokenizePayPalStart
import app.payment.events.TokenizeVenmoEvent.Failed as TokenizeVenmoFailed
import app.payment.events.TokenizeVenmoEvent.TokenizeVenmoCanceled
import app.payment.events.TokenizeVenmoEvent.TokenizeVenmoFinish
import app.payment.events.TokenizeVenmoEvent.TokenizeVenmoStart
import app.payment.exceptions.ThreeDsPostVerificationException
import app.payment.exceptions.ThreeDsPreVerificationException
import com.braintreepayments.api.AuthenticationException
import com.braintreepayments.api.AuthorizationException
import com.braintreepayments.api.ConfigurationException
import com.braintreepayments.api.ServerException
import com.braintreepayments.api.UnexpectedException
import com.braintreepayments.api.UpgradeRequiredException
import com.braintreepayments.api.UserCanceledException
import com.mirobex.features.payments.domain.exceptions.UnsupportedPaymentException

/**
 * Holds no state, so one instance can serve any number of requests and its methods can be called
 * in any order.
 */
class PaymentResultMapper {
  companion object
  /**
   * Gives the cancel event for a request, or null for card and CVV requests, which have no cancel
   * event. 3-D Secure cancels carry the request's own payment system, while the Google Pay and
   * Venmo process cancels name theirs directly.
   */
  fun toAction(request: PaymentMethodRequest): PaymentEvent? {
    return when (request) {
      is PaymentMethodRequest.CreditCardRequest,
      is PaymentMethodRequest.CvvRequest,
      -> null
      is PaymentMethodRequest.GooglePayRequest -> ProcessCanceled(PaymentSystem.GooglePay)
      is PaymentMethodRequest.PayPalVaultRequest2 -> TokenizePayPalCanceled
      is PaymentMethodRequest.ThreeDSecureParams -> ThreeDsCanceled(request.paymentSystem)
      is PaymentMethodRequest.VenmoRequest2 -> ProcessCanceled(PaymentSystem.Venmo)
      is PaymentMethodRequest.VenmoVaultRequest -> TokenizeVenmoCanceled
    }
  }

  /**
   * Branches are tested top to bottom and the first match wins. The six Braintree exception types
   * share code 20 and fall back to "Failed to init braintree" when they have no message. User
   * cancel gives 1, unsupported payment gives 3 and IllegalArgumentException gives 41. Anything
   * else, including null, gives 0. For example, a UserCanceledException with a null message yields
   * 1 to "Unknown error".
   */
  fun toErrorPair(exception: Exception?) = when (exception) {
    is AuthenticationException,
    is AuthorizationException,
    is UpgradeRequiredException,
    is ConfigurationException,
    is ServerException,
    is UnexpectedException,
    -> 20 to (exception?.message ?: "Failed to init braintree")
    is UserCanceledException -> 1 to (exception.message ?: "Unknown error")
    is UnsupportedPaymentException -> 3 to
      (exception.message ?: "Unknown error")
    is IllegalArgumentException -> 41 to (exception.message ?: "Unknown error")
    else -> 0 to (exception?.message ?: "Unknown error")
  }

  /**
   * A Throwable that is not an Exception, such as an Error, casts to null and lands in the else
   * branch, so it maps to 0 with "Unknown error" and its own message is dropped.
   */
  fun toErrorPairFromThrowable(throwable: Throwable) = toErrorPair(throwable as? Exception)

  fun toErrorResult(request: PaymentMethodRequest, t: Throwable): PaymentEvent {
    val (code, message) = toErrorPairFromThrowable(t)
    // The code and message do not depend on the request; only the event type that wraps them does.
    return when (request) {
      is PaymentMethodRequest.CreditCardRequest ->
        TokenizeCardFailed(code, message)
      is PaymentMethodRequest.CvvRequest ->
        TokenizeCvvFailed(code, message)
      is PaymentMethodRequest.GooglePayRequest ->
        ProcessFailed(PaymentSystem.GooglePay, code, message)
      is PaymentMethodRequest.PayPalVaultRequest2 ->
        TokenizePayPalFailed(code, message)
      is PaymentMethodRequest.ThreeDSecureParams -> if (t is ThreeDsPreVerificationException) {
        ThreeDsFailedPreVerification(code, message, request.paymentSystem)
      } else if (t is ThreeDsPostVerificationException) {
        ThreeDsFailedPostVerification(code, message, request.paymentSystem)
      } else {
        // Any throwable that is neither 3-D Secure exception is also reported as a
        // pre-verification failure.
        ThreeDsFailedPreVerification(code, message, request.paymentSystem)
      }
      is PaymentMethodRequest.VenmoRequest2 ->
        ProcessFailed(PaymentSystem.Venmo, code, message)
      is PaymentMethodRequest.VenmoVaultRequest ->
        TokenizeVenmoFailed(code, message)
    }
  }

  /**
   * Card, CVV, PayPal vault and Venmo vault requests finish with fixed events that carry no
   * payload.
   */
  fun toSuccessResult(request: PaymentMethodRequest): PaymentEvent {
    return when (request) {
      is PaymentMethodRequest.CreditCardRequest -> TokenizeCardFinish
      is PaymentMethodRequest.CvvRequest -> TokenizeCvvFinish
      is PaymentMethodRequest.GooglePayRequest -> ProcessFinish(PaymentSystem.GooglePay)
      is PaymentMethodRequest.PayPalVaultRequest2 -> TokenizePayPalFinish
      is PaymentMethodRequest.ThreeDSecureParams -> ThreeDsFinish(request.paymentSystem)
      is PaymentMethodRequest.VenmoRequest2 -> ProcessFinish(PaymentSystem.Venmo)
      is PaymentMethodRequest.VenmoVaultRequest -> TokenizeVenmoFinish
    }
  }

  /**
   * The PaymentInfo for Google Pay and Venmo is read from request.total.amount and
   * request.currency.code when this is called.
   */
  fun toDataResult(request: PaymentMethodRequest): PaymentEvent {
    return when (request) {
      is PaymentMethodRequest.CreditCardRequest -> TokenizeCardStart
      is PaymentMethodRequest.CvvRequest -> TokenizeCvvStart
      is PaymentMethodRequest.GooglePayRequest -> ProcessStart(
        PaymentSystem.GooglePay,
        ProcessStart.PaymentInfo(request.total.amount, request.currency.code)
      )
      is PaymentMethodRequest.PayPalVaultRequest2 -> TokenizePayPalStart
      is PaymentMethodRequest.ThreeDSecureParams -> ThreeDsStart(request.paymentSystem)
      is PaymentMethodRequest.VenmoRequest2 -> ProcessStart(
        PaymentSystem.Venmo,
        ProcessStart.PaymentInfo(request.total.amount, request.currency.code)
      )
      is PaymentMethodRequest.VenmoVaultRequest -> TokenizeVenmoStart
    }
  }
}
