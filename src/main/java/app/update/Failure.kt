/*
 * Update state that holds the exception behind a failed update operation.
 */
package app.update

class Failure(val exception: Exception) : UpdateState()
