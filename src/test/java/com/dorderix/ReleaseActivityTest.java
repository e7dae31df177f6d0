/*
 * Checks ReleaseActivity after a consented first start: before each test the version cache is
 * cleared, the check URL points at nothing, and agreeing on MainActivity copies the assets and
 * waits for the page. The tests cover loading the copied script and running the dorderix
 * component, failure when the script is gone, the full-screen splash that JS hides, and the Update
 * module's answers to JS with and without version info.
 */
package com.dorderix;

import static com.dorderix.TestApp.await;
import static com.dorderix.TestApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorderix.module.splash.SplashModule;
import com.dorderix.module.update.UpdateModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The copied script that ReleaseActivity loads from the bundle dir.
     */
    private final File script = new File(Constant.getFilesBundleDir(app), "android.src.bundle");

    @Before
    public void firstStart() throws Exception {
        MainApplication.versionInfo = null;
        Constant.uri = TestApp.nobody();
        Activity main = launch(false);
        // btn_ok on the consent dialog agrees, which starts the asset copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestApp.awaitPage(main);
    }

    @Test
    public void pageLoadsTheBundleFileAndRunsTheComponent() throws Exception {
        ReleaseActivity page = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        // Waits until the root view is mounted, which happens only after the React context is
        // ready.
        await(() -> ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        // The log names the copied file's path and size, so the page loaded the file on disk.
        assertEquals("loaded script " + script.getPath() + " as android.src.bundle (" + script.length() + " bytes)",
                ShadowLog.getLogsForTag("ReactNative").get(1).msg);
        assertEquals("running component dorderix", ShadowLog.getLogsForTag("ReactNative").get(2).msg);
    }

    @Test
    public void missingBundleFileFails() {
        assertTrue(script.delete());
        // Without the file the load throws while the activity is being set up, and the message
        // names the missing path.
        RuntimeException failure = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(ReleaseActivity.class).setup());
        assertEquals("Unable to load script from file " + script.getPath(), failure.getMessage());
    }

    @Test
    public void splashShowsFullScreenUntilJsHidesIt() throws Exception {
        Robolectric.buildActivity(ReleaseActivity.class).setup();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The fullscreen window flag shows that ReleaseActivity asked Splash for the full-screen
        // theme.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ((SplashModule) catalyst().getNativeModule("Splash")).hide();
        // hide only posts the dismissal, so the looper must run before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void updateModuleAnswersJsWithTheCurrentActivity() throws Exception {
        ReleaseActivity page = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        UpdateModule update = (UpdateModule) catalyst().getNativeModule("Update");
        assertEquals("2", update.getConstants().get("JS"));
        Answer answer = new Answer();
        update.getVersion(answer);
        update.check(answer);
        // Two codes are appended because getVersion and check both reject while versionInfo is
        // null.
        assertEquals("解析版本信息异常 获取版本信息异常 ", answer.rejected);
        // With no version info, download shows a toast saying the upgrade system is under
        // maintenance.
        update.download();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("升级系统正在维护，请稍后重试", ShadowToast.getTextOfLatestToast());

        // A 1.1.0 release with content and webUri, and a local bundle version of 1.0.1.
        MainApplication.versionInfo = "{\"versionName\":\"1.1.0\",\"content\":\"新版本\",\"webUri\":\"http://www.shop.example/app\"}";
        Files.write(new File(Constant.getVersionFilePath(app)).toPath(), "{\"version\":\"1.0.1\"}".getBytes());
        update.getVersion(answer);
        // getVersion answers with the server's versionName, the local bundle version from
        // version.json, and the release content.
        WritableNativeMap version = (WritableNativeMap) answer.resolved;
        assertEquals("1.1.0", version.getString("serverVersionName"));
        assertEquals("1.0.1", version.getString("versionName"));
        assertEquals("新版本", version.getString("content"));
        update.check(answer);
        assertEquals("1", answer.resolved);
        update.download();
        // download starts an intent for webUri once, and nothing else is started.
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals("http://www.shop.example/app", web.getDataString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Waits for the shared React context, then returns its catalyst, where native modules are
     * looked up by name.
     */
    private CatalystInstance catalyst() throws InterruptedException {
        return await(((MainApplication) app).getReactNativeHost().getReactInstanceManager()::getCurrentReactContext)
                .getCatalystInstance();
    }

    /**
     * Records the last resolved value and appends each reject code with a trailing space, so
     * several rejections can be checked in call order.
     */
    private static class Answer implements Promise {
        Object resolved;
        String rejected = "";

        @Override
        public void resolve(Object value) {
            resolved = value;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            rejected += code + " ";
        }
    }
}
