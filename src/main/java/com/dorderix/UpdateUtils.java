/*
 * Decides whether and how the app should update, and starts the update. check compares a server
 * version record against a fixed native version for the first two version parts, and against the
 * version in a local JSON version file for the third part, returning a code string. updateApk then
 * sends the user to an app store page through launchAppDetail when hasPackage finds the store's
 * package, and otherwise falls back to a web page.
 */
package com.dorderix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class UpdateUtils {
  /**
   * Reads the whole version file as one JSON text, joining its lines with no separator, and
   * returns its "version" field; a missing file or a read error gives "0.0.0".
   */
  public static String getVersionFromVersionFile(Context context) {
    String versionFilePath = Constant.getVersionFilePath(context);
    File file = new File(versionFilePath);
    if (!file.exists()) {
      return "0.0.0";
    }
    try (InputStream instream = new FileInputStream(versionFilePath);
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream))) {
      String line = "";
      String version = "";
      while ((line = buffreader.readLine()) != null) {
        version += line;
      }
      JSONObject jsonObject = JSON.parseObject(version);
      return jsonObject.getString("version");
    } catch (IOException e) {
      e.printStackTrace();
      return "0.0.0";
    }
  }
  /**
   * Returns "1" when the server's major or minor number is above the built-in version, "2" when
   * major and minor match but the local file's patch number is lower than the server's, and "0"
   * otherwise. Example: server 1.0.3 with local 1.0.1 gives "2", and server 1.2.0 gives "1".
   */
  public static String check(Context context,JSONObject versionInfo) {
    //返回:"1",需要覆盖安装;"2",只替换js,不需要覆盖;"0",不用升级
    try {
      String schemeUri = versionInfo.getString("schemeUri");
      String webUri = versionInfo.getString("webUri");
      // With neither a store link nor a web link there is no way to update, so no update is
      // reported.
      if (schemeUri == null && webUri == null) {
        Log.d("=====>UpdateUtils", "schemeUri null,webUri null");
        return "0";
      }
      String localVersion = getVersionFromVersionFile(context);
      String serverVersion = versionInfo.getString("versionName");
      // Only the first two parts of this fixed value are compared; the third part comes from the
      // local version file instead.
      String buildVersion = "1.0.0";
      Log.d("=====>UpdateModule","serverVersion:" + serverVersion + " localVersion:" + localVersion + " buildVersion:" + buildVersion);
      String[] localVersionSplit = localVersion.split("\\.");
      String[] serverVersionSplit = serverVersion.split("\\.");
      String[] buildVersionSplit = buildVersion.split("\\.");
      if (Integer.parseInt(buildVersionSplit[0]) < Integer.parseInt(serverVersionSplit[0])) {
        return "1";
      } else if (Integer.parseInt(buildVersionSplit[0]) == Integer.parseInt(serverVersionSplit[0])) {
        if (Integer.parseInt(buildVersionSplit[1]) < Integer.parseInt(serverVersionSplit[1])) {
          return "1";
        } else if (Integer.parseInt(buildVersionSplit[1]) == Integer.parseInt(serverVersionSplit[1])) {
          if (Integer.parseInt(localVersionSplit[2]) < Integer.parseInt(serverVersionSplit[2])) {
            return "2";
          }
        }
      }
      return "0";
    } catch (Exception e) {
      e.printStackTrace();
      return "0";
    }
  }
  /**
   * Returns false when versionInfo is null, or when the store path fails and there is no webUri;
   * otherwise it returns true after starting an activity.
   */
  public static boolean updateApk(final Activity activity, JSONObject versionInfo) {
    if (versionInfo == null) {
      // Toasts need a thread with a looper, so it is posted to the UI thread.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          Toast.makeText(activity, "升级系统正在维护，请稍后重试", Toast.LENGTH_LONG).show();
        }
      });
      return false;
    }
    String schemeUri = null;
    String uri = null;
    try {
      schemeUri = versionInfo.getString("schemeUri");
      String marketPkg = versionInfo.getString("marketPkg");
      if (schemeUri != null && hasPackage(activity,marketPkg)) {
        launchAppDetail(activity, schemeUri, marketPkg);
      } else {
        // Thrown so that the catch below treats a missing store link or store app the same way as
        // a failed store launch: by opening webUri.
        throw new RuntimeException("该手机没有官方商店");
      }
    } catch (Exception e) {
      e.printStackTrace();
      uri = versionInfo.getString("webUri");
      if (uri != null) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
      } else {
        return false;
      }
    }
    return true;
  }
  /**
   * Collects the package name of each installed package, logging each one, and reports whether
   * packageName is among them.
   */
  public static boolean isAvilible(Context context, String packageName) {
    //获取packagemanager
    final PackageManager packageManager = context.getPackageManager();
    //获取所有已安装程序的包信息
    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    //用于存储所有已安装程序的包名
    List<String> packageNames = new ArrayList<String>();
    //从packageInfos中将包名字逐一取出，压入packageNames中
    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        String packName = packageInfos.get(i).packageName;
        Log.e("OPPO应用市场",packageInfos.get(i).packageName);
        packageNames.add(packName);
      }
    }
    //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    return packageNames.contains(packageName);
  }
  public static void launchAppDetail(Context context,String schemeUri, String marketPkg) {
    Uri uri = Uri.parse(schemeUri);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    // Pinning the intent to marketPkg makes that store handle the link rather than a chooser or
    // another app.
    if (!TextUtils.isEmpty(marketPkg))
      intent.setPackage(marketPkg);

    // Starting an activity from a context that is not an Activity requires a new task, and context
    // may be any Context here.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps to
   * false; a null context or package name also gives false.
   */
  private static boolean hasPackage(Context ctx, String pkg) {
    boolean has = false;
    if (ctx != null && pkg != null) {
      try {
        ctx.getPackageManager().getPackageInfo(pkg, PackageManager.GET_GIDS);
        has = true;
      } catch (PackageManager.NameNotFoundException e) {
        has = false;
      }
    }
    return has;
  }
}
