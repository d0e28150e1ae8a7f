/*
 * Declares an empty final class with no constants or other members.
 */
package app.events;

public final class Constants {
}
