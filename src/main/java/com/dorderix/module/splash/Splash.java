/*
 * show builds a non-cancelable dialog with the logo on the UI thread, full-screen or with a plain
 * no-title theme, and keeps it in a static field; hide posts to the main looper to dismiss it and
 * clear that field, so both can be called from any thread, such as the JS bridge thread.
 */
package com.dorderix.module.splash;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorderix.R;

/**
 * The splash shown over the React Native page until JS hides it.
 */
public class Splash {

  private static Dialog splashDialog;

  public static void show(final Activity activity, final boolean fullScreen) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        splashDialog = new Dialog(activity, fullScreen
            ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.mipmap.logo);
        splashDialog.setContentView(logo);
        splashDialog.setCancelable(false);
        splashDialog.show();
      }
    });
  }

  public static void hide() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Null when hide runs before show or a second time, so the extra call does nothing.
        if (splashDialog != null) {
          splashDialog.dismiss();
          splashDialog = null;
        }
      }
    });
  }
}
