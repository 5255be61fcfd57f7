/*
 * Pairs a mutable settings set with a caller-supplied defaults set: membership, emptiness and size
 * queries consult both, while adds and removes reach only settings through delegation.
 */
package com.galletro.gradle.common

class SettingsSet<E> implements Set<E> {

  // Writes go to settings; lookups also consult defaults
  @Delegate
  Set<E> settings = []
  Set<E> defaults

  public SettingsSet(Set<E> defaults) {
    if (defaults == null) {
      throw new NullPointerException("defaults cannot be null")
    }
    this.defaults = defaults
  }

  boolean contains(def o) {
    settings.contains(o) || defaults.contains(o)
  }
  boolean containsAll(Collection<?> c) {
    // True when each element of c is in settings or in defaults.
    c.every { contains(it) }
  }
  boolean isEmpty() {
    return settings.isEmpty() && defaults.isEmpty()
  }
  int size() {
    return (defaults + settings).size()
  }
  Object[] toArray() {
    return (defaults + settings).toArray()
  }
}
