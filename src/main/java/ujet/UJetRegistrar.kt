/*
 * Callback that receives each RunInAppChatModule at creation, reached through
 * UJetModuleBase.getRegistrar.
 */
package ujet

interface UJetRegistrar {
    fun register(module: RunInAppChatModule)
}
