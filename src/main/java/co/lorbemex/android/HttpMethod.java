package co.lorbemex.android;

/**
 * HTTP methods, each with the verb sent in the request.
 */
public enum HttpMethod {
    Get("GET"),
    Post("POST"),
    Put("PUT"),
    Patch("POST"),
    Delete("DELETE");

    /**
     * Kept apart from the constant name, so the name and the verb sent can differ.
     */
    public final String verb;

    HttpMethod(String verbArg) {
        verb = verbArg;
    }
}
