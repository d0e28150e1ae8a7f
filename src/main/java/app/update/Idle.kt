/*
 * Update state with no data, shared as a single instance.
 */
package app.update

object Idle : UpdateState()
