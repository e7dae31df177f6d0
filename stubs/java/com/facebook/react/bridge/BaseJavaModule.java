// Stand-in (stubs/) for React Native's Java side, whose runtime needs native libraries that no JVM here loads.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  public Map<String, Object> getConstants() {
    return null;
  }
}
