/*
 * Signs a user in against a remote account service and binds the account to this device. getval
 * starts Getuser: onPreExecute shows a progress dialog, doInBackground fetches the account record
 * and then registers or checks the device ID, and onPostExecute either shows an error or saves the
 * account fields to default shared preferences and opens MainActivity. The outcome passes between
 * threads through the shared holderr field, where "err" marks failure, while the other hold*
 * fields carry the parsed account data.
 */
package com.mellatec.powertoolssitemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    /**
     * Account lookup endpoint; doInBackground appends the encoded user and password as query
     * parameters.
     */
    private String URL2 = "https://www.contractor.example/mobile/masteruserpass.aspx";
    /**
     * Device registration endpoint, called only when the account reports its device as "new".
     */
    private String URL3 = "https://www.contractor.example/mobile/droiddevice.aspx";
    private String URL4 = "";
    ProgressDialog pDialog;
    EditText un, pw;
   TextView error;
    private String holdemail = "email";
    private String holdkey = "userkey";
    Button ok;
    SharedPreferences prefs;
    /**
     * Outcome flag written by doInBackground and read by onPostExecute; "err" means failure and
     * any other value counts as success.
     */
    private  String holderr = "";
    private String holddevice = "";
    private Integer hid = 0;
    private String holdaddress = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        un = ((EditText) findViewById(R.id.et_un));
        pw = ((EditText) findViewById(R.id.et_pw));
        error = ((TextView) findViewById(R.id.tv_error));
    }

    /**
     * Click handler for the sign-in button; each call runs a new Getuser task.
     */
    public void getval(View view) {

        new Getuser().execute();

    }

    private class Getuser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog

            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage("Authorizing...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {



            // Making a request to url and getting response

            URL4 = URL2 + "?user="+ Uri.encode(un.getText().toString()) + "&pass=" + Uri.encode(pw.getText().toString()) ;
            // Reset before each attempt so a previous failure or device value does not carry into
            // this one.
            holderr = "";
            holddevice = "";
            servicehandler sh = new servicehandler();

            String jsonStr = sh.makeServiceCall(URL4, servicehandler.GET);

            if (jsonStr != null) {
                try {
                    // The response must be a JSON array of objects. A non-array or a missing key
                    // throws JSONException, which marks failure.
                    JSONArray jsonArr = new JSONArray(jsonStr);

                    // Getting JSON Array node

                    for (int i = 0; i < jsonArr.length(); i++) {

                        // Every element overwrites the same fields, so with several records the
                        // last one wins. An empty array leaves holddevice as the empty string,
                        // which is then compared with this device's ID.
                        JSONObject c = (JSONObject) jsonArr.get(i);
                        holddevice = c.getString("device");
                        hid = c.getInt("ID");
                        holdkey = c.getString("userkey");
                        holdemail = c.getString("email");
                        holdaddress = c.getString("ynaddress");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    holderr = "err";
                }

            } else {
                Log.e("JSON Data", "Didn't receive any data from server!");
                holderr = "err";
            }

            // Stop before the device step when the lookup failed.
            if (holderr.equals("err")) {
                return holderr;
            }

            // This ID is either registered to the account or compared with the one already
            // registered.
            final String android_id = Settings.Secure.getString(Login.this.getContentResolver(),Settings.Secure.ANDROID_ID);

                // A "new" device is registered to the account; otherwise it must match this device
                if(holddevice.equals("new")) {
                    // Sends the username, account ID and device ID. For example, user smith with
                    // ID 42 gives prefix=smith&id=42&device=<this device's ID>.
                    String deviceUrl = URL3 + "?prefix=" + Uri.encode(un.getText().toString()) + "&id=" + String.valueOf(hid) + "&device=" + android_id;
                    servicehandler shh = new servicehandler();

                    String jsnStr = shh.makeServiceCall(deviceUrl, servicehandler.POST);
                    // The server's reply body becomes holderr, so here only a missing reply or a
                    // literal "err" body fails the login.
                    holderr = (jsnStr == null) ? "err" : jsnStr;

                }
                else
                {
                    // A registered device ID that differs from this one rejects the login even
                    // when the password is correct.
                    if(!(holddevice.equals(android_id)))
                    {
                        holderr="err";

                    }
                }

    return holderr;

        }







        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Reads the shared field rather than result; both hold the same value because
            // doInBackground returns holderr.
            if(holderr.equals("err"))
            {
                error.setText("Incorrect username and password.");
            }
            else
            {


                // MainActivity reads these keys. userkey decides whether sign-in is needed, and
                // address is parsed as a boolean to pick the start screen.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor spe1 = sp.edit();
                spe1.putString("userkey", holdkey);
                spe1.putString("userid", un.getText().toString());
                spe1.putString("useremail", holdemail);
                spe1.putString("address",holdaddress);
                spe1.commit();

                Intent myIntent = new Intent(Login.this, MainActivity.class);
                // Finishing Login keeps it off the back stack, so Back from MainActivity does not
                // return here.
                Login.this.finish();
                Login.this.startActivity(myIntent);
            }

        }

    }
}
