/*
 * Shared setup for the web-service and screen tests. prepare starts the BackendServer and resets
 * it, loads store info under "STORE" with the Robolectric application, and clears credentials and
 * both token slots so each test begins signed out. loadSettings writes a settings JSON where the
 * config store keeps downloaded package files, then makes ConfigManager load it. servedSettings
 * reads the served package's settings and fills in the server's base URL. Result is the callback
 * tests pass to requests and then block on until one outcome has been recorded.
 */
package com.brarera.iqos.helpers.webservices;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.download.ConfigStore;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.callbacks.BaseCallback;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Starts the backend stand-in, loads the service URLs from R.string.PRD and gives the settings
 * store a clean session.
 */
public final class WebTestSupport {

    private WebTestSupport() {
    }

    public static BackendServer prepare() {
        BackendServer server = BackendServer.start();
        // reset follows start on every call, so a test sees the server in its reset state whatever
        // earlier tests did.
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().loadStoreInfo(new Gson(), "STORE", app);
        SettingsStore settings = SettingsStore.getInstance();
        settings.attachContext(app);
        settings.onResume();
        // Clearing the credentials and both tokens is what later tests depend on: the token tests
        // expect a fresh anonymous token request and an empty user slot, which a token left in the
        // singleton store by an earlier test would prevent.
        settings.setCredentials(null, null);
        settings.setAuthToken(null);
        settings.setDefaultMarketAuthToken(null);
        return server;
    }

    /** Stores and loads the given settings as the downloaded market package's, as if served. */
    public static void loadSettings(String settings) throws IOException {
        // ContentJobsTest.settingsFile builds this same path to delete the file after each test.
        // mkdirs is needed because the downloaded folder may not exist yet in a fresh run.
        File file = new File(ConfigStore.getInstance().getFile("configuration/downloaded/"), ConfigStore.getPackageDir() + "settings.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        // The test fails here at once if ConfigManager rejects the written JSON, for example when
        // a caller's string edit has broken it.
        assertTrue(ConfigManager.getInstance().loadSettings());
    }

    /** The settings of the package the backend stand-in serves, naming it as it serves them. */
    public static String servedSettings() throws IOException {
        // The path is relative to the working directory. Each "${base}" placeholder becomes the
        // running server's base URL, so links in the loaded settings point at that server.
        return new String(Files.readAllBytes(new File("stubs/backend/files/utility/utility_package_redesign/utility_package/settings.json").toPath()), StandardCharsets.UTF_8)
                .replace("${base}", BackendServer.start().getBaseUrl());
    }

    /** Signs the stand-in account in with a token the backend never handed out, so secure calls get a 401. */
    public static void signInWithUnknownToken() {
        SettingsStore settings = SettingsStore.getInstance();
        // The token's timestamp is now and its lifetime is 3600 s, so it does not look expired.
        // The refresh tests set the timestamp to 0 to get the opposite.
        settings.setCredentials("ann@example.com", "secret");
        AuthToken token = new AuthToken();
        token.setAccessToken("unknown");
        token.setTokenType("Bearer");
        token.setExpiresIn(3600L);
        token.setTimestamp(System.currentTimeMillis());
        settings.setAuthToken(token);
    }

    /** Records one outcome of a request. */
    public static class Result extends BaseCallback {
        /**
         * The latch has a count of one, so the first of the three callbacks releases await. A
         * later callback still overwrites the fields but changes nothing for a waiter. The fields
         * are volatile because callbacks may arrive on another thread than the test thread reading
         * them.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile String content;
        public volatile int code;
        public volatile Exception failure;

        @Override
        public void onSuccess(String content, int code) {
            // super runs first so BaseCallback does its own handling, including whatever it leaves
            // in errorMessage for message() to return.
            super.onSuccess(content, code);
            this.content = content;
            this.code = code;
            done.countDown();
        }

        @Override
        public void onErrorResponse(String content, int code) {
            super.onErrorResponse(content, code);
            this.content = content;
            this.code = code;
            done.countDown();
        }

        @Override
        public void onFailure(Exception e) {
            // A failure records only the exception: content and code keep their defaults, so code
            // reads 0 after a transport failure.
            super.onFailure(e);
            failure = e;
            done.countDown();
        }

        public String message() {
            return errorMessage;
        }

        public Result await() throws InterruptedException {
            // await waits at most 10 s and fails with "no answer" if nothing arrived. It returns
            // this so calls chain, as in terms.await().code.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
