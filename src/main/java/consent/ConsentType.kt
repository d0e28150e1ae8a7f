package consent

/**
 * The three consent areas the JS side reports, each stored and observed on its own.
 */
enum class ConsentType {
    Advertising,
    Functional,
    Marketing
}
