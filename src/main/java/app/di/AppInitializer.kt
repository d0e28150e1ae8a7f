package app.di

import ujet.UJetRegistry

/**
 * Hands the startup component's parts to the static entry points that are created outside the
 * component (the support chat module registers through UJetRegistry).
 */
object AppInitializer {
    fun initialize(component: AppComponent2) {
        UJetRegistry.registrar = component.chatSubcomponent().registrar()
    }
}
