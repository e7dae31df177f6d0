/*
 * Plain holder for where and how AsyncReactActivity loads a script.
 */
package com.dorderix;

import com.facebook.react.AsyncReactActivity;

public class RnBundle {
  public String scriptPath;
  public String scriptUrl;
  public AsyncReactActivity.ScriptType scriptType;
}
