/*
 * One instance lives for the whole process, so a field one screen sets is seen by the next;
 * nothing here saves these fields, so each process starts with the defaults.
 */
package com.norvelix.peekaboolineup;

import android.app.Application;

import org.json.JSONObject;

/**
 * Holds what the screens share: the server address, the push ids, the saved profile
 * (juserObject) and the server's profile (juserProfile).
 */
public class MainApplication extends Application {
    /**
     * Filled from the site_url resource in onCreate; ScreenTest overwrites it afterwards to reach
     * a local mock server.
     */
    public String siteUrl;
    public String ONE_ID = "";
    public String ONE_TOKEN = "";
    public JSONObject juserObject = new JSONObject();
    // Empty until the server sends a profile, so TitleActivity routes to the register page.
    public JSONObject juserProfile = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        siteUrl = getString(R.string.site_url);
    }
}
