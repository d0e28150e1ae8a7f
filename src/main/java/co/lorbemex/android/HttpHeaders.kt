/*
 * Holds header names mapped to value lists, empty by default.
 */
package co.lorbemex.android

class HttpHeaders(var headers: Map<String, List<String>>) {
    constructor() : this(HashMap<String, List<String>>())

}
