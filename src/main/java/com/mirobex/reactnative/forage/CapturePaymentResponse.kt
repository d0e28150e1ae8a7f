/*
 * Holds a captured payment's details and flattens them into a React Native bridge map that is
 * returned to JavaScript. The nested address and receipt objects are converted by their own
 * toReadableMap helpers, and the refunds list becomes a bridge array.
 */
package com.mirobex.reactnative.forage

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class CapturePaymentResponse(
  val amount: String,
  val platformFee: String?,
  val merchantFixedSettlement: String?,
  val platformFixedSettlement: String?,
  val fundingType: String,
  val description: String,
  val paymentMethod: String,
  val deliveryAddress: ForageAddress,
  val isDelivery: Boolean,
  val tppLookupId: String?,
  val customerId: String?,
  val externalOrderId: String?,
  val ref: String,
  val status: String,
  val creates: String,
  val updated: String,
  val successDate: String?,
  val refunds: List<String>,
  val receipt: ForageReceipt?,
  ) {
    companion object {
      /**
       * A null input yields an empty map rather than null, so callers always get a map object
       * back.
       */
      fun toReadableMap(input: CapturePaymentResponse?): ReadableMap{
        val map = Arguments.createMap()

        input?.let {
          map.putString("amount", it.amount)
          // Each optional string is written as an explicit null when it is absent, so the key
          // exists either way. For example, a null platformFee gives platformFee: null instead of
          // a missing key.
          it.platformFee?.let {
            util -> map.putString("platformFee", util)
          } ?: map.putNull("platformFee")
          it.merchantFixedSettlement?.let {
              util -> map.putString("merchantFixedSettlement", util)
          } ?: map.putNull("merchantFixedSettlement")
          it.platformFixedSettlement?.let {
              util -> map.putString("platformFixedSettlement", util)
          } ?: map.putNull("platformFixedSettlement")

          map.putString("fundingType", it.fundingType)
          map.putString("description", it.description)
          map.putString("paymentMethod", it.paymentMethod)
          // The address is non-null here, so this always nests a populated map built by
          // ForageAddress.toReadableMap.
          map.putMap("deliveryAddress", ForageAddress.toReadableMap(it.deliveryAddress))
          map.putBoolean("isDelivery", it.isDelivery)
          it.tppLookupId?.let {
            util -> map.putString("tppLookupId", util)
          } ?: map.putNull("tppLookupId")

          it.customerId?.let {
            util -> map.putString("customerId", util)
          } ?: map.putNull("customerId")

          it.externalOrderId?.let {
            util -> map.putString("externalOrderId", util)
          } ?: map.putNull("externalOrderId")

          map.putString("ref", it.ref)
          map.putString("status", it.status)
          map.putString("creates", it.creates)
          map.putString("updated", it.updated)
          it.successDate?.let {
            util -> map.putString("successDate", util)
          } ?: map.putNull("successDate")

          // Strings are pushed in list order, so an empty refunds list still produces an empty
          // array under refunds.
          val refundsArray = Arguments.createArray()
          for (str in it.refunds ?: emptyList()) {
            refundsArray.pushString(str)
          }
          map.putArray("refunds", refundsArray)

          // A missing receipt is stored as null, not as an empty map.
          it.receipt?.let {
            util -> map.putMap("receipt", ForageReceipt.toReadableMap(util))
          } ?: map.putNull("receipt")
        }

        return map
      }
    }
}
