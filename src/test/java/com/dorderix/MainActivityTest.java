/*
 * Drives MainActivity through Robolectric against a local update server process. It covers React
 * context startup, the crash handler, the three-step privacy consent dialogs, first-start asset
 * copying, and each update-check outcome: no update, forced APK update, unforced update, JS bundle
 * download, broken downloads and a denied storage permission. TestApp.release writes the server's
 * release JSON and points Constant.uri at it, and launch(true) marks consent by storing a
 * versionCode. versionInfo is cleared before each test, and tests that let the check run set
 * Constant.uri first, because the activity reads both statics.
 */
package com.dorderix;

import static com.dorderix.TestApp.await;
import static com.dorderix.TestApp.awaitPage;
import static com.dorderix.TestApp.launch;
import static com.dorderix.TestApp.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorderix.module.splash.SplashModule;
import com.dorderix.module.update.UpdateModule;
import com.facebook.react.bridge.CatalystInstance;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Titles of the three consent dialogs: the reminder, the must-agree notice, and the
     * are-you-sure prompt reached by declining twice.
     */
    private static final String FIRST = "温馨提示";
    private static final String SECOND = "您需要同意本隐私政策\n才能继续使用示例商城";
    private static final String THIRD = "亲爱的用户，要不要再想想？";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File bundleDir = new File(Constant.getFilesBundleDir(app));

    @Before
    public void setUp() {
        // The static survives between tests in one JVM; clearing it keeps the assertNull checks
        // from seeing an earlier test's server answer.
        MainApplication.versionInfo = null;
    }

    @Test
    public void appStartBuildsTheReactContextWithBothModules() throws Exception {
        // No consent is given, yet the React context is still built with both modules.
        launch(false);
        CatalystInstance catalyst = await(((MainApplication) app).getReactNativeHost().getReactInstanceManager()
                ::getCurrentReactContext).getCatalystInstance();
        assertTrue(catalyst.getNativeModule("Splash") instanceof SplashModule);
        assertTrue(catalyst.getNativeModule("Update") instanceof UpdateModule);
    }

    @Test
    public void crashHandlerLogsAndHandsOn() throws Exception {
        // The recorder goes in before app.onCreate, so the CrashHandler created there captures it
        // as the handler that crashes are handed on to; finally restores the runner's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
        try {
            app.onCreate();
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join();
            // The recorder received the exception and the log under the handler's tag carries its
            // message, so the crash was both logged and handed on.
            assertEquals("boom", handed.get(0).getMessage());
            assertTrue(ShadowLog.getLogsForTag("CrashHandler==============>").get(0).msg.contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void consentDialogsLeadBackOrOut() {
        // Declining leads to the second dialog, whose view-agreement button returns to the first;
        // declining twice reaches the third, whose view-agreement button also returns to the
        // first. Only the exit button of the third finishes the activity.
        Activity activity = launch(false);
        choose(FIRST, "不同意");
        choose(SECOND, "查看协议");
        choose(FIRST, "不同意");
        choose(SECOND, "仍不同意");
        choose(THIRD, "查看协议");
        choose(FIRST, "不同意");
        choose(SECOND, "仍不同意");
        assertFalse(activity.isFinishing());
        choose(THIRD, "退出示例商城");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentCopiesTheAssetsOnlyOnFirstStart() throws Exception {
        // An unanswered loopback URL makes the update check after consent fail quickly, so the
        // page still opens.
        Constant.uri = TestApp.nobody();
        Activity first = launch(false);
        // Kept to show that the second launch opens no new dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        choose(FIRST, "同意");
        File script = new File(bundleDir, "android.src.bundle");
        assertTrue(new File(bundleDir, "android.lib.bundle").exists());
        // Deleting one copied file marks whether a later start copies the assets again.
        assertTrue(script.delete());
        awaitPage(first);

        // The stored consent lets this launch go straight to the page, with no dialog and no
        // second copy.
        awaitPage(launch(false));
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertFalse(script.exists());
    }

    @Test
    public void updateCheckOpensTheReactNativePageUnlessAnUpdateIsDue() throws Exception {
        // A release for another appId gets code 1001, /api/app/none is not served, and nobody()
        // refuses connections; each case still opens the page and leaves versionInfo null.
        release("appId", "another-app", "versionName", "2.0.0", "isForce", "1");
        awaitPage(launch(true));
        Constant.uri = TestApp.server() + "/api/app/none";
        awaitPage(launch(true));
        Constant.uri = TestApp.nobody();
        awaitPage(launch(true));
        assertNull(MainApplication.versionInfo);

        // A 1.0.0 release calls for no update, but its response is still stored in versionInfo.
        release("versionName", "1.0.0");
        awaitPage(launch(true));
        assertEquals("1.0.0", JSON.parseObject(MainApplication.versionInfo).getString("versionName"));
    }

    @Test
    public void forcedApkUpdateOpensTheStoreAppOrTheWebPage() throws Exception {
        // Forced 1.1.0 shows a native alert titled with "v" plus versionName, with the release
        // content as its message.
        release("versionName", "1.1.0", "isForce", "1");
        Activity activity = launch(true);
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("发现新版本 v1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
        // Without the market package installed, the positive button starts an intent for webUri.
        press(dialog);
        assertEquals("http://www.shop.example/download/index.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once marketPkg is installed, the same dialog starts schemeUri restricted to that
        // package; the dialog stays usable after its first press.
        installPackage("com.example.market");
        press(dialog);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dorderix", store.getDataString());
        assertEquals("com.example.market", store.getPackage());
    }

    @Test
    public void unforcedApkUpdateIsLeftToTheReactNativePage() throws Exception {
        // With isForce "0" no native alert appears; the page opens and the update is left to JS.
        release("versionName", "1.1.0", "isForce", "0");
        awaitPage(launch(true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void jsBundleUpdateDownloadsAndUnzipsTheBundle() throws Exception {
        // The server makes "/bundle.zip" absolute; the launch shows both the updating and the done
        // toasts.
        release("versionName", "1.0.1", "JSBundleUrl", "/bundle.zip");
        awaitPage(launch(true));
        assertTrue(ShadowToast.showedToast("正在更新资源"));
        assertTrue(ShadowToast.showedToast("更新资源完成"));
        // A length matching the stub's script shows the zip's file landed in the bundle dir.
        assertEquals(new File("stubs/bundle/android.src.bundle").length(), new File(bundleDir, "android.src.bundle").length());
        // After the update the stored bundle version is 1.0.1, so the same release is no longer
        // due.
        assertEquals("0", UpdateUtils.check(app, JSON.parseObject(MainApplication.versionInfo)));
    }

    @Test
    public void brokenBundleDownloadsStillOpenTheReactNativePage() throws Exception {
        // A missing zip gives the download-failed toast, yet the page still opens.
        release("versionName", "1.0.1", "JSBundleUrl", "/missing.zip");
        awaitPage(launch(true));
        assertTrue(ShadowToast.showedToast("下载资源失败"));

        // A loopback server answering three non-zip bytes for any path makes unzipping fail,
        // giving the parse-failed toast and no done toast.
        HttpServer notZip = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notZip.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("bad".getBytes());
            exchange.close();
        });
        notZip.start();
        release("versionName", "1.0.1", "JSBundleUrl", "http://127.0.0.1:" + notZip.getAddress().getPort() + "/b.zip");
        awaitPage(launch(true));
        notZip.stop(0);
        assertTrue(ShadowToast.showedToast("解析资源失败"));
        assertFalse(ShadowToast.showedToast("更新资源完成"));
    }

    @Test
    public void deniedStoragePermissionLeadsToSettingsAndBack() throws Exception {
        // Both a forced APK and a bundle are due. A denied storage request (code 123) shows an
        // alert whose button opens this app's settings with request code 321.
        release("versionName", "1.1.0", "isForce", "1", "JSBundleUrl", "/bundle.zip");
        MainActivity activity = (MainActivity) launch(true);
        await(ShadowAlertDialog::getLatestAlertDialog);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(123, storage, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未获得存储空间使用权限", shadowOf(alert).getTitle().toString());
        press(alert);
        assertEquals(321, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals("package:com.dorderix", shadowOf(activity).getNextStartedActivity().getDataString());

        // Returning from settings without permission asks again with code 123; once it is granted,
        // returning goes on to the bundle download and the page.
        activity.onActivityResult(321, 0, null);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        activity.onActivityResult(321, 0, null);
        awaitPage(activity);
        assertTrue(ShadowToast.showedToast("更新资源完成"));
    }

    @Test
    public void isAvilibleTellsInstalledPackages() {
        // isAvilible answers from the packages the package manager lists as installed.
        installPackage("com.example.market");
        assertTrue(UpdateUtils.isAvilible(app, "com.example.market"));
        assertFalse(UpdateUtils.isAvilible(app, "com.example.absent"));
    }

    @Test
    public void checkRules() throws Exception {
        // Asserted results: a newer major or minor (2.0.0, 1.1.0) gives "1", a patch bump (1.0.1)
        // gives "2", older or shorter names give "0", and a release without webUri gives "0".
        assertEquals("1", check("2.0.0"));
        assertEquals("1", check("1.1.0"));
        assertEquals("0", check("0.9.9"));
        assertEquals("0", check("1.0"));
        assertEquals("0", UpdateUtils.check(app, JSON.parseObject("{\"versionName\":\"2.0.0\"}")));
        assertEquals("2", check("1.0.1"));
        // Once version.json records 1.0.1, the same patch release is no longer due.
        bundleDir.mkdirs();
        Files.write(new File(Constant.getVersionFilePath(app)).toPath(), "{\"version\":\"1.0.1\"}".getBytes());
        assertEquals("0", check("1.0.1"));
    }

    /**
     * Builds a release with a webUri of "w" and the given versionName.
     */
    private String check(String versionName) {
        return UpdateUtils.check(app, JSON.parseObject("{\"webUri\":\"w\",\"versionName\":\"" + versionName + "\"}"));
    }

    /**
     * Checks that the latest dialog is showing with the expected title, picks btn_ok when its text
     * matches and btn_cancel otherwise, then idles the main looper so the next dialog appears.
     */
    private static void choose(String title, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_name)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_ok);
        Button chosen = button.equals(ok.getText().toString()) ? ok : (Button) dialog.findViewById(R.id.btn_cancel);
        assertEquals(button, chosen.getText().toString());
        chosen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling afterwards runs anything the button handler posted.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package with the shadow package manager so that install checks see it.
     */
    private void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
