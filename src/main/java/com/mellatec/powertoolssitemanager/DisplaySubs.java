/*
 * Lists the subcontractors on one project and lets the user email, phone, view the scope of, or
 * open the contacts of the selected one. onCreate resolves the project id from the intent or the
 * Globals singleton and starts GetSubsList, which fetches the list sorted by name. getabc and
 * getcsi refetch it by name or by CSI code and swap which sort button is visible. Each fetch ends
 * in populateListview, which rebuilds five parallel lists indexed by row position and clears the
 * selection. URL1 is shared: list fetches and logit both read it, and each caller assigns it just
 * before starting its task.
 */
package com.mellatec.powertoolssitemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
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

public class DisplaySubs extends Activity {

	public static Integer holdit = 0;
	public static Integer holdap = 0;
	public Integer holdpid;
	public Integer conpid;
	/**
	 * Selected row position (see the click listener); reset to null on every list reload so an old
	 * row never indexes the new lists.
	 */
	public Long holdsel;
	String [] holdarray = new String[3];
	ProgressDialog pDialog;
	private ArrayList<subslist> subscontactlist;
	/**
	 * emails, phones, vendorIds, scopes and jobCompanyIds are parallel: index i of each belongs to
	 * row i of the ListView.
	 */
	ArrayList<String> emails = new ArrayList<String>();
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<Integer> vendorIds = new ArrayList<Integer>();
	ArrayList<String> scopes = new ArrayList<String>();
	ArrayList<Integer> jobCompanyIds = new ArrayList<Integer>();
	private ListView lv;
	/**
	 * Holds the list URL during fetches and the log URL during logging; the GET and POST tasks
	 * both read it in doInBackground.
	 */
	private String URL1 = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_display_subs);

		// Initially the CSI sort button is shown
		Button btnCsi = (Button)findViewById(R.id.getcsi);
		btnCsi.setVisibility(View.VISIBLE);

		// All loading happens inside this check; on older versions the list stays empty and every
		// button shows the prompt toast.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			subscontactlist = new ArrayList<subslist>();
			// Get the intent for project id
			Intent intent = getIntent(); 
			holdpid = intent.getIntExtra("holdpid", 0);
			Globals gv = Globals.getInstance();
			
			int holdpp=gv.getData();
			// 0 means the intent carried no project id, so the last id stored in Globals is used
			// instead. Example: opening with holdpid 42 stores 42, and a later launch without the
			// extra reads back 42. If nothing was stored yet, Globals returns 0 and the list is
			// requested with pid=0.
			if (holdpid == 0)
			{
				holdpid=holdpp;
			}
			else
			{
				gv.setData(holdpid);
			}

			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String userkey = sharedpreferences.getString("userkey","not found");
			// Same request getabc makes, so the first load matches the visible CSI button.
			URL1 = "https://www.contractorapp.example/mobile/sublist.aspx?prefix=" + userkey + "&sort=a&pid=" + holdpid;
			new GetSubsList().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{    
		switch (item.getItemId())
		{
		case android.R.id.home:
			// If home button is clicked go to the parent activity
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Rebuilds the rows from subscontactlist after each fetch. The parallel lists and the
	 * selection are cleared first because this runs again after every sort change; otherwise new
	 * rows would be appended after the old ones and positions would point to the wrong
	 * subcontractor.
	 */
	private void populateListview()
	{
		lv = (ListView)findViewById(R.id.listview);
		// Clear the lists first
		phones.clear();
		emails.clear();
		vendorIds.clear();
		scopes.clear();
		jobCompanyIds.clear();
		holdsel = null;
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i=0;i<subscontactlist.size();i++)
		{
			phones.add((subscontactlist.get(i).getphone()));
			emails.add((subscontactlist.get(i).getemail()));
			vendorIds.add((subscontactlist.get(i).getapid()));
			scopes.add((subscontactlist.get(i).getscope()));
			jobCompanyIds.add((subscontactlist.get(i).getjcid()));

			String phone = (subscontactlist.get(i).getphone());
			String formattedphone = PhoneNumberUtils.formatNumber(phone);

			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("company", subscontactlist.get(i).getcompany());
			// Contact name and role share the second line, joined by a comma and space.
			temp.put("contact", subscontactlist.get(i).getcontact() + ", " + subscontactlist.get(i).getrole());
			temp.put("phoneemail", "PH: " + formattedphone + ", E: " + subscontactlist.get(i).getemail());
			// Map order doesn't matter; the from and to arrays below pair each key with its view
			// id.
			temp.put("csi", subscontactlist.get(i).getcsi());

			list.add(temp);
		}
		// Custom adapter
		 SimpleAdapter adapter = new SimpleAdapter(DisplaySubs.this, list, R.layout.listview_item_row, 
				 new String[] { "company", "contact","phoneemail","csi" }, 
				 new int[] {R.id.company, R.id.contact, R.id.phoneemail, R.id.csi });

		 // Populate the ListView
		lv.setAdapter(adapter);

        // ListView Item Click Listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	// SimpleAdapter's item id equals the row position, so storing the id gives a valid
        	// index into the parallel lists.
        	public void onItemClick(AdapterView parent, View v, int position, long id)
        	{
        		holdsel = id;
        	}
        });
	}
	
	// Function get called when the email button is pressed.
	public void getemail(View view)
	{
		// If a list item is previously selected
		if (holdsel != null)
		{
			// One position selects both the email and the job company id, which is sent as
			// apid.
			Integer position = (int)(long)holdsel;
			String email = emails.get(position);
			Integer apid = jobCompanyIds.get(position);
			SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String useremail = sharedpreferences.getString("useremail","not found");
			// This log URL adds apid and has a space after Email:, which the rebuild below encodes
			// as %20.
			URL1 = "https://www.contractorapp.example/mobile/droidlog.aspx?prefix=" + sharedpreferences.getString("userkey","not found") + "&u=" + sharedpreferences.getString("userid","not found") + "&t=Email: " + email + "&pid=" + holdpid + "&apid=" + apid;
			// clean up urls
			try
			{
				//noinspection NewApi
				java.net.URL url = new java.net.URL(URL1);
				// Splitting with URL and rejoining with the multi-argument URI constructor quotes
				// illegal characters per component; on either exception URL1 keeps the raw string.
				java.net.URI uri = new java.net.URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				URL1 = uri.toURL().toString();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			// URISyntaxException from URI
			catch (URISyntaxException e){
				e.printStackTrace();
			}
			// end clean up urls
			Intent intent = new Intent(Intent.ACTION_SEND); 
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_CC, new String[]{useremail});

			try
			{      
				// Logging sits inside the try, so it runs only when the chooser started; with no
				// email app the toast shows and nothing is logged.
				startActivity(Intent.createChooser(intent, "Send mail..."));
				// Log to Database
				new logit().execute();
			}
			catch (android.content.ActivityNotFoundException ex)
			{
				Toast.makeText(DisplaySubs.this, "There are no email clients installed.", 
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// Same prompt toast as the other buttons, with larger text and raised 150 px.
			LinearLayout layout = new LinearLayout(DisplaySubs.this);
			TextView tv = new TextView(DisplaySubs.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(18);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplaySubs.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);

			Toast toast = new Toast(DisplaySubs.this);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.show();
		}
	}
	
	public void getphone(View view)
	{
		if (holdsel != null)
		{
			Integer position = (int)(long)holdsel;
			Integer apid = jobCompanyIds.get(position);
			// Trim removes only outer spaces; inner ones stay and are encoded by the rebuild.
			final String phone = phones.get(position).trim();
			//Get preferences
			SharedPreferences sharedpreferences= PreferenceManager.getDefaultSharedPreferences(this);

			// Example: phone 555 1234, pid 42 and apid 9 end the URL with &t=Phone: 555
			// 1234&pid=42&apid=9 before encoding.
			URL1 = "https://www.contractorapp.example/mobile/droidlog.aspx?prefix=" + sharedpreferences.getString("userkey","not found") + "&u=" + sharedpreferences.getString("userid", "not found")+"&t=Phone: " + phone + "&pid=" + holdpid + "&apid=" + apid;
			// clean up urls
			try
			{
				java.net.URL url = new java.net.URL( URL1 );
				java.net.URI uri = new java.net.URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				URL1 = uri.toURL().toString();
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			// URISyntaxException from the URI constructor
			catch (URISyntaxException e) 
			{ 
				e.printStackTrace();
			}
			// end clean up urls
			Intent intent = new Intent(Intent.ACTION_CALL);
			// tel: uses the trimmed raw number, not the formatted display text.
			intent.setData(Uri.parse("tel:" + phone));
			// ACTION_CALL dials immediately; if startActivity throws, logit below never starts.
			startActivity(intent);
			//Write log to DB
			new logit().execute();
		}
		else
		{
			LinearLayout layout = new LinearLayout(DisplaySubs.this);
			TextView tv = new TextView(DisplaySubs.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(18);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplaySubs.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);

			Toast toast = new Toast(DisplaySubs.this);
			// No duration is set, so Toast's default short duration applies.
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.show();
		}
	}
	
	/**
	 * Opens DisplayContacts for the selected row, sending its vendor id as holdap (the apid of
	 * that screen's list request) and holdpid as the project id for its logs.
	 */
	public void getcons(View view)
	{
		if (holdsel != null)
		{
			Intent intent = new Intent(this, DisplayContacts.class);
			Integer position = (int)(long)holdsel;
			intent.putExtra("holdap", vendorIds.get(position));
			intent.putExtra("holdpid",holdpid);
			startActivity(intent);
		}
		else
		{
			LinearLayout layout = new LinearLayout(DisplaySubs.this);
			TextView tv = new TextView(DisplaySubs.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(16);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplaySubs.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);

			Toast toast = new Toast(DisplaySubs.this);
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.show();
		}
	}
		
	// To display the scope of work
	public void getscope(View v)
	{
		if (holdsel != null)
		{
			Integer position = (int)(long)holdsel;
			String scope = scopes.get(position);

			// Shows the row's scope text; both buttons have empty listeners, so either one just
			// closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle("Scope of work")
			.setMessage(scope)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// no code need to do anything
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// no code need to do anything
				}
			})
			.setIcon(R.drawable.ic_launcher)
			.show();
		}
		else
		{
			LinearLayout layout = new LinearLayout(DisplaySubs.this);
			TextView tv = new TextView(DisplaySubs.this);
			tv.setTextColor(this.getResources().getColor(R.color.RoyalBlue));
			tv.setTextSize(16);
			tv.setGravity(Gravity.BOTTOM);
			tv.setText("  Please select a contact first.");
			ImageView img = new ImageView(DisplaySubs.this);
			img.setImageResource(R.drawable.info);
			layout.addView(img);
			layout.addView(tv);

			Toast toast = new Toast(DisplaySubs.this);
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 150);
			toast.show();
		}
	}
	
	// Show ABC
	// Get the ABC ordered contractor list. Call when the ABC button is pressed
	public void getabc(View view)
	{
		// Refetches in name order. GetSubsList clears the old rows and populateListview resets the
		// selection, so a row picked before the sort change is dropped.
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userkey = sharedpreferences.getString("userkey","not found");
		URL1 = "https://www.contractorapp.example/mobile/sublist.aspx?prefix=" + userkey + "&sort=a&pid=" + holdpid;
		new GetSubsList().execute();
		// Show the CSI button
		Button btnCsi = (Button)findViewById(R.id.getcsi);
		// Buttons swap at once, before the fetch completes, so only the opposite sort is offered.
		btnCsi.setVisibility(View.VISIBLE);
	    // Hide the ABC button
		Button btnAbc = (Button)findViewById(R.id.getabc);
		btnAbc.setVisibility(View.INVISIBLE);
	}

	// Show CSI
	// Get the CSI, trade wise contractors list. Call when the CSI button is pressed
	public void getcsi(View view)
	{
		SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userkey = sharedpreferences.getString("userkey","not found");
		// Differs from getabc only in sort=c and in which button is shown.
		URL1 = "https://www.contractorapp.example/mobile/sublist.aspx?prefix=" + userkey + "&sort=c&pid=" + holdpid;
		new GetSubsList().execute();
		// Hide the CSI button
		Button btnCsi = (Button)findViewById(R.id.getcsi);
		btnCsi.setVisibility(View.INVISIBLE);
		// Show the ABC button
		Button btnAbc = (Button)findViewById(R.id.getabc);
		btnAbc.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts URL1 to log an email or call; the response is returned and ignored.
	 */
	private class logit extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0)
		{
			servicehandler sh = new servicehandler();
			return sh.makeServiceCall(URL1, servicehandler.POST);
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);	
		}
	}

    /**
     * Fetches and parses the subcontractor list; started by onCreate, getabc and getcsi.
     */
    private class GetSubsList extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DisplaySubs.this);
            pDialog.setMessage("Fetching list of subcontractors...");
            pDialog.setCancelable(false);
            pDialog.show();
        }    
        @Override
        protected Void doInBackground(Void... arg0)
        {
        	servicehandler sh = new servicehandler();   
        	// Making a request to url and getting response
        	String jsonStr = sh.makeServiceCall(URL1, servicehandler.GET);
			// Cleared before parsing so a refetch replaces rather than appends; a null or bad
			// response leaves the list empty or partial.
			subscontactlist.clear();
        	if (jsonStr != null)
        	{
        		try
        		{
        			JSONArray jsonarray = new JSONArray(jsonStr);

        			for (int i = 0; i < jsonarray.length(); i++)
        			{
        				// Each object needs company, contact, phone, email, lintapvendorid,
        				// lintJobCompaniesID, scope, csi and role; one missing or mistyped key
        				// throws JSONException, ending the loop with the rows parsed so far.
        				JSONObject jsonobject = (JSONObject) jsonarray.get(i);
        				subslist subs = new subslist(jsonobject.getString("company"),
        						jsonobject.getString("contact"),
        						jsonobject.getString("phone"),
        						jsonobject.getString("email"),
        						jsonobject.getInt("lintapvendorid"),
        						jsonobject.getInt("lintJobCompaniesID"),
        						jsonobject.getString("scope"),
        						jsonobject.getString("csi"),
        						jsonobject.getString("role"));
        				subscontactlist.add(subs);
        			}
        		}
        		catch (JSONException e)
        		{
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
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
			// Runs on the UI thread after every fetch, failed ones included, so the rows match the
			// latest response.
			populateListview();
        }
    }
}
