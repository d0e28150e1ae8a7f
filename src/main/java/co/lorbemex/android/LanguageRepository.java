/*
 * Interface with no members, so implementing it adds no behavior.
 */
package co.lorbemex.android;

public interface LanguageRepository {
}
