// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
  private final CatalystInstance catalystInstance = new CatalystInstance();
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public CatalystInstance getCatalystInstance() {
    return catalystInstance;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }
}
