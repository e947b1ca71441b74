/*
 * Robolectric check that the continue button starts MainActivity and finishes the screen. The
 * started intent is read from the shadow's record, so MainActivity never actually runs.
 */
package com.norvelix.peekaboolineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    @Test
    public void buttonGoesOnToMainPage() {
        FacebookActivity activity = Robolectric.setupActivity(FacebookActivity.class);
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Proves that finish() was called along with the start.
        assertTrue(activity.isFinishing());
    }
}
