/*
 * Collects a name, surname, optional phone, optional email and a birthday picked from a date
 * dialog, checks them, and posts them with the push IDs as a multipart form to the server's
 * "nyxter/jsave" endpoint. The register click handler copies the text boxes into the post fields,
 * and PostRegisterData reads those same fields on its background thread, so they are the state the
 * UI and the request share. The OneSignal callback keeps the push user ID and token on the
 * application object and in the "PROFILE" preferences. On a SUCCESS reply the server profile and
 * the entered details are kept, and the activity hands over to FacebookActivity.
 */
package com.norvelix.peekaboolineup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.onesignal.OneSignal;

import java.util.Calendar;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    MainApplication application;

    Button btnRegister, btnPrivacyEn, btnPrivacyTh, btnBirthday;
    EditText textName, textSurname, textPhone, textEmail;
    String postName, postSurname, postPhone, postEmail, postBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The application object carries the site URL, push IDs and server profile that other
        // activities also read.
        application = (MainApplication) getApplicationContext();

        postName = "";
        postSurname = "";
        postPhone = "";
        postEmail = "";
        // postBirthday is only set by showDate, so if no date is picked the form sends an empty
        // birthday and registration still goes ahead.
        postBirthday = "";

        textName = (EditText)findViewById(R.id.editTextName);
        textSurname = (EditText)findViewById(R.id.editTextSurname);
        textPhone = (EditText)findViewById(R.id.editTextPhone);
        textEmail = (EditText)findViewById(R.id.editTextEmail);

        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so later edits are picked up on the next click.
                postName = textName.getText().toString();
                postSurname = textSurname.getText().toString();
                postPhone = textPhone.getText().toString();
                postEmail = textEmail.getText().toString();

                // Trimming rejects names made only of spaces; both name and surname are required,
                // unlike phone and email.
                if (postName.trim().equals("") || postSurname.trim().equals("")) {
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("Oops!")
                            .setMessage("Invalid Name or Surname.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else {
                    // The phone must be exactly ten digits starting with 0: "0123456789" passes,
                    // while "123456789" and "01234567890" fail. An empty phone skips the check,
                    // and the match runs on the untrimmed text, so " 0123456789" fails.
                    String regexStr = "^[0]{1}[0-9]{9}$";
                    if (!postPhone.trim().equals("") && !postPhone.matches(regexStr)) {
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle("Oops!")
                                .setMessage("Invalid phone number.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else if (!postEmail.trim().equals("") && !isValidEmail(postEmail)) {
                        // Email is optional like phone: only a non-empty value is tested against
                        // Android's EMAIL_ADDRESS pattern, untrimmed.
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle("Oops!")
                                .setMessage("Invalid email address.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else if (!postName.trim().equals("")) {
                        try {
                            // An AsyncTask can run only once, so each click builds a new one. The
                            // null argument is ignored because the task reads the activity's
                            // fields directly.
                            new PostRegisterData().execute((String) null);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

        btnBirthday = (Button)findViewById(R.id.btnBirthday);
        btnBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 999 is the id onCreateDialog answers with the date picker.
                showDialog(999);
            }
        });

        btnPrivacyEn = (Button)findViewById(R.id.btnPrivacyEn);
        btnPrivacyEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two privacy buttons differ only in the "filename" extra passed to
                // PrivacyActivity.
                Intent newActivity = new Intent(RegisterActivity.this, PrivacyActivity.class);
                newActivity.putExtra("filename","privacy_en_20161208.pdf");
                startActivity(newActivity);
            }
        });

        btnPrivacyTh = (Button)findViewById(R.id.btnPrivacyTh);
        btnPrivacyTh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(RegisterActivity.this, PrivacyActivity.class);
                newActivity.putExtra("filename","privacy_th_20161208.pdf");
                startActivity(newActivity);
            }
        });

        //set OneSignal User ID Token
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.e("OneSignal", "User:" + userId);
                if (registrationId != null)
                    Log.e("OneSignal", "registrationId:" + registrationId);
                // The IDs go both to the application object, which PostRegisterData reads, and to
                // "PROFILE", which TitleActivity's loadProfile reads back on later launches.
                // registrationId may be null, as the check above allows.
                application.ONE_ID = userId;
                application.ONE_TOKEN = registrationId;
                SharedPreferences SP = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE);
                SharedPreferences.Editor editor = SP.edit();
                editor.putString("ONE_ID", userId);
                editor.putString("ONE_TOKEN", registrationId);
                editor.commit();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        // Only id 999 builds a dialog; any other id returns null. The picker opens on today's
        // date, and Android's managed dialogs call this only on the first show of an id and reuse
        // the dialog after.
        if (id == 999) {
            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            dlg = new DatePickerDialog(this, myDateListener, yy, mm, dd);
        }
        return dlg;
    }
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // DatePicker months are zero-based, so March arrives as 2 and is passed on as 3.
            showDate(yy, mm+1, dd);
        }
    };
    /**
     * Example: showDate(2017, 3, 5) sets the button to "5/3/2017" and postBirthday to
     * "2017-03-05". A year above 2500 is lowered by 543 only after the button text is set, so
     * picking 2560 shows 2560 but sends "2017-03-05".
     */
    private void showDate(int yy, int mm, int dd) {
        btnBirthday.setText(new StringBuilder().append(dd).append("/").append(mm).append("/").append(yy));
        if (yy>2500)
            yy = yy - 543;
        // Month and day are zero-padded to two digits, so 3 becomes "03" while 12 stays "12".
        String strMM = ""+mm;
        if (mm<10)
            strMM = "0"+mm;
        String strDD = ""+dd;
        if (dd<10)
            strDD = "0"+dd;
        postBirthday = ""+yy+"-"+strMM+"-"+strDD;
    }

    private boolean isValidEmail(CharSequence target) {
        // A null input yields false before the matcher is reached.
        return (target == null)? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Runs the registration request: onPreExecute shows a progress dialog, doInBackground posts
     * the form off the UI thread, and onPostExecute parses the JSON reply, then saves and moves on
     * or shows an error.
     */
    private class PostRegisterData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;

        @Override
        //The code to be executed in a background thread.
        protected String doInBackground(String... data) {
            String response = null;
            // Any failure leaves response null. The JSONObject constructor in onPostExecute then
            // throws, and its catch shows an error dialog.
            try {
                OkHttpClient client = new OkHttpClient();
                // Null push IDs go out as empty strings, as when the OneSignal callback has not
                // fired yet.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("name", postName)
                        .addFormDataPart("surname", postSurname)
                        .addFormDataPart("phone", postPhone)
                        .addFormDataPart("email", postEmail)
                        .addFormDataPart("birthday", postBirthday)
                        .addFormDataPart("oneid", application.ONE_ID == null ? "" : application.ONE_ID)
                        .addFormDataPart("onetoken", application.ONE_TOKEN == null ? "" : application.ONE_TOKEN)
                        .build();
                Request request = new Request.Builder()
                        .url(application.siteUrl+"nyxter/jsave")
                        .post(requestBody)
                        .build();
                // execute blocks this background thread; a reply with an error status still
                // returns its body, which onPostExecute then parses.
                Response clientResponse = client.newCall(request).execute();
                response = clientResponse.body().string();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        //Before starting background thread Show Progress Bar Dialog
        protected void onPreExecute() {
            this.dialog = new ProgressDialog(RegisterActivity.this);
            this.dialog.setMessage(getResources().getString(R.string.title_data_uploading));
            this.dialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before the reply is handled, so both the success path and the
            // error dialogs appear without it.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            try {
                Log.e("GetRegister", "response:" + result);
                JSONObject jobj = new JSONObject(result);
                // A reply without "status" makes getString throw into the catch below.
                if (jobj.getString("status").equals("SUCCESS")) {
                    // juserProfile is set before "nt_id" is read, so a "models" object lacking it
                    // leaves juserProfile replaced but the preferences unsaved, and the catch
                    // shows the error dialog.
                    application.juserProfile = jobj.getJSONObject("models");

                    //set app shared preference
                    SharedPreferences SP = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = SP.edit();
                    // These keys are the ones TitleActivity's loadProfile reads; the birthday is
                    // not stored.
                    editor.putString("ID", application.juserProfile.getString("nt_id"));
                    editor.putString("NAME", postName);
                    editor.putString("SURNAME", postSurname);
                    editor.putString("PHONE", postPhone);
                    editor.putString("EMAIL", postEmail);
                    editor.commit();

                    Intent newActivity = new Intent(RegisterActivity.this, FacebookActivity.class);
                    startActivity(newActivity);
                    // Finishing keeps back navigation from FacebookActivity from returning to the
                    // form.
                    finish();
                }else{
                    AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this).create();
                    // Not cancelable, so only the OK button closes this dialog.
                    ad.setCancelable(false);
                    ad.setTitle(getResources().getString(R.string.title_dialog_error));
                    // A missing "message" key makes getString throw, and the catch shows its own
                    // error dialog. An empty message shows a dialog with only the title and OK.
                    if (jobj.getString("message")!=null && !jobj.getString("message").equals("")) {
                        ad.setMessage(jobj.getString("message"));
                    }
                    ad.setButton(getResources().getString(R.string.title_dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    ad.show();
                }
            }catch(Exception ex){
                ex.printStackTrace();
                // Any reply that cannot be handled, a null one included, ends here with a titled
                // dialog that has no message.
                new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle(getResources().getString(R.string.title_dialog_error))
                        .setPositiveButton(getResources().getString(R.string.title_dialog_ok), null)
                        .show();
            }
        }
    }


}
