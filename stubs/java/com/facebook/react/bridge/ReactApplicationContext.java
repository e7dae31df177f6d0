// Stand-in (stubs/) for React Native's Java side, whose runtime needs native libraries that no JVM here loads.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
