/*
 * Only inflates activity_main and reads no extras or shared state, so any screen can start it with
 * a bare intent.
 */
package com.norvelix.peekaboolineup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The main page, reached from the splash by a known member or after registering.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
