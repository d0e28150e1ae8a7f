package bridge

/**
 * Marks a value that a native module hands back to JS (or takes from it) as one bridge message.
 */
interface Response
