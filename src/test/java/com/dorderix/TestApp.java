package com.dorderix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.Supplier;

/** Test helpers: the update server stand-in, launching MainActivity and waiting on its threads. */
final class TestApp {
    private static String server;
    private static File release;

    static synchronized String server() throws IOException {
        if (server == null) {
            release = File.createTempFile("release", ".json");
            release.deleteOnExit();
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java",
                    "0", release.getPath(), "stubs/bundle").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            server = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        }
        return server;
    }

    /** Points Constant.uri at the server, answering with this app's release with the given fields. */
    static void release(String... fields) throws IOException {
        Constant.uri = server() + "/api/app/version";
        JSONObject release = JSONObject.parseObject("{\"appId\":\"" + Constant.appId + "\",\"content\":\"修复问题\","
                + "\"schemeUri\":\"market://details?id=com.dorderix\",\"marketPkg\":\"com.example.market\","
                + "\"webUri\":\"http://www.shop.example/download/index.html\"}");
        for (int i = 0; i < fields.length; i += 2) {
            release.put(fields[i], fields[i + 1]);
        }
        Files.write(TestApp.release.toPath(), release.toJSONString().getBytes("UTF-8"));
    }

    /** A loopback URL that nothing answers. */
    static String nobody() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/app/version";
        }
    }

    /** Launches MainActivity, as after the first start when consented. */
    static Activity launch(boolean consented) {
        if (consented) {
            RuntimeEnvironment.getApplication().getSharedPreferences("VersionInfo", Context.MODE_PRIVATE)
                    .edit().putInt("versionCode", 10000).commit();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until value gives neither null nor false, and once more. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            T v = value.get();
            shadowOf(Looper.getMainLooper()).idle();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        fail("timed out");
        return null;
    }

    /** Waits until the activity opens the React Native page, passing over what else it starts. */
    static void awaitPage(Activity activity) throws InterruptedException {
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(ReleaseActivity.class.getName());
        });
    }
}
