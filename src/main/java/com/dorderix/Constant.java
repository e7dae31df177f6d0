/*
 * Holds the update app ID and a reassignable check URL, and derives the bundle folder under the
 * private files dir and the version.json path inside it.
 */
package com.dorderix;

import android.content.Context;

public class Constant {
    //  项目在更新服务器的唯一ID
    public static final String appId = "dorderix-shop";
    //  检查更新的地址
    public static String uri = "http://www.shop.example/api/app/version";

    public static String getFilesBundleDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/bundle";
    }

    public static String getVersionFilePath(Context context) {
        return getFilesBundleDir(context) + "/version.json";
    }
}
