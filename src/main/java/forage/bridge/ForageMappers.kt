/*
 * Converts domain and payment models into the response types of the React Native forage package,
 * and turns thrown errors into promise rejections with string codes. The conversions nest. A
 * capture response builds its address and receipt through the mappers below, and the receipt
 * builds its balance through toBalance. A tokenize response builds its optional balance and card
 * the same way. Every function is a stateless extension mapper.
 */
package forage.bridge

import com.mirobex.features.forage.domain.ForageException
import com.mirobex.features.forage.domain.RequestException
import com.mirobex.features.forage.domain.UnknownException
import com.mirobex.reactnative.forage.Balance
import com.mirobex.reactnative.forage.CapturePaymentResponse
import com.mirobex.reactnative.forage.Card as Card2
import com.mirobex.reactnative.forage.CheckBalanceResponse
import com.mirobex.reactnative.forage.ForageAddress
import com.mirobex.reactnative.forage.ForageReceipt
import com.mirobex.reactnative.forage.PinViewNotFoundException
import com.mirobex.reactnative.forage.TokenizeEBTCardResponse
import model.Address
import model.BalanceDetails
import model.BalanceInfo
import model.Card
import model.ForageResult
import payment2.PaymentCapture
import model.Receipt
import react.promise.PromiseCallback

/**
 * The branches are checked in order, so a type that matches more than one takes the first. A
 * RequestException gets its code appended: a code of 404 becomes "E_FORAGE_REQUEST_404".
 * UnknownException and any other throwable both reject with "E_FORAGE_UNKNOWN".
 */
fun <T> PromiseCallback<T>.rejectWithError(exception: Throwable) {
    when (exception) {
        is ForageException -> this.reject(exception.code, exception.message, exception)
        is RequestException -> this.reject("E_FORAGE_REQUEST_${exception.code}", exception.message, exception)
        is PinViewNotFoundException -> this.reject("E_FORAGE_NO_PIN_VIEW", exception.message, exception)
        is UnknownException -> this.reject("E_FORAGE_UNKNOWN", exception.message, exception)
        else -> this.reject("E_FORAGE_UNKNOWN", exception.message, exception)
    }
}

/**
 * Money fields are sent as strings. The optional fees and settlements use ?.toString(), so a
 * missing value stays null rather than becoming the text "null". A null receipt also stays null.
 */
fun PaymentCapture.toCapturePaymentResponse() = CapturePaymentResponse(
    amount = this.amount.toString(),
    platformFee = this.platformFee?.toString(),
    merchantFixedSettlement = this.merchantFixedSettlement?.toString(),
    platformFixedSettlement = this.platformFixedSettlement?.toString(),
    fundingType = this.fundingType,
    description = this.description,
    paymentMethod = this.paymentMethod,
    deliveryAddress = this.deliveryAddress.toForageAddress(),
    isDelivery = this.isDelivery,
    tppLookupId = this.tppLookupId,
    customerId = this.customerId,
    externalOrderId = this.externalOrderId,
    ref = this.ref,
    status = this.status,
    creates = this.created,
    updated = this.updated,
    successDate = this.successDate,
    refunds = this.refunds,
    receipt = this.receipt?.toForageReceipt(),
)

/**
 * The balance's updated field is always the empty string here, while toBalance copies the updated
 * value from BalanceDetails.
 */
fun BalanceInfo.toCheckBalanceResponse() = CheckBalanceResponse(
    balance = Balance(
        snap = snap,
        nonSnap = nonSnap,
        updated = "",
    )
)

fun BalanceDetails.toBalance() =
    Balance(
        snap = snap,
        nonSnap = nonSnap,
        updated = updated
    )

fun Address.toForageAddress() = ForageAddress(
    city = this.city,
    country = this.country,
    line1 = this.line1,
    line2 = this.line2,
    zipcode = this.zipcode,
    state = this.state,
)

fun Receipt.toForageReceipt() =
    ForageReceipt(
        refNumber = this.refNumber,
        snapAmount = this.snapAmount,
        ebtCashAmount = this.ebtCashAmount,
        otherAmount = this.otherAmount,
        salesTaxApplied = this.salesTaxApplied,
        balance = this.balance.toBalance(),
        last4 = this.last4,
        message = this.message,
        transactionType = this.transactionType,
        created = this.created,
    )

/**
 * The arguments are positional, so their order must match the Card2 constructor. Swapping two
 * fields of the same type would still compile.
 */
fun Card.toCard(): Card2 = Card2(last4, state, cardType, created, token)

/**
 * A null balance or card gives a null field in the response rather than an error.
 */
fun ForageResult.toTokenizeEBTCardResponse(): TokenizeEBTCardResponse =
    TokenizeEBTCardResponse(
        ref = ref,
        cardType = cardType,
        balance = balance?.toBalance(),
        card = card?.toCard(),
        customerId = customerId,
    )
