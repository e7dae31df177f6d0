/*
 * Gives JS a hide() method that forwards to Splash.hide, which moves the dismissal onto the main
 * thread, so JS decides when the splash disappears.
 */
package com.dorderix.module.splash;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Bridge module exposed to JavaScript as "Splash".
 */
public class SplashModule extends ReactContextBaseJavaModule {

  public SplashModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Splash";
  }

  @ReactMethod
  public void hide() {
    Splash.hide();
  }
}
