// Stand-in (stubs/) for the phone, run by stubs/run-app and not part of the test suite: it starts the
// app in Robolectric as Android would, prints each screen as text (dialogs, toasts, activities that
// open or finish, logs) and taps the buttons named in RUN_APP_TAPS (one a line), in turn.
package com.dorderix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private static final List<String> NOISE = Arrays.asList("LifecycleMonitor", "WindowOnBackDispatcher", "OverlayConfig");
    private final LinkedList<String> taps = new LinkedList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<Activity> finished = new ArrayList<>();
    private Dialog dialog;
    private int logs;
    private int toasts;

    @Test
    public void run() throws InterruptedException {
        Constant.uri = System.getenv("RUN_APP_URI");
        String given = System.getenv("RUN_APP_TAPS");
        if (given != null && !given.isEmpty()) {
            taps.addAll(Arrays.asList(given.split("\n")));
        }
        System.out.println("== 启动 " + RuntimeEnvironment.getApplication().getClass().getName() + ", MainActivity");
        activities.add(Robolectric.buildActivity(MainActivity.class).setup().get());
        long quietSince = System.currentTimeMillis();
        // The run ends after 3 seconds with no new output, task or tap, not when the app exits.
        while (System.currentTimeMillis() - quietSince < 3000) {
            boolean changed = step();
            //  one task at a time, so that each toast is read before the next
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                changed = true;
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(50);
            }
        }
        System.out.println("== 结束" + (taps.isEmpty() ? "" : "; 没有找到按钮 " + taps));
    }

    private boolean step() {
        boolean changed = false;
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++, changed = true) {
            if (!NOISE.contains(items.get(logs).tag)) {
                System.out.println("  [log] " + items.get(logs).tag + " " + items.get(logs).msg);
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++, changed = true) {
            System.out.println("== 提示 " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != dialog && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("== 对话框");
            walk(dialog.getWindow().getDecorView(), null);
            changed = true;
        }
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return changed;
        }
        for (Activity activity : new ArrayList<>(activities)) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                changed = true;
                System.out.println("== 打开 " + (next.getComponent() != null ? next.getComponent().getShortClassName()
                        : next.getAction() + " " + next.getData() + (next.getPackage() != null ? " (" + next.getPackage() + ")" : "")));
                // Unlike a phone, only ReleaseActivity is actually started here. Any other intent,
                // including an implicit one, is only printed.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ReleaseActivity.class.getName())) {
                    activities.add(Robolectric.buildActivity(ReleaseActivity.class, next).setup().get());
                }
            }
            if (activity.isFinishing() && !finished.contains(activity)) {
                finished.add(activity);
                System.out.println("== " + activity.getClass().getSimpleName() + " 已结束");
                changed = true;
            }
        }
        // Taps reach only buttons in the latest showing dialog, so buttons in an activity's own
        // layout can't be tapped. A name that isn't found stays at the head of the queue and
        // blocks the taps after it.
        if (!taps.isEmpty() && dialog != null && dialog.isShowing()) {
            View button = walk(dialog.getWindow().getDecorView(), taps.getFirst());
            if (button != null) {
                System.out.println("== 点击 " + taps.removeFirst());
                button.performClick();
                changed = true;
            }
        }
        return changed;
    }

    /** Prints the visible texts, images and buttons under view; with tap, finds that button instead. */
    private static View walk(View view, String tap) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            if (tap == null) {
                System.out.println(view instanceof Button ? "   [" + text + "]" : "   " + text.replace("\n", "\n   "));
            }
            return view instanceof Button && text.equals(tap) ? view : null;
        }
        if (view instanceof ImageView && tap == null) {
            System.out.println("   (图片)");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = walk(((ViewGroup) view).getChildAt(i), tap);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
