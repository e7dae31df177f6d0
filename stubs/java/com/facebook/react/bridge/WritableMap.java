// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
package com.facebook.react.bridge;

public interface WritableMap {
  void putString(String key, String value);
}
