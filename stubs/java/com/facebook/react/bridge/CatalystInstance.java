// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
// It reads the scripts it is given (the JS itself needs the native runtime) and finds modules by name.
package com.facebook.react.bridge;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CatalystInstance {
  private final Map<String, NativeModule> modules = new ConcurrentHashMap<>();

  public void loadScriptFromAssets(AssetManager assetManager, String assetName) {
    try {
      load(assetManager.open(assetName), "assets://" + assetName);
    } catch (IOException e) {
      throw new RuntimeException("Unable to load script from asset " + assetName, e);
    }
  }

  /**
   * loadSynchronously is ignored, and reading always happens on the caller's thread.
   */
  public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
    try {
      load(new FileInputStream(fileName), fileName + " as " + sourceURL);
    } catch (IOException e) {
      throw new RuntimeException("Unable to load script from file " + fileName, e);
    }
  }

  private void load(InputStream in, String what) throws IOException {
    int size = 0;
    byte[] buffer = new byte[8192];
    try {
      for (int n; (n = in.read(buffer)) != -1; ) {
        size += n;
      }
    } finally {
      in.close();
    }
    Log.i("ReactNative", "loaded script " + what + " (" + size + " bytes)");
  }

  public void registerModules(List<NativeModule> nativeModules) {
    for (NativeModule module : nativeModules) {
      modules.put(module.getName(), module);
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    return modules.get(moduleName);
  }
}
