package e.t.a.util

/**
 * Has no state or members, so every instance is interchangeable.
 */
class EmptyHolder
