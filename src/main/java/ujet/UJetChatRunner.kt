/*
 * Single suspend entry point that UJetModuleBase exposes to JavaScript and subclasses implement.
 */
package ujet

import com.mirobex.reactnative.ujet.RunInAppChatResponse
import com.mirobex.reactnative.ujet.UJetParams

interface UJetChatRunner {
    suspend fun runInAppChat(params: UJetParams): RunInAppChatResponse
}
