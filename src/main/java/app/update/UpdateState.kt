/*
 * Sealed root of update states, so subclasses must sit in this package and module.
 */
package app.update

sealed class UpdateState
