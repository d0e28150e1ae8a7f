/*
 * Models a captured payment for kotlinx.serialization, mapping snake_case wire keys onto Kotlin
 * properties through per-field serial names. With default decoder settings, the fee, settlement,
 * lookup, customer, order and success-date fields fall back to null when their keys are absent.
 * Every other key must be present, including receipt, whose value may still be null. The custom
 * toString prints every property under the label Payment rather than the Kotlin class name.
 */
package payment2

import model.Address as DeliveryAddress
import model.Receipt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level serial name replaces the Kotlin class name in the serial descriptor, so renaming
 * this class leaves the encoded type name unchanged.
 */
@Serializable
@SerialName("com.mirobex.features.forage.domain.data.Payment")
data class PaymentCapture(

  val amount: Float,
  @SerialName("platform_fee") val platformFee: Float? = null,
  @SerialName("merchant_fixed_settlement") val merchantFixedSettlement: Float? = null,
  @SerialName("platform_fixed_settlement") val platformFixedSettlement: Float? = null,
  @SerialName("funding_type") val fundingType: String,
  val description: String,
  val metadata: Map<String, String>,
  @SerialName("payment_method") val paymentMethod: String,
  @SerialName("delivery_address") val deliveryAddress: DeliveryAddress,
  @SerialName("is_delivery") val isDelivery: Boolean,
  @SerialName("tpp_lookup_id") val tppLookupId: String? = null,
  @SerialName("customer_id") val customerId: String? = null,
  @SerialName("external_order_id") val externalOrderId: String? = null,

  val ref: String,
  val status: String,
  val created: String,
  val updated: String,
  @SerialName("success_date") val successDate: String? = null,
  val refunds: List<String>,
  val receipt: Receipt?,
) {

  // Debug output uses the model's serialized name "Payment"
  override fun toString(): String =
    "Payment(amount=$amount, platformFee=$platformFee, merchantFixedSettlement=$merchantFixedSettlement" +
      ", platformFixedSettlement=$platformFixedSettlement, fundingType=$fundingType, description=$description" +
      ", metadata=$metadata, paymentMethod=$paymentMethod, deliveryAddress=$deliveryAddress" +
      ", isDelivery=$isDelivery, tppLookupId=$tppLookupId, customerId=$customerId" +
      ", externalOrderId=$externalOrderId, ref=$ref, status=$status, created=$created, updated=$updated" +
      ", successDate=$successDate, refunds=$refunds, receipt=$receipt)"
}
