/*
 * Shows the contacts for one vendor on a project and lets the user email or phone the selected
 * one. onCreate builds the list URL from the saved user key and the holdap extra. GetContactList
 * then fetches a JSON array in the background and turns it into contactlist objects. Back on the
 * UI thread, populateListview fills the ListView and the parallel phones, emails and vendorIds
 * lists. A row click stores its id in holdsel, which getemail1 and getphone1 use to index those
 * lists; each then builds URL1 and starts logit, which posts URL1 to the server.
 */
package com.mellatec.powertoolssitemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayContacts extends Activity {

	/**
	 * Last clicked row id; null until a row is tapped, which is what the email and phone buttons
	 * check before indexing the lists.
	 */
	private Long holdsel;
	/**
	 * Project id from the launching intent, 0 when the extra is missing; sent as pid in each log
	 * URL.
	 */
	private Integer holdpid;
	ProgressDialog pDialog;
	private ArrayList<contactlist> subscontactlist;
	private ListView lv1;
	ArrayList<String> emails = new ArrayList<String>();
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<Integer> vendorIds = new ArrayList<Integer>();
	public String holdph;
	/**
	 * Log URL built by getemail1 or getphone1; logit reads this field when its background step
	 * runs, so it must be assigned before logit is started.
	 */
	public String URL1;
	/**
	 * Base list URL; onCreate appends the user key and apid, so the field holds the full request
	 * only after onCreate.
	 */
	private String URL2 = "https://www.contractorapp.example/mobile/droidcontactlist.aspx?prefix=";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_display_contacts);
		
		// All loading happens inside this check; on older versions the layout shows with an empty
		// list and holdsel stays null.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			subscontactlist = new ArrayList<contactlist>();
			
			Intent intent = getIntent();
			// Vendor id passed by the caller (DisplaySubs sends the vendor id of its selected
			// row); 0 if absent.
			Integer holdap = intent.getIntExtra("holdap", 0);
			holdpid = intent.getIntExtra("holdpid",0);
			
			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// A missing key is not detected here; the literal default text goes into the URL.
			String userkey = sharedpreferences.getString("userkey","not found");
			// Example: key abc and holdap 7 give a request ending in prefix=abc&apid=7.
			URL2 = URL2 + userkey + "&apid=" + holdap;	
			// The fetch runs off the UI thread; the ListView stays empty until onPostExecute calls
			// populateListview.
			new GetContactList().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Runs on the UI thread after GetContactList finishes. phones, emails and vendorIds are filled in
	 * row order, so one row position indexes all three.
	 */
	private void populateListview() {

		lv1=(ListView)findViewById(R.id.listview1);
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i=0;i<subscontactlist.size();i++) {
			phones.add((subscontactlist.get(i).getphone()));
			emails.add((subscontactlist.get(i).getemail()));
			vendorIds.add((subscontactlist.get(i).getapid()));
			String ph = (subscontactlist.get(i).getphone());
			// Only the displayed text is formatted; the raw number stays in phones for dialing
			// and logging.
			String phonen = PhoneNumberUtils.formatNumber(ph);

			// Each map is one row; SimpleAdapter copies each key's value into the view with the
			// matching id in listview_item_row.
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("company", subscontactlist.get(i).getcontact());
        	temp.put("contact", subscontactlist.get(i).getcompany());
        	temp.put("csi", subscontactlist.get(i).getrole());
			temp.put("phoneemail", "PH: " + phonen +", E: " + subscontactlist.get(i).getemail());
			
            list.add(temp);
		}

        /**************** Create Custom Adapter *********/
		 SimpleAdapter adapter = new SimpleAdapter(DisplayContacts.this, list, R.layout.listview_item_row, 
				 new String[] { "company", "contact","csi","phoneemail" }, 
				 new int[] {R.id.company, R.id.contact, R.id.csi, R.id.phoneemail });
        /*****************************************************/
        lv1.setAdapter(adapter);
		// SimpleAdapter returns the row position as the item id, so holdsel holds the position
		// used to index phones and emails.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public void onItemClick(AdapterView parent, View v, int position, long id) {
	        	holdsel = id;
			}
	    });
	}

	/**
	 * Opens an email chooser addressed to the selected contact with the user's own address in CC,
	 * then logs the action; without a selection it only shows the prompt toast. URISyntaxException
	 * from the URL rebuild is declared rather than caught, so it reaches the caller.
	 */
	public void getemail1(View view) throws URISyntaxException {
	
		if(holdsel != null)
		{
		// Unboxes the Long id and narrows it to an int index.
		Integer position = (int)(long)holdsel;
		String email = emails.get(position);
		
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userkey = sharedpreferences.getString("userkey","not found");
		String useremail = sharedpreferences.getString("useremail","not found");
		String userid = sharedpreferences.getString("userid","not found");
		// Values are concatenated raw, so spaces or other illegal characters in the email or key
		// give an invalid URL until the next step rebuilds it.
		URL1 = "https://www.contractorapp.example/data/droidlog.aspx?prefix=" + userkey + "&u=" + userid + "&t=Email:" + email + "&pid=" + holdpid;
		// clean up urls
	  	 try {
	  		 //noinspection NewApi
			java.net.URL url = new java.net.URL( URL1 );
			// Parsing through URL splits the string into components, and the seven-argument URI
			// constructor percent-encodes characters illegal in each one, e.g. a space in the
			// query becomes %20.
			java.net.URI uri = new java.net.URI(
			    url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			URL1 = uri.toURL().toString();
		} catch (MalformedURLException e) {
			// On a malformed URL, URL1 keeps the unencoded string and the log call still runs with
			// it.
			e.printStackTrace();
		}
		// end clean up urls
		Intent i = new Intent(Intent.ACTION_SEND); 
		// message/rfc822 limits the chooser to apps that handle email messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT, "");
		i.putExtra(Intent.EXTRA_CC, new String[]{useremail});
		
		try {       
		    // ActivityNotFoundException from the chooser is caught below and turned into a short
		    // toast.
		    startActivity(Intent.createChooser(i, "Send email..."));
		} catch (android.content.ActivityNotFoundException ex) {
		    Toast.makeText(DisplayContacts.this, 
		    "There are no email clients installed.", 
		    Toast.LENGTH_SHORT).show();
		}
	
		// Runs after the try/catch, so the press is logged whether or not an email app was found.
		new logit().execute();
		}
		else
		{
			// Custom toast: info icon followed by the prompt text, raised 135 px from the bottom.
			LinearLayout layout = new LinearLayout(DisplayContacts.this);
			TextView tv = new TextView(DisplayContacts.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(14);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplayContacts.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);
	
			Toast toast = new Toast(DisplayContacts.this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 135);
			toast.show();
		}
	}
	/**
	 * Dials the selected contact directly and logs the call. The number is trimmed so leading or
	 * trailing spaces reach neither the tel: URI nor the log text.
	 */
	public void getphone1(View view) {

		if(holdsel != null)
		{
		//Get the selected position
        Integer position = (int)(long)holdsel;
		final String phonenumber = phones.get(position).trim();
		//Log to database
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userkey = sharedpreferences.getString("userkey","not found");
		String userid = sharedpreferences.getString("userid","not found");
		// Same log endpoint as getemail1 with t=Phone:<number>; here URISyntaxException is caught
		// instead of declared.
		URL1 = "https://www.contractorapp.example/data/droidlog.aspx?prefix=" + userkey + "&u=" + userid + "&t=Phone:" + phonenumber + "&pid=" + holdpid;
		// clean up urls
	  	 try {
	  		 //noinspection NewApi
			java.net.URL url = new java.net.URL( URL1 );
			java.net.URI uri = new java.net.URI(
			    url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			URL1 = uri.toURL().toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// end clean up urls
	  	//Call phone number
		Intent intent = new Intent(Intent.ACTION_CALL);
	   	// ACTION_CALL places the call without a confirm screen, which needs the CALL_PHONE
	   	// permission.
	   	intent.setData(Uri.parse("tel:" + phonenumber));
	   	startActivity(intent);
		// Starts only after startActivity returns; if the call activity cannot start, the
		// exception ends the method before logging.
		new logit().execute();
		}
		else
		{
			LinearLayout layout = new LinearLayout(DisplayContacts.this);
			TextView tv = new TextView(DisplayContacts.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(14);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplayContacts.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);

			Toast toast = new Toast(DisplayContacts.this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 135);
			toast.show();
		}
		
		
	}
	
	  /**
	   * Fire-and-forget POST of URL1; the response string is returned but onPostExecute does
	   * nothing with it.
	   */
	  private class logit extends AsyncTask<String, String, String> {
		  @Override
		  protected void onPreExecute() {
			  super.onPreExecute();
		  }
		  @Override
		  protected String doInBackground(String... arg0) {
			  servicehandler sh = new servicehandler();
			  return sh.makeServiceCall(URL1, servicehandler.POST);
		  }
		  @Override
		  protected void onPostExecute(String result) {
			  super.onPostExecute(result);	
		  }
	  }

	/**
	 * Loads the contact list once: shows a non-cancelable progress dialog, GETs URL2, parses it,
	 * then hands over to populateListview on the UI thread.
	 */
	private class GetContactList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(DisplayContacts.this);
			pDialog.setMessage("Fetching list of contacts...");
			pDialog.setCancelable(false);
			pDialog.show();
		}    
		@Override
		protected Void doInBackground(Void... arg0) {
			servicehandler sh = new servicehandler();
			
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(URL2, servicehandler.GET);
			// A null response is treated as no data; the list stays empty and an empty ListView is
			// shown.
			if (jsonStr != null) {
				try {
					JSONArray jsonarray = new JSONArray(jsonStr);
					for (int i = 0; i < jsonarray.length(); i++) {
						// Every element must be an object with company, contactname, contactphone,
						// contactemail, lintapvendorid and role; a missing key or wrong type
						// throws JSONException and the loop stops, keeping rows already added.
						JSONObject jsonobject = (JSONObject) jsonarray.get(i);
						contactlist contacts = new contactlist(
								jsonobject.getString("company"),
								jsonobject.getString("contactname"),
								jsonobject.getString("contactphone"),
								jsonobject.getString("contactemail"),
								jsonobject.getInt("lintapvendorid"), 
								jsonobject.getString("role"));
									// Written on the background thread; AsyncTask makes these
									// writes visible to onPostExecute.
									subscontactlist.add(contacts);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else 
			{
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
			// Called after a failed fetch too, so the list is built from whatever was parsed.
			populateListview();
		}
	}

}
