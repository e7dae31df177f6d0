/*
 * Exposes the update flow to React Native JavaScript as the native module "Update". Each method
 * reads the server version record that MainApplication holds as a JSON string, parses it and hands
 * it to UpdateUtils, with results returned through promises. The exported constants NO, APK and JS
 * name the "0", "1" and "2" codes that check resolves with. When MainApplication.debug is set,
 * getVersion and check resolve fixed values without reading the record.
 */
package com.dorderix.module.update;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorderix.Constant;
import com.dorderix.MainApplication;
import com.dorderix.UpdateUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateModule extends ReactContextBaseJavaModule {
  private String TAG = "UpdateModule=====>";

  public UpdateModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "Update";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    constants.put("NO", "0");
    constants.put("APK", "1");
    constants.put("JS", "2");
    return constants;
  }

  @ReactMethod
  public void getVersion(final Promise promise) {
    // Resolves a map of native, server and local version details; a missing record rejects the
    // promise, and parse or read failures reject with the caught exception.
    WritableMap map = new WritableNativeMap();
    if (MainApplication.debug) {
      //测试默认的版本名字和版本号
      map.putString("nativeVersionName", "1.0.0");
      map.putString("nativeVersionCode", "10000");
      //项目在服务器的唯一的ID
      map.putString("appId", Constant.appId);
      //测试默认的历史版本版本信息
      map.putString("serverVersionName", "0.0.0");
      //测试下载包的版本信息
      map.putString("versionName", "0.0.0");
      promise.resolve(map);
      return;
    }
    if (MainApplication.versionInfo == null) {
      promise.reject("解析版本信息异常", new Error("UpdateModule getVersion:versionInfo is null"));
      return;
    }
    try {
      JSONObject versionInfo = JSON.parseObject(MainApplication.versionInfo);
      //配置中的url
      map.putString("url", Constant.uri);
      //服务器下载包的content信息
      map.putString("content", versionInfo.getString("content"));
      //项目在服务器的唯一的ID
      map.putString("appId", Constant.appId);
      //原生默认的版本名字和版本号
      map.putString("nativeVersionName", "1.0.0");
      map.putString("nativeVersionCode", "10000");
      //本地版本文件中的版本信息
      String versionName = UpdateUtils.getVersionFromVersionFile(getCurrentActivity());
      map.putString("serverVersionName", versionInfo.getString("versionName"));
      //下载包的版本信息
      map.putString("versionName", versionName);
      promise.resolve(map);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("Update", e);
    }
  }

  @ReactMethod
  public void check(final Promise promise) {
    // Debug builds always report no update, so the server record is never compared.
    if (MainApplication.debug) {
      promise.resolve("0");
      return;
    }
    String versionInfoStr = MainApplication.versionInfo;
    if (versionInfoStr == null) {
      promise.reject("获取版本信息异常", new Error("versionInfo is null"));
    } else {
      Log.e("=====>Update", "versionInfo => " + versionInfoStr);
      try {
        JSONObject versionInfo = JSON.parseObject(versionInfoStr);
        // Resolves with the code string from UpdateUtils.check, which the JavaScript side can
        // compare against the exported constants.
        String isUpdate = UpdateUtils.check(getCurrentActivity(), versionInfo);
        Log.d("=====>UpdateModule", "check => " + isUpdate);
        promise.resolve(isUpdate);
      } catch (Exception e) {
        e.printStackTrace();
        promise.reject("比对版本异常", e);
      }
    }
  }

  /**
   * Opens the store or web page for the update and returns nothing to JavaScript; when the record
   * parses to null, updateApk shows the maintenance toast instead of launching a page.
   */
  @ReactMethod
  public void download() {
    JSONObject versionInfo = JSON.parseObject(MainApplication.versionInfo);
    UpdateUtils.updateApk(getCurrentActivity(), versionInfo);
  }
}
