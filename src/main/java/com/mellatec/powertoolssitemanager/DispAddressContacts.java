/*
 * Shows the contacts of one vendor and lets the user email or call a tapped contact. onCreate
 * builds the request query from the saved user key and the "holdap" intent extra, then starts
 * GetContactList. GetContactList parses the JSON response into subscontactlist in the background
 * and hands off to populateListview on the UI thread. populateListview builds the rows and fills
 * the phones and emails lists in the same order. A tapped row's position is kept in holdsel, which
 * getemail1 and getphone1 use to index those lists, and they show a toast when no row has been
 * tapped.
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

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DispAddressContacts extends Activity {

	/**
	 * Shown by GetContactList before the request and dismissed in its onPostExecute; it is not
	 * cancelable, so it covers the screen until the load ends.
	 */
	ProgressDialog pDialog;
	/**
	 * Filled by populateListview in row order and read by the email and call handlers at index
	 * holdsel.
	 */
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> emails = new ArrayList<String>();
	ArrayList<Integer>vendorIds=new ArrayList<Integer>();
	/**
	 * Holds the contacts parsed from the response; populateListview reads it after the load
	 * finishes.
	 */
	private ArrayList<contactaddress> subscontactlist;
	
	private ListView lv1;
	private Integer holdpid;
	/**
	 * Null until a row is tapped; the email and call handlers check this before indexing.
	 */
	private Long holdsel;
	public String holdph;
	public String URL1;
	/**
	 * onCreate completes this query with the user key and the vendor id.
	 */
	private String URL2 = "https://www.contractor-portal.example/mobilebid/addresscontacts.aspx?"+"prefix=";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);	
        setContentView(R.layout.activity_display_contacts);

        getActionBar().setDisplayHomeAsUpEnabled(true);
		subscontactlist = new ArrayList<contactaddress>();
		// A missing extra gives 0, which is still sent as the apid value.
		int holdap=getIntent().getIntExtra("holdap", 0);
		holdpid=getIntent().getIntExtra("holdpid", 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When no key is saved, the literal "not found" is sent as the prefix.
		String userkey =prefs.getString("userkey", "not found");

		// With the key "abc" and holdap 42, the query ends in "prefix=abc&apid=42".
		URL2=URL2+userkey+"&"+"apid="+holdap;
		// The request runs off the UI thread; the rows appear only when onPostExecute calls
		// populateListview.
		new GetContactList().execute();// get somthin ready to go
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Returns to the parent activity declared for this screen.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	     
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}			
	
	private class logit extends AsyncTask<String, String, String> {
		/*
		 * Requests URL1 in the background; the result is not used.
		 */
   		@Override
   		protected void onPreExecute() {
   			super.onPreExecute();
   		}

		@Override
		protected String doInBackground(String... params) {
			servicehandler sh = new servicehandler();

			// Making a request to url and getting response
			return sh.makeServiceCall(URL1, servicehandler.POST);
		}
   
		@Override
   		protected void onPostExecute(String result) {
   			super.onPostExecute(result);
   		}
   
	}
	
