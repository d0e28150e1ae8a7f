/*
 * Names the two validation modes: strict and flexible.
 */
package app.validation

enum class ValidationMode {
    STRICT,
    FLEXIBLE
}
