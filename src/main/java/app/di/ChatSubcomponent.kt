/*
 * Exposes the support chat registrar that AppInitializer puts into UJetRegistry.
 */
package app.di

import ujet.UJetRegistrar

interface ChatSubcomponent {
    fun registrar(): UJetRegistrar
}
