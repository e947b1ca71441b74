/*
 * Base class for the screen tests that talk to the network. Before each test it redirects
 * MainApplication.siteUrl to a fresh MockWebServer and opens the PROFILE preferences that the
 * screens write. Subclasses use await to drive the main looper until background work is done, and
 * part to read the fields of a recorded multipart post.
 */
package com.norvelix.peekaboolineup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Points the application at a MockWebServer before each screen starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it.
     */
    @Rule public MockWebServer server = new MockWebServer();
    MainApplication application;
    SharedPreferences profile;

    @Before
    public void pointAtServer() {
        application = (MainApplication) RuntimeEnvironment.getApplication();
        application.siteUrl = server.url("/").toString();
        profile = application.getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the background work has made done true. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so work
        // posted back to it can run; the assert below fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The value of one multipart form field. */
    static String part(RecordedRequest request, String name) {
        // Expects exactly one header line between the name line and the blank line, and a value
        // with no line break. The name is not regex-escaped. Returns null when there is no such
        // part, and an empty string for an empty field.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n.*\r\n\r\n(.*)\r\n").matcher(request.getBody().snapshot().utf8());
        return m.find() ? m.group(1) : null;
    }
}
