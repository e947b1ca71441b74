/*
 * Tests the registration form against the MockWebServer that ScreenTest sets up. Each test fills
 * the four text fields and clicks register, then checks the multipart post, the PROFILE
 * preferences, the dialogs and the next screen. A reply is queued before any click that should
 * post. Tests that only check what was sent queue a FAIL reply, so the form stays open.
 */
package com.norvelix.peekaboolineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends ScreenTest {
    RegisterActivity activity;

    @Before
    public void startForm() {
        // JUnit runs ScreenTest's @Before first, so the form is created only after siteUrl points
        // at the mock server.
        activity = Robolectric.setupActivity(RegisterActivity.class);
    }

    /**
     * An empty string leaves a field blank; the tests below show the form accepts a blank phone
     * and email but not a blank name or surname.
     */
    private void register(String name, String surname, String phone, String email) {
        ((EditText) activity.findViewById(R.id.editTextName)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextSurname)).setText(surname);
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        activity.findViewById(R.id.btnRegister).performClick();
    }

    private CharSequence dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void goodFormIsSavedAndOpensFacebookPage() throws Exception {
        // The reply's models.nt_id, here "7", is what must be saved under ID in PROFILE.
        server.enqueue(new MockResponse().setBody("{\"status\":\"SUCCESS\",\"models\":{\"nt_id\":\"7\"}}"));
        register("Ann", "Lee", "0812345678", "ann@example.com");
        // The reply is handled off the main looper, so the test waits for the form to finish
        // before it reads the request, the preferences or the next intent.
        await(activity::isFinishing);

        RecordedRequest request = server.takeRequest();
        assertEquals("/nyxter/jsave", request.getPath());
        assertEquals("Ann", part(request, "name"));
        assertEquals("Lee", part(request, "surname"));
        assertEquals("0812345678", part(request, "phone"));
        assertEquals("ann@example.com", part(request, "email"));
        // The push ids are posted as whatever MainApplication holds, not as values kept by the
        // form.
        assertEquals(application.ONE_ID, part(request, "oneid"));
        assertEquals(application.ONE_TOKEN, part(request, "onetoken"));
        assertEquals("7", profile.getString("ID", ""));
        assertEquals("Ann", profile.getString("NAME", ""));
        assertEquals("Lee", profile.getString("SURNAME", ""));
        assertEquals("0812345678", profile.getString("PHONE", ""));
        assertEquals("ann@example.com", profile.getString("EMAIL", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badFieldsShowOopsAndPostNothing() {
        // A surname of a single space counts as blank.
        register("Ann", " ", "", "");
        assertEquals("Invalid Name or Surname.", dialogMessage());
        // Nine digits are rejected, while the ten digits of 0812345678 are accepted in the test
        // above.
        register("Ann", "Lee", "123456789", "");
        assertEquals("Invalid phone number.", dialogMessage());
        register("Ann", "Lee", "", "ann@");
        assertEquals("Invalid email address.", dialogMessage());
        // No request at all shows that each failed check stops the form before it posts.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedFormShowsServerMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"FAIL\",\"message\":\"Phone already registered\"}"));
        register("Ann", "Lee", "", "");
        // While posting, the form shows a ProgressDialog, which is itself an AlertDialog, so the
        // wait lasts until another dialog has replaced it.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Phone already registered", dialogMessage());
        // A FAIL reply keeps the form open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushIdsAreKept() {
        // Starting the form alone, with no click, must have filled the push ids and copied them
        // into PROFILE.
        assertFalse(application.ONE_ID.isEmpty());
        assertEquals(application.ONE_ID, profile.getString("ONE_ID", ""));
        assertEquals(application.ONE_TOKEN, profile.getString("ONE_TOKEN", ""));
    }

    @Test
    public void missingPushTokenIsPostedEmpty() throws Exception {
        // What the push callback leaves when the service reports no registration id.
        application.ONE_TOKEN = null;
        server.enqueue(new MockResponse().setBody("{\"status\":\"FAIL\",\"message\":\"\"}"));
        register("Ann", "Lee", "", "");
        // A null token must be posted as an empty field; takeRequest waits up to ten seconds for
        // the post.
        assertEquals("", part(server.takeRequest(10, TimeUnit.SECONDS), "onetoken"));
    }

    @Test
    public void birthdayIsShownAndPostedInGregorianYears() throws Exception {
        Button button = activity.findViewById(R.id.btnBirthday);
        button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on today's date.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), dialog.getDatePicker().getYear());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), dialog.getDatePicker().getDayOfMonth());

        // DatePicker months count from 0, so month 2 is March: the button shows day/month/year as
        // 5/3/2560, while the post gets 2017-03-05, 543 years less, in year-month-day order.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), 2560, 2, 5);
        assertEquals("5/3/2560", button.getText().toString());
        server.enqueue(new MockResponse().setBody("{\"status\":\"FAIL\",\"message\":\"\"}"));
        register("Ann", "Lee", "", "");
        assertEquals("2017-03-05", part(server.takeRequest(10, TimeUnit.SECONDS), "birthday"));
    }

    @Test
    public void privacyButtonOpensEnglishPolicy() {
        activity.findViewById(R.id.btnPrivacyEn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // The English button must pass the English file name in the extra that PrivacyActivity
        // reads.
        assertEquals("privacy_en_20161208.pdf", next.getStringExtra("filename"));
    }
}
