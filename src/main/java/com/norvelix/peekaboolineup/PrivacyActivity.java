/*
 * Copies a bundled asset byte for byte into the cache directory, wraps the copy in a content URI
 * from the app's FileProvider and starts an ACTION_VIEW intent that grants read access to it.
 * Nothing is shown on screen here, and any failure is only logged.
 */
package com.norvelix.peekaboolineup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the privacy policy named by the "filename" extra: the asset is copied to the cache
 * directory and handed to a PDF viewer. It then finishes, so Back returns to the form.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filename = getIntent().getStringExtra("filename");
        try {
            // The extra names both the asset and the cache copy, and a repeat visit overwrites the
            // earlier copy; a missing extra gives a null child name, which makes the File
            // constructor throw into the catch below.
            File file = new File(getCacheDir(), filename);
            InputStream in = getAssets().open(filename);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent viewer = new Intent(Intent.ACTION_VIEW);
            viewer.setDataAndType(uri, "application/pdf");
            // Without this grant the outside viewer cannot open the content URI.
            viewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(viewer);
        } catch (Exception ex) {
            Log.e("PrivacyActivity", "cannot show " + filename, ex);
        }
        // Runs on success and on failure alike, so this screen never stays open.
        finish();
    }
}
