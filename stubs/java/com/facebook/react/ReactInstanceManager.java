// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
// Creating the context loads the base bundle asset and builds every package's native modules.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Application application;
  private final String bundleAssetName;
  private final List<ReactPackage> packages;
  private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean started;
  private ReactApplicationContext currentContext;
  private Activity resumedActivity;

  ReactInstanceManager(Application application, String bundleAssetName, List<ReactPackage> packages) {
    this.application = application;
    this.bundleAssetName = bundleAssetName;
    this.packages = packages;
  }

  public boolean hasStartedCreatingInitialContext() {
    return started;
  }

  /**
   * React Native asserts that this runs only once, but this stub does not check. Each call starts
   * another thread, and its context replaces currentContext and notifies every listener again.
   */
  public void createReactContextInBackground() {
    started = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        final ReactApplicationContext context = new ReactApplicationContext(application);
        context.getCatalystInstance().loadScriptFromAssets(application.getAssets(), bundleAssetName);
        for (ReactPackage reactPackage : packages) {
          context.getCatalystInstance().registerModules(reactPackage.createNativeModules(context));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            currentContext = context;
            if (resumedActivity != null) {
              context.onHostResume(resumedActivity);
            }
            for (ReactInstanceEventListener listener : listeners) {
              listener.onReactContextInitialized(context);
            }
          }
        });
      }
    }, "create_react_context").start();
  }

  public ReactContext getCurrentReactContext() {
    return currentContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    resumedActivity = activity;
    if (currentContext != null) {
      currentContext.onHostResume(activity);
    }
  }
}
