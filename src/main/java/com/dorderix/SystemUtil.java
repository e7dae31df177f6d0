/*
 * Returns the device brand reported by the Android build properties.
 */
package com.dorderix;

import android.os.Build;

public class SystemUtil {
    //  获取手机厂商
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
