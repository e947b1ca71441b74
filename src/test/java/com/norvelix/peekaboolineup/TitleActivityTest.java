/*
 * Starts the splash screen against the mock server and checks where it sends the user: to
 * MainActivity when the server accepts the stored member ID, otherwise to RegisterActivity. It
 * also checks the jprofile post the splash makes.
 */
package com.norvelix.peekaboolineup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TitleActivityTest extends ScreenTest {

    /** Starts the splash and waits out its timer; returns the screen it opened. */
    private String launch() throws InterruptedException {
        TitleActivity activity = Robolectric.setupActivity(TitleActivity.class);
        // join on a thread that has not started returns at once, so the test first waits for
        // logoTimer to leave NEW.
        await(() -> activity.logoTimer.getState() != Thread.State.NEW);
        activity.logoTimer.join();
        await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void knownMemberReachesMainPage() throws Exception {
        // commit writes synchronously, so the splash reads the seeded ID and push ids when it
        // starts.
        profile.edit().putString("ID", "42").putString("ONE_ID", "user").putString("ONE_TOKEN", "token").commit();
        server.enqueue(new MockResponse().setBody("{\"status\":\"SUCCESS\",\"models\":{\"nt_id\":\"42\"}}"));

        assertEquals(MainActivity.class.getName(), launch());
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/nyxter/jprofile", request.getPath());
        // The posted values come from PROFILE, not from the current push ids.
        assertEquals("42", part(request, "nt_id"));
        assertEquals("user", part(request, "oneid"));
        assertEquals("token", part(request, "onetoken"));
    }

    @Test
    public void freshInstallUnknownIdOrNoServerReachesRegister() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"FAIL\",\"message\":\"unknown\"}"));
        assertEquals(RegisterActivity.class.getName(), launch());
        // With nothing stored, nt_id is posted as an empty string and a FAIL reply leads to the
        // register page.
        assertEquals("", part(server.takeRequest(), "nt_id"));

        // With the server shut down the connection fails, and that failure must also lead to the
        // register page.
        server.shutdown();
        assertEquals(RegisterActivity.class.getName(), launch());
    }
}
