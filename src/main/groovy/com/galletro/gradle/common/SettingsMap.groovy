/*
 * Layers a mutable settings map over a caller-supplied defaults map, so lookups prefer a stored
 * setting and fall back to defaults. Mutating calls reach only settings through delegation.
 */
package com.galletro.gradle.common

class SettingsMap<K,V> implements Map<K,V> {

  // Writes go to settings; reads fall back to defaults
  @Delegate
  Map<K,V> settings = [:]
  Map<K,V> defaults

  public SettingsMap(Map<K,V> defaults) {
    // Every read dereferences defaults, so null is rejected up front.
    if (defaults == null) {
      throw new NullPointerException("defaults cannot be null")
    }
    this.defaults = defaults
  }

  boolean containsKey(def key) {
    settings.containsKey(key) || defaults.containsKey(key)
  }
  boolean containsValue(def value) {
    (defaults + settings).containsValue(value)
  }
  Set<Map.Entry<K, V>> entrySet() {
    return (defaults + settings).entrySet()
  }
  V get(def key) {
    // Example: settings [a:2], defaults [a:1, b:3] gives get('a') = 2 and get('b') = 3.
    return settings.getOrDefault(key, defaults.get(key))
  }
  V getOrDefault(def key, V defaultValue) {
    return settings.getOrDefault(key, defaults.getOrDefault(key, defaultValue))
  }
  boolean isEmpty() {
    return settings.isEmpty() && defaults.isEmpty()
  }
  Set<K> keySet() {
    return defaults.keySet() + settings.keySet()
  }
  int size() {
    return keySet().size()
  }
  Collection<V> values() {
    return (defaults + settings).values()
  }

}
