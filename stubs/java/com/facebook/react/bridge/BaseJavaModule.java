// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
  public Map<String, Object> getConstants() {
    return null;
  }
}