/*
 * Loads the contacts of the selected vendor and fills the list view.
 */
	    private class GetContactList extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(DispAddressContacts.this);
				pDialog.setMessage("Fetching list of contacts...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				servicehandler sh = new servicehandler();

				// Making a request to url and getting response
				String jsonStr = sh.makeServiceCall(URL2, servicehandler.GET);

				// A null response skips parsing, so the list stays empty and the screen shows no
				// rows.
				if (jsonStr != null) {
					try {
						// The response must be a JSON array of objects, and each object needs all
						// four keys, because getString throws JSONException when a key is missing.
						JSONArray jsonArr = new JSONArray(jsonStr);
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject c =(JSONObject) jsonArr.get(i);
							String txtContact = c.getString("txtContact");
							String txtPhoneNumber = c.getString("txtPhoneNumber");
							String txtEmailAddress = c.getString("txtEmailAddress");
							String txtRole = c.getString("txtRole");
							
							// adding items to array list
							contactaddress  cl= new contactaddress(txtContact, txtPhoneNumber, txtEmailAddress,txtRole );
		
							// This list is never cleared. It is filled once, by the single
							// GetContactList run started in onCreate.
							subscontactlist.add(cl);
						}
					} catch(JSONException e) {
						// A parse failure ends the loop early: contacts added before the bad entry
						// stay and later ones are dropped, so the screen still loads with a
						// partial list.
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
				// This runs on the UI thread after subscontactlist is complete, so the views can
				// be touched here.
				populateListview();
			}

		
		}
	    
	    
			/**
			 * Builds one row per contact and fills phones and emails, so index
			 * i matches list position i. These lists are appended to, not cleared, so the match
			 * holds only while this runs once per instance.
			 */
			private void populateListview() {
				
		        lv1= (ListView) findViewById(R.id.listview1);
		        String phone;
		        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		        
		        for (int i = 0; i < subscontactlist.size(); i++)
		        {
		        	phones.add(subscontactlist.get(i).getphone());
		        	emails.add(subscontactlist.get(i).getemail());
		        	
		        	// The formatted number is for display only; the raw number kept in phones is
		        	// the one dialed.
		        	phone=PhoneNumberUtils.formatNumber(subscontactlist.get(i).getphone());
		        	HashMap<String, String> temp = new HashMap<String, String>();
		            temp.put("contact", subscontactlist.get(i).getcontact());
		            temp.put("csi", subscontactlist.get(i).getrole());
		            // Each row's third line reads "PH: <formatted number>, E: <email>".
		            temp.put("phoneemail", "PH: "+phone+", E: "+subscontactlist.get(i).getemail());
		            list.add(temp);

		        }
		        
		        // Create the list adapter
		        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_item_row, 
		                    new String[] { "contact", "csi","phoneemail"}, new int[] { R.id.contact,R.id.csi, R.id.phoneemail});
		        // The adapter matches keys to view ids by position in the two arrays, so "csi"
		        // fills R.id.csi with the contact's role.
		        lv1.setAdapter(adapter);
		         
		        
		         
		        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		             @Override
		             public void onItemClick(AdapterView<?> parent, View itemClicked, int position,long id) {
		                     // The position is widened to Long; the handlers convert it back with
		                     // intValue before indexing.
		                     holdsel=0L+position;  

		                     }
		         });
		    
		}
			public void getemail1(View v) throws URISyntaxException
			{ 

				// holdsel is only set by a row tap, so once it is set its index lies within
				// emails.
				if (holdsel!=null){
			        Intent i = new Intent(Intent.ACTION_SEND);
			        String email=emails.get(holdsel.intValue());
			        // The "message/rfc822" type limits the chooser to apps that send email
			        // messages.
			        i.setType("message/rfc822");
				    i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
				    i.putExtra(Intent.EXTRA_SUBJECT , "");
				    i.putExtra(Intent.EXTRA_TEXT , "");   
			        
			        // If no app can take the intent, ActivityNotFoundException is caught and a
			        // short toast is shown.
			        try {
			                   startActivity(Intent.createChooser(i, "Send email..."));
			        } catch (android.content.ActivityNotFoundException ex) {
			                   Toast.makeText(this, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
			          }		        
				}else{
					  // With no selection, a custom toast is built from an icon and blue text and
					  // placed near the bottom of the screen.
					  LinearLayout errlayout = new LinearLayout(this);
					  TextView tv = new TextView(this);
					  tv.setTextColor(getResources().getColor(R.color.RoyalBlue));	
					  tv.setTextSize(14);
					  tv.setGravity(Gravity.BOTTOM); 
					  tv.setText("  Please select a contact first."); 		
					  
					  ImageView img = new ImageView(this);  
					  img.setImageResource(R.drawable.info);
					  errlayout.addView(img); 
					  errlayout.addView(tv);  
			    	  Toast myToast = new Toast(this);
			    	  myToast.setDuration(Toast.LENGTH_LONG);
			    	  myToast.setView(errlayout);
			    	  myToast.setGravity(Gravity.BOTTOM,0,135);
			    	  myToast.show();
				}
			}
			
			public void getphone1(View v) { 
				if (holdsel!=null){
			        // Trimming removes any spaces around the stored number before the tel: URI is
			        // built.
			        String mblnum=phones.get(holdsel.intValue()).trim();
					// ACTION_CALL places the call directly instead of only opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+mblnum)); 
					this.startActivity(intent);
				}else{
					  LinearLayout errlayout = new LinearLayout(this);
					  TextView tv = new TextView(this);
					  tv.setTextColor(getResources().getColor(R.color.RoyalBlue));	
					  tv.setTextSize(14);
					  tv.setGravity(Gravity.BOTTOM); 
					  tv.setText("  Please select a contact first."); 		
					  
					  ImageView img = new ImageView(this);  
					  img.setImageResource(R.drawable.info);
					  errlayout.addView(img); 
					  errlayout.addView(tv);  
			    	  Toast myToast = new Toast(this);
			    	  myToast.setDuration(Toast.LENGTH_LONG);
			    	  myToast.setView(errlayout);
			    	  myToast.setGravity(Gravity.BOTTOM,0,135);
			    	  myToast.show();
				}
			}

}
