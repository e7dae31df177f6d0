/*
 * Sets up the React Native host for the whole app. onCreate stores the instance that getInstance
 * returns, creates a CrashHandler and initialises SoLoader. The host has developer support turned
 * off, uses "index" as its main module and "android.lib.bundle" as its asset bundle.
 */
package com.dorderix;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.dorderix.module.splash.SplashPackage;
import com.dorderix.module.update.UpdatePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private static MainApplication app;
  /**
   * JSON string of the update response, set by MainActivity after a successful version request;
   * null until then.
   */
  public static String versionInfo;
  public static boolean debug = false;

  public static MainApplication getInstance() {
    return app;
  }

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // The autolinked packages come first, and the two local packages are appended after
          // them.
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(new SplashPackage());
          packages.add(new UpdatePackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected String getBundleAssetName() {
          return "android.lib.bundle";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    app = this;
    new CrashHandler(this);
    SoLoader.init(this, false);
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
