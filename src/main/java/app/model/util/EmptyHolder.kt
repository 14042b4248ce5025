/*
 * Declares a class with no members, state or constructor parameters.
 */
package app.model.util

class EmptyHolder
