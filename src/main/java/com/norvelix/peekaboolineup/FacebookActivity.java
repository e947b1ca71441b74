/*
 * A one-button screen that keeps no state and reads nothing from MainApplication; its click starts
 * MainActivity and closes this screen.
 */
package com.norvelix.peekaboolineup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Opened after registering. Its button goes on to the main page.
 */
public class FacebookActivity extends AppCompatActivity {
    Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        btnContinue = (Button)findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(FacebookActivity.this, MainActivity.class);
                startActivity(newActivity);
                // Finishing right after the start takes this screen off the back stack, so Back
                // from the main page does not return here; FacebookActivityTest checks both steps.
                finish();
            }
        });
    }
}
