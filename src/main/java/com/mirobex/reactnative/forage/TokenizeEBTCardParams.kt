package com.mirobex.reactnative.forage

import com.facebook.react.bridge.ReadableMap
import com.mirobex.reactnative.shared.getStringOrThrow

/**
 * Represents the Params object used to tokenize an EBT card
 *
 * @property merchantAccount A valid Forage merchant account id
 */
data class TokenizeEBTCardParams(
  val merchantAccount: String,
  val bearerToken: String,
  val customerId: String,
) {
  companion object {
    /**
     * All three keys are required and are read with getStringOrThrow, so no field falls back to a
     * default.
     */
    fun fromReadableMap(input: ReadableMap): TokenizeEBTCardParams = TokenizeEBTCardParams(
      merchantAccount = input.getStringOrThrow("merchantAccount"),
      bearerToken = input.getStringOrThrow("bearerToken"),
      customerId = input.getStringOrThrow("customerId"),
    )
  }
}
