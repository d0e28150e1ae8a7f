/*
 * Process-wide holder for the registrar. It must be assigned before any UJet module is created.
 */
package ujet

object UJetRegistry {
    var registrar: UJetRegistrar? = null
}
