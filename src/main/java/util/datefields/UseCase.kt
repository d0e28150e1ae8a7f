/*
 * An empty abstract base class with two type parameters and no members.
 */
package util.datefields

abstract class UseCase<P, R>
