/*
 * Runs at launch: rebuilds the saved profile and push IDs from the "PROFILE" preferences, then
 * asks the server's "nyxter/jprofile" endpoint for the current profile. Once the reply is handled
 * a thread waits four seconds and opens MainActivity when the server profile has a non-empty
 * "nt_id", otherwise RegisterActivity, and the splash finishes. Order matters: loadProfile must
 * fill application.juserObject before GetProfileData reads it, and the timer starts only from
 * onPostExecute, so the route is chosen after any new profile is stored.
 */
package com.norvelix.peekaboolineup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TitleActivity extends AppCompatActivity {
    MainApplication application;
    /**
     * Built in onCreate but started only by GetProfileData.onPostExecute.
     */
    Thread logoTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        application = (MainApplication) getApplicationContext();
        // Must run before GetProfileData, which reads juserObject and the push IDs that this
        // fills.
        loadProfile();

        //get Profile data
        try {
            new GetProfileData().execute((String) null);
        } catch (Exception ex) {
        }

        logoTimer = new Thread() {
            public void run() {
                try {
                    int logoTimer = 0;
                    // Forty 100 ms sleeps, about four seconds, counted from when the reply was
                    // handled, not from launch.
                    while (logoTimer < 4000) {
                        sleep(100);
                        logoTimer = logoTimer + 100;
                    };
                    try {
                        // juserProfile is the server profile stored by GetProfileData on a SUCCESS
                        // reply; an empty or absent "nt_id" sends the user to registration.
                        if (!application.juserProfile.optString("nt_id","").equals("")) {
                            //go to main page
                            Intent newActivity = new Intent(TitleActivity.this, MainActivity.class);
                            startActivity(newActivity);
                        } else {
                            //go to register page
                            Intent newActivity = new Intent(TitleActivity.this, RegisterActivity.class);
                            startActivity(newActivity);
                        }
                    }catch(Exception ex){ }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    // The splash closes whether it routed, was interrupted or hit an exception.
                    TitleActivity.this.finish();
                }
            }
        };
    }

    private void loadProfile(){
        // Each missing key reads as "", so a first launch gives a profile of empty strings and
        // empty push IDs.
        SharedPreferences sprofile = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE);
        JSONObject jprofile = new JSONObject();
        try{ jprofile.put("ID", sprofile.getString("ID","")); }catch(Exception ex){ }
        try{ jprofile.put("NAME", sprofile.getString("NAME","")); }catch(Exception ex){ }
        try{ jprofile.put("SURNAME", sprofile.getString("SURNAME","")); }catch(Exception ex){ }
        try{ jprofile.put("EMAIL", sprofile.getString("EMAIL","")); }catch(Exception ex){ }
        try{ jprofile.put("PHONE", sprofile.getString("PHONE","")); }catch(Exception ex){ }
        try{ application.ONE_ID = sprofile.getString("ONE_ID", ""); }catch(Exception ex){ }
        try{ application.ONE_TOKEN = sprofile.getString("ONE_TOKEN", ""); }catch(Exception ex){ }
        // juserObject holds this locally saved copy, kept apart from the server's juserProfile.
        application.juserObject = jprofile;
    }

    private class GetProfileData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        //The code to be executed in a background thread.
        protected String doInBackground(String... data) {
            String result = null;
            try {

                Log.e("GetProfile", "application.juserObject:" + application.juserObject.toString());

                OkHttpClient client = new OkHttpClient();
                // nt_id is sent as "" when no ID was saved, as before any registration.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("nt_id", application.juserObject.optString("ID",""))
                        .addFormDataPart("oneid", application.ONE_ID)
                        .addFormDataPart("onetoken", application.ONE_TOKEN)
                        .build();
                Request request = new Request.Builder()
                        .url(application.siteUrl+"nyxter/jprofile")
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();

                result = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            this.dialog = new ProgressDialog(TitleActivity.this);
            this.dialog.setMessage(getResources().getString(R.string.title_data_checking));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if(this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            try {
                Log.e("GetProfileData", "response:"+result);
                // A null result makes this throw into the catch; any status other than SUCCESS
                // leaves juserProfile unchanged.
                JSONObject jobj = new JSONObject(result);
                if (jobj.getString("status").equals("SUCCESS")) {
                    application.juserProfile = jobj.getJSONObject("models");
                }
            }catch(Exception ex1){
                try {
                    ex1.printStackTrace();
                }catch(Exception ex2){
                    ex2.printStackTrace();
                }

            }finally{
                // Starting the timer in finally means routing happens even when the request or
                // parsing fails.
                logoTimer.start();
            }
        }
    }

}
