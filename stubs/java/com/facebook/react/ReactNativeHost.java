// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactInstanceManager reactInstanceManager;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (reactInstanceManager == null) {
      // Unlike React Native, this never consults getUseDeveloperSupport, so the bundle always
      // comes from assets.
      reactInstanceManager = new ReactInstanceManager(application, getBundleAssetName(), getPackages());
    }
    return reactInstanceManager;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected abstract String getJSMainModuleName();

  protected abstract String getBundleAssetName();
}
