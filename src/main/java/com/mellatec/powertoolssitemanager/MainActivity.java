/*
 * Routes the user on launch and lists their projects for selection. onCreate requests location,
 * storage and camera permissions, then reads the saved login from default shared preferences. With
 * no userkey it opens Login, with address "true" it opens DispAddressSubs, and otherwise it builds
 * the project-list query and runs GetProjectList. That task fills projectslist in the background,
 * and populateListview turns it into rows and into projectIds, whose order matches the rows.
 * Tapping a row stores its position in holdsel; getsublist, getcam, getadd and getfiles use it to
 * pick the project ID they pass on, and show a toast when nothing is selected.
 */
package com.mellatec.powertoolssitemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private ListView lv;


    /**
     * Filled by GetProjectList on its background thread and read by populateListview afterwards on
     * the UI thread.
     */
    private ArrayList<projlist> projectslist;
    /**
     * Base query for the project list; onCreate appends the stored userkey and userid.
     */
    private String URL1 = "https://www.contractor.example/data/droidprojectlist.aspx?prefix=";
    /**
     * Base address of the project files page; getfiles appends the userkey and the project ID.
     */
    private String pfiles = "https://www.contractor.example/ucs/ipadplans.aspx?prefix=";
    /**
     * Project IDs in the same order as the list rows, so a row position indexes straight into this
     * list.
     */
    ArrayList<Integer> projectIds = new ArrayList<Integer>();
    ProgressDialog pDialog;
    /**
     * Position of the last tapped row. It stays null until a row is tapped, and the handlers treat
     * null as no selection.
     */
    public Long holdsel;
    public static  Integer holdit = 0;

    public static final String holdpid=" ";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen diagonal from size and density (result is not used)
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        double widthDpi = (((double) widthPixels) / ((double) densityDpi));
        double heightDpi = (((double) heightPixels) / ((double) densityDpi));
        double diagonalDpi = Math.sqrt(Math.pow(widthDpi, 2) + Math.pow(heightDpi, 2));
        setContentView(R.layout.activity_main);

        try {

            // Permissions are requested, with request code 1, only when at least one of these five
            // is not yet granted.
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
            if (!hasPermissions(this,permissions)){
                ActivityCompat.requestPermissions(this, permissions,1);
            }
        } catch (Exception e) {

        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // "not found" stands for a missing key; Login stores userkey after a successful sign-in.
        String login = sp.getString("userkey", "not found");
        // Login stores address as a string. Boolean.parseBoolean yields true only for "true" in
        // any letter case, so "not found" or "yes" count as false.
        Boolean holdaddress = Boolean.parseBoolean(sp.getString("address", "not found"));


        // When userkey is absent, getString returns the given default, so this branch sends a
        // signed-out user to Login. Finishing first keeps MainActivity off the back stack.
        if (login == "not found") {
            Intent myIntent = new Intent(MainActivity.this, Login.class);
            MainActivity.this.finish();
            MainActivity.this.startActivity(myIntent);
        } else if (holdaddress == true) {
            Intent myIntent = new Intent(MainActivity.this, DispAddressSubs.class);
            MainActivity.this.finish();
            MainActivity.this.startActivity(myIntent);
        } else {

            String userkey = sp.getString("userkey", "not found");
            String userid = sp.getString("userid", "not found");
            // Builds a query of the form prefix=<userkey>&userid=<userid> from the values Login
            // saved.
            URL1 = URL1 + userkey + "&userid=" + userid;
            projectslist = new ArrayList<>();


            new GetProjectList().execute();
        }

    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Must run after GetProjectList finishes because it reads projectslist. Each row shows
     * "projnum - projname", for example "1024 - Main Street".
     */
    private void populateListview() {
        List<String> labels = new ArrayList<String>();
        lv = (ListView) findViewById(R.id.listviewmain);



        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < projectslist.size(); i++) {
            labels.add(projectslist.get(i).getpnum() + " - " + projectslist.get(i).getpname());
            // projectIds gains exactly one entry per row here, which keeps row positions and
            // indexes aligned.
            projectIds.add((projectslist.get(i).getpid()));
            HashMap<String, String> val = new HashMap<String, String>();
            val.put("company", projectslist.get(i).getpnum() + " - " + projectslist.get(i).getpname());
            mylist.add(val);

        }

        // Each map's "company" value is bound to the company1 view of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, mylist, R.layout.listview_item_project,
                new String[]{"company"}, new int[]{R.id.company1});
        lv.setAdapter(adapter);
        // Focus-based selection, as with a keyboard or trackball, only shows a toast; the click
        // listener below is what sets holdsel.
        lv.setOnItemSelectedListener(new MyOnItemSelectedListener());

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View view, int position, long idd) {
                                          // SimpleAdapter's item ID is the row position, so
                                          // holdsel is also an index into projectIds. Tapping the
                                          // third row stores 2.
                                          holdsel = idd;
                                      }
                                  }

        );
    }

            @Override
            public boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.main, menu);
                return true;
            }

            /**
             * Async task class to get json by making HTTP call
             */
            private class GetProjectList extends AsyncTask<Void, Void, Void> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Showing progress dialog
                    pDialog = new ProgressDialog(MainActivity.this);
                    pDialog.setMessage("Fetching list of projects...");
                    pDialog.setCancelable(false);
                    pDialog.show();

                }

                /**
                 * Parses a JSON array of objects with projname, lintprojectid and projnum into
                 * projlist entries. A JSONException stops parsing at the bad element but keeps the
                 * entries added before it. A null response leaves the list empty.
                 */
                @Override
                protected Void doInBackground(Void... arg0) {
                    // Creating service handler class instance
                    servicehandler sh = new servicehandler();

                    // Making a request to url and getting response
                    String jsonStr = sh.makeServiceCall(URL1, servicehandler.GET);

                    if (jsonStr != null) {
                        try {
                            JSONArray jsonArr = new JSONArray(jsonStr);

                            // Getting JSON Array node
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject c = (JSONObject) jsonArr.get(i);

                                projlist det = new projlist(c.getString("projname"), c.getInt("lintprojectid"), c.getString("projnum"));
                                projectslist.add(det);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("JSON Data", "Didn't receive any data from server!");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // Dismiss the progress dialog
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    // Runs even when the fetch failed, and then shows an empty list.
                    populateListview();
                }

            }


            /**
             * Opens DisplaySubs for the selected project, passing its ID as the "holdpid" extra.
             */
            public void getsublist(View v) {

                Intent myIntent = new Intent(this, DisplaySubs.class);
                if (holdsel != null) {

                    // Narrows the Long position to an int index; for example, holdsel 2 picks
                    // projectIds.get(2).
                    Integer i = (int) (long) holdsel;
                    myIntent.putExtra("holdpid", projectIds.get(i));
                    lv.clearFocus();
                    this.startActivity(myIntent);

                } else {

                    // Builds a custom toast: an info icon followed by white 18sp text, shown near
                    // the bottom of the screen raised by a 160-pixel offset.
                    LinearLayout toastLayoutclr = new LinearLayout(this);
                    TextView text = new TextView(this);
                    text.setTextColor(getResources().getColor(R.color.White));
                    text.setTextSize(18);
                    text.setGravity(Gravity.BOTTOM);
                    text.setText("  Please select a project first.");
                    ImageView image = new ImageView(this);
                    image.setImageResource(R.drawable.info);

                    toastLayoutclr.addView(image);
                    toastLayoutclr.addView(text);

                    Toast toast = new Toast(this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(toastLayoutclr);
                    toast.setGravity(Gravity.BOTTOM, 0, 160);
                    // Displaying toast
                    toast.show();
                }
            }

    /**
     * Same selection check as getsublist, but opens TakePic with the project ID.
     */
    public void getcam(View v) {
        Intent myIntent = new Intent(this, TakePic.class);
            if (holdsel != null) {

            Integer i = (int) (long) holdsel;
            myIntent.putExtra("holdpid", projectIds.get(i));
            lv.clearFocus();
            this.startActivity(myIntent);

        } else {

            LinearLayout toastLayoutclr = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setTextColor(getResources().getColor(R.color.White));
            text.setTextSize(18);
            text.setGravity(Gravity.BOTTOM);
            text.setText("  Please select a project first.");
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.info);

            toastLayoutclr.addView(image);
            toastLayoutclr.addView(text);

            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayoutclr);
            toast.setGravity(Gravity.BOTTOM, 0, 160);
            // Displaying toast
            toast.show();
        }
    }


    /**
     * Same selection check, opening AddContact with the project ID.
     */
    public void getadd(View v) {
        Intent myIntent = new Intent(this, AddContact.class);
        if (holdsel != null) {

            Integer i = (int) (long) holdsel;
            myIntent.putExtra("holdpid", projectIds.get(i));
            lv.clearFocus();
            this.startActivity(myIntent);
        } else {

            LinearLayout toastLayoutclr = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setTextColor(getResources().getColor(R.color.White));
            text.setTextSize(18);
            text.setGravity(Gravity.BOTTOM);
            text.setText("  Please select a project first.");
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.info);

            toastLayoutclr.addView(image);
            toastLayoutclr.addView(text);

            Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayoutclr);
            toast.setGravity(Gravity.BOTTOM, 0, 160);
            // Displaying toast
            toast.show();
        }
    }


    /**
     * Opens OpenWeather, which needs no selected project.
     */
    public void getweather(View v) {
        Intent myIntent = new Intent(this, OpenWeather.class);

            lv.clearFocus();
            this.startActivity(myIntent);

    }

/**
 * Opens the selected project's files page in a browsing app. The query carries the stored userkey
 * and the project ID, as in prefix=<userkey>&pid=57.
 */
public void getfiles(View v){



    if (holdsel != null) {

        Integer i = (int) (long) holdsel;
        Integer pid = projectIds.get(i);

        // The userkey is read from preferences here because no field holds it.
        String userkey = PreferenceManager.getDefaultSharedPreferences(this).getString("userkey", "not found");

        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        myIntent.setData(Uri.parse(pfiles + userkey + "&pid=" + pid));
        this.startActivity(myIntent);
    }
    else {

        LinearLayout toastLayoutclr = new LinearLayout(this);
        TextView text = new TextView(this);
        text.setTextColor(getResources().getColor(R.color.White));
        text.setTextSize(18);
        text.setGravity(Gravity.BOTTOM);
        text.setText("  Please select a project first.");
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.info);

        toastLayoutclr.addView(image);
        toastLayoutclr.addView(text);

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayoutclr);
        toast.setGravity(Gravity.BOTTOM, 0, 160);
        // Displaying toast
        toast.show();
    }
    }


        }
