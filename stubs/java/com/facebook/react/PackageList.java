// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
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
