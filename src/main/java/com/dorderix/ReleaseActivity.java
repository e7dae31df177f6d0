/*
 * React Native screen for the component "dorderix", shown with the splash over it and loading its
 * script as described by getBundle.
 */
package com.dorderix;

import android.os.Bundle;

import com.facebook.react.AsyncReactActivity;
import com.dorderix.module.splash.Splash;

public class ReleaseActivity extends AsyncReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Splash.show(this, true);
  }

  @Override
  protected String getMainComponentName() {
    return "dorderix";
  }

  @Override
  protected RnBundle getBundle() {
    RnBundle rnBundle = new RnBundle();
    // Uses the FILE script type, with the same name for both path and URL.
    rnBundle.scriptType = ScriptType.FILE;
    rnBundle.scriptPath = "android.src.bundle";
    rnBundle.scriptUrl = "android.src.bundle";
    return rnBundle;
  }
}
