/*
 * Runs PrivacyActivity's whole onCreate on a real bundled asset and checks the intent it hands to
 * the viewer: the action, the MIME type, the read grant, and that the URI leads to the same bytes
 * as the asset.
 */
package com.norvelix.peekaboolineup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @Test
    public void thaiPolicyIsHandedToPdfViewer() throws Exception {
        Intent start = new Intent().putExtra("filename", "privacy_th_20161208.pdf");
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, start).setup().get();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] asset = activity.getAssets().open("privacy_th_20161208.pdf").readAllBytes();
        // Reading through the content resolver goes through the FileProvider, so equal bytes show
        // that the authority resolves and the cache copy is complete.
        assertArrayEquals(asset, activity.getContentResolver().openInputStream(viewer.getData()).readAllBytes());
        assertTrue(activity.isFinishing());
    }
}
