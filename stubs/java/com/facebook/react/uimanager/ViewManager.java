// Stand-in (stubs/) for React Native's Java side, which needs native libraries: see README.md.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
