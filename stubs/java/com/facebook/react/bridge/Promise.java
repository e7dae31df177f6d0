// Stand-in (stubs/) for React Native's Java side, whose runtime needs native libraries that no JVM here loads.
// The JS side hands one in with each call.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, Throwable throwable);
}
