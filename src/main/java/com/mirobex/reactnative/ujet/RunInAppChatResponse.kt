package com.mirobex.reactnative.ujet

import bridge.Response

/**
 * A Response with no fields, so every result is one instance.
 */
object RunInAppChatResponse : Response
