/*
 * Open base that only subclasses can construct, passing no message.
 */
package com.mirobex.reactnative.payments.exceptions

import com.mirobex.reactnative.shared.NativeModuleException

open class PaymentSystemNotSupportedException protected constructor() : NativeModuleException("", null)
