// Stand-in (stubs/) for React Native's Java side, whose runtime needs native libraries that no JVM here loads.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
