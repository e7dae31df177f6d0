/*
 * Shares the application's single ReactInstanceManager across pages: when its context already
 * exists the page's bundle loads at once; otherwise a listener waits for initialization, and
 * creation starts only if none is under way. loadBundle resolves the script under the files bundle
 * dir, loads it into the running catalyst instance, then mounts a ReactRootView, so the page's
 * script is in the context before its component starts.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.dorderix.Constant;
import com.dorderix.RnBundle;
import com.facebook.react.bridge.ReactContext;

/**
 * Opens a React Native page once the application's React context exists, loading the page's own
 * bundle (getBundle()) into it before the component getMainComponentName() runs.
 */
public abstract class AsyncReactActivity extends Activity {

  public enum ScriptType {
    FILE
  }

  private ReactInstanceManager reactInstanceManager;

  protected abstract String getMainComponentName();

  protected abstract RnBundle getBundle();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reactInstanceManager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
    if (reactContext != null) {
      loadBundle(reactContext);
      return;
    }
    reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
      @Override
      public void onReactContextInitialized(ReactContext context) {
        loadBundle(context);
      }
    });
    // Another screen may already have begun creating the context; the listener above then fires
    // when that finishes, and a second creation is avoided.
    if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
      reactInstanceManager.createReactContextInBackground();
    }
  }

  private void loadBundle(ReactContext reactContext) {
    RnBundle bundle = getBundle();
    // For example, scriptPath "android.src.bundle" resolves to
    // <filesDir>/bundle/android.src.bundle, where the asset copy puts it.
    String scriptFile = Constant.getFilesBundleDir(this) + "/" + bundle.scriptPath;
    reactContext.getCatalystInstance().loadScriptFromFile(scriptFile, bundle.scriptUrl, false);
    ReactRootView rootView = new ReactRootView(this);
    rootView.startReactApplication(reactInstanceManager, getMainComponentName(), null);
    setContentView(rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reports this activity to the shared manager as the foreground host.
    reactInstanceManager.onHostResume(this);
  }
}
