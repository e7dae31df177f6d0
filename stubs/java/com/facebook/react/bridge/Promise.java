// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
// The JS side hands one in with each call.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, Throwable throwable);
}
