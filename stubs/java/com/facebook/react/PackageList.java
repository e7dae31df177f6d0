// Stand-in (stubs/) for React Native's Java side, whose runtime needs native libraries that no JVM here loads.
// The autolinked packages: none are linked here, so the list starts empty.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
