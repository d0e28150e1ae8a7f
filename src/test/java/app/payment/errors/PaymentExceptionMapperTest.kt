/*
 * Checks the error codes that PaymentExceptionMapper.toNativeModuleException assigns for JS. A
 * user cancel, an unsupported payment system and a number format error each get their own code,
 * and anything else, including Braintree's ConfigurationException, gets the generic
 * request-failure code. An exception that already carries a code comes back as the same object,
 * and one without a message is given "Unknown error".
 */
package app.payment.errors

import com.braintreepayments.api.ConfigurationException
import com.braintreepayments.api.UserCanceledException
import com.mirobex.features.payments.domain.exceptions.UnsupportedPaymentException
import com.mirobex.reactnative.shared.BadInputDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class PaymentExceptionMapperTest {
    private val mapper = PaymentExceptionMapper()

    /**
     * Only the code is compared here; the message is checked separately.
     */
    private fun code(error: Throwable) = mapper.toNativeModuleException(error).code

    @Test
    fun eachKindOfFailureGetsItsCode() {
        assertEquals("E_PAYMENTS_CANCELED_BY_USER", code(UserCanceledException("closed")))
        assertEquals("E_PAYMENTS_PAYMENT_SYSTEM_NOT_SUPPORTED", code(UnsupportedPaymentException("no Google Pay")))
        // A NumberFormatException, such as one raised by the decimal comma in "12,5", counts as
        // bad input data.
        assertEquals("E_PAYMENTS_BAD_INPUT_DATA", code(NumberFormatException("12,5")))
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", code(IllegalStateException("boom")))
    }

    @Test
    fun aBraintreeFailureIsNotReportedAsACancel() {
        // ConfigurationException comes from the same Braintree package as UserCanceledException,
        // but it maps to the generic failure and not to the cancel code.
        assertEquals("E_PAYMENTS_PAYMENT_REQUEST_FAILED", code(ConfigurationException("no configuration")))
    }

    @Test
    fun aCodedErrorPassesThroughAndAMissingMessageIsNamed() {
        val coded = BadInputDataException("E_BAD_INPUT", "Required key=cvv is null")
        assertSame(coded, mapper.toNativeModuleException(coded))
        assertEquals("Unknown error", mapper.toNativeModuleException(RuntimeException()).message)
    }
}
