/*
 * Installs itself as the process-wide uncaught-exception handler when constructed, so one instance
 * is all the setup needed; each crash is logged with package and thread name.
 */
package com.dorderix;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    String TAG = "CrashHandler==============>";
    private final String packageName;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        packageName = context.getPackageName();
        // Captured before the replacement below; read afterwards it would be this handler, and
        // each crash would recurse into itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, packageName + " 线程 " + thread.getName() + " 崩溃\n" + Log.getStackTraceString(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
