/*
 * Lists subcontractor companies fetched from a web service and lets the user email or call the
 * tapped company, or open its contacts in DispAddressContacts. onCreate settles the project id
 * from the intent or from Globals, builds the request from the saved user key and starts
 * GetAddressSubsList. That task parses the JSON response into subscontactlist in the background
 * and calls populateListview, which rebuilds the rows and the parallel lists that are indexed by
 * the tapped position in holdsel. The getcsi and getabc buttons switch between two queries, swap
 * which button is visible and reload. Email and call also start logit, which sends a POST to the
 * current URL1.
 */
package com.mellatec.powertoolssitemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*  
 *   Shows the list of subcontractors and lets the user call or email a
 *   selected company or open its contacts.
 */

public class DispAddressSubs extends Activity {
	
	/**
	 * Shown by each GetAddressSubsList run and dismissed in its onPostExecute; it is not
	 * cancelable, so input is blocked during a load.
	 */
	ProgressDialog pDialog;
	/**
	 * phones, emails, vendorIds and scopes are refilled together by populateListview, so index i
	 * in each matches row i.
	 */
	ArrayList<String> phones = new ArrayList<String>();
	ArrayList<String> emails = new ArrayList<String>();
	
	String[] holdarray=new String[3];
	ArrayList<Integer>vendorIds=new ArrayList<Integer>();
	ArrayList<String> scopes = new ArrayList<String>();
	ArrayList<Integer>jobCompanyIds=new ArrayList<Integer>();
	
	/**
	 * Cleared at the start of every load and refilled from the response.
	 */
	private ArrayList<complist> subscontactlist;
	
	private ListView lv;
	public Integer holdpid;
	/**
	 * Null until a row is tapped, and reset to null on every reload.
	 */
	public Long holdsel;
	/**
	 * holdit is assigned 0 here, before its own declaration; that later declaration has no
	 * initializer, so both holdap and holdit start at 0.
	 */
	public static Integer holdap = holdit = 0;
	public Integer conpid;
	public static Integer holdit;
	/**
	 * Set by onCreate, getabc or getcsi; logit posts to whichever query was set last.
	 */
	private String URL1="";
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);	


        setContentView(R.layout.activity_dispaddress_subs);
        Button b1 = (Button) findViewById(R.id.getcsi);
        b1.setVisibility(View.VISIBLE);
				// The project id and the list are set up only on API level 11 and above; on older
				// versions the list is never loaded.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        getActionBar().setDisplayHomeAsUpEnabled(true);
					subscontactlist = new ArrayList<complist>();
					holdpid=getIntent().getIntExtra("holdpid", 0);
					Globals g = Globals.getInstance();
					int thisPid=g.getData();
					// A 0 from the intent means no id was passed, so the value kept in Globals is
					// used; a nonzero id is stored there so that a later start without the extra
					// can recover it.
					if (holdpid==0)
					{
						holdpid=thisPid;  
					} else
					{
						g.setData(holdpid);
					}
					
					  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			          String userkey =prefs.getString("userkey", "not found");
			          // The first load uses the query without a type, which is why the getcsi
			          // button is the one made visible above.
			          URL1 = "https://www.contractor-portal.example/mobilebid/address.aspx?prefix="+userkey;
					new GetAddressSubsList().execute();// get somthin ready to go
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
	
	private class logit extends AsyncTask<String, String, String> {
		/*
		 * Requests URL1 in the background after a call or email is started;
		 * the result is not used.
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
 * Loads the subcontractor list from URL1 and fills the list view.
 */
	    private class GetAddressSubsList extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog
				pDialog = new ProgressDialog(DispAddressSubs.this);
				pDialog.setMessage("Fetching list of subcontractors...");
				pDialog.setCancelable(false);
				pDialog.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				servicehandler sh = new servicehandler();

				// Making a request to url and getting response
				String jsonStr = sh.makeServiceCall(URL1, servicehandler.GET);
				// Clearing comes before the null check, so a failed request empties the list
				// instead of leaving the previous rows.
				subscontactlist.clear();
				if (jsonStr != null) {
					try {
						// Every object needs each key read below; getInt throws JSONException if
						// lintAPVendorID is missing or cannot be read as a number.
						JSONArray jsonArr = new JSONArray(jsonStr);
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject c =(JSONObject) jsonArr.get(i);
							String txtCompanyName = c.getString("txtVendorName");
							String txtContact = c.getString("txtContact");
							String txtPhoneNumber = c.getString("txtPhoneNumber");
							String txtEmailAddress = c.getString("txtEmailAddress");
							Integer lintAPVendorID = c.getInt("lintAPVendorID");
							String txtCostCode = c.getString("txtCostCode");
							String txtCodeDescription = c.getString("txtCodeDescription");
							// getString either replaces this "" or throws, so the empty default
							// never reaches the list.
							String txtRole = "";
							txtRole = c.getString("txtRole");
							
							// adding items to array list
							complist  cl;
							// Arguments go in constructor order, and the eighth is passed as an
							// empty string.
							cl = new complist(txtCompanyName, txtContact, txtPhoneNumber, txtEmailAddress, lintAPVendorID, txtCostCode, txtCodeDescription, "",txtRole );
		
							subscontactlist.add(cl);
						}
					} catch(JSONException e) {
						// On a parse error, companies added before the bad entry stay and later
						// ones are dropped.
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
				populateListview();
			}

		
		}
	    
	    
		private void populateListview() {
					
			        lv= (ListView) findViewById(R.id.listview);
			        String phone;
			        
					// The parallel lists are cleared and refilled in the same order as list, so
					// index i in each matches list position i. jobCompanyIds is cleared but not
					// filled here.
					phones.clear();
					emails.clear();
					vendorIds.clear();
					scopes.clear();
					jobCompanyIds.clear();
					// Without this reset, a position tapped in an old list could index the new
					// lists, e.g. row 7 after a reload to 3 rows.
					holdsel = null;
			        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			        
			        HashMap<String, String> temp = null;
			        for (int i = 0; i < subscontactlist.size(); i++)
			        {
			        	phones.add(subscontactlist.get(i).getphone());
			        	emails.add(subscontactlist.get(i).getemail());
			        	vendorIds.add(subscontactlist.get(i).getapid());
			        	scopes.add(subscontactlist.get(i).getscope());
			        	// Formatted for display only; phones keeps the raw number used for
			        	// dialing.
			        	phone=PhoneNumberUtils.formatNumber(subscontactlist.get(i).getphone());
			        	temp = new HashMap<String, String>();
			            temp.put("company", subscontactlist.get(i).getcompany());
			            // The contact line reads "Name, Role".
			            temp.put("contact", subscontactlist.get(i).getcontact()+", "+subscontactlist.get(i).getrole());
			            
			            // The cost code and its description share one line, as "code -
			            // description".
			            temp.put("csi", subscontactlist.get(i).getcost()+" - "+subscontactlist.get(i).getdesc());
			            temp.put("phoneemail", "PH: "+phone+", E: "+subscontactlist.get(i).getemail());
			            list.add(temp);

			            
			        }
			        
			        // Create the list adapter
			        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.listview_item_row, 
			                    new String[] { "company", "contact", "phoneemail", "csi"}, new int[] { R.id.company,R.id.contact,R.id.phoneemail,R.id.csi});
			        // The adapter matches each key to the view id at the same position in the
			        // second array.
			        lv.setAdapter(adapter);
			         
			        
			         
			        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			             @Override
			             public void onItemClick(AdapterView<?> parent, View itemClicked, int position,long id) {
			                     // holdsel holds the tapped position and is null until a row is
			                     // tapped after the list (re)loads.
			                     holdsel=0L+position;  

			                     }
			         });
			        
		}
		
		public void getemail(View v) { 
			if (holdsel!=null){
		        Intent i = new Intent(Intent.ACTION_SEND);
		        String email=emails.get(holdsel.intValue());
		        i.setType("message/rfc822");
			    i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
			    i.putExtra(Intent.EXTRA_SUBJECT , "");
			    i.putExtra(Intent.EXTRA_TEXT , "");   
		        
		        try {
		                   startActivity(Intent.createChooser(i, "Send mail..."));
		                   // logit starts only after the chooser launches; a missing email client
		                   // throws before this line, so nothing is posted.
		                   new logit().execute();

		        } catch (android.content.ActivityNotFoundException ex) {
		                   Toast.makeText(this, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
		        }		        
			}else{
				  // With no selection, a custom toast is built from an icon and blue text, placed
				  // 150 pixels above the bottom.
				  LinearLayout errlayout = new LinearLayout(this);
				  TextView tv = new TextView(this);
				  tv.setTextColor(getResources().getColor(R.color.RoyalBlue));	
				  tv.setTextSize(18);
				  tv.setGravity(Gravity.BOTTOM); 
				  tv.setText("  Please select a contact first."); 		
				  
				  ImageView img = new ImageView(this);  
				  img.setImageResource(R.drawable.info);
				  errlayout.addView(img); 
				  errlayout.addView(tv);  
		    	  Toast myToast = new Toast(this);
		    	  myToast.setDuration(Toast.LENGTH_LONG);
		    	  myToast.setView(errlayout);
		    	  myToast.setGravity(Gravity.BOTTOM,0,150);
		    	  myToast.show();
			}
		}
		
		public void getphone(View v) { 

			if (holdsel!=null){
		        // Trimming removes any spaces around the raw number before the tel: URI is built.
		        String mblnum=phones.get(holdsel.intValue()).trim();
				
		        // ACTION_CALL places the call directly instead of only opening the dialer.
		        Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+mblnum)); 
				this.startActivity(intent);
				// The POST to URL1 runs after the call activity is started.
				new logit().execute();
			}else{
				  LinearLayout errlayout = new LinearLayout(this);
				  TextView tv = new TextView(this);
				  tv.setTextColor(getResources().getColor(R.color.RoyalBlue));	
				  tv.setTextSize(18);
				  tv.setGravity(Gravity.BOTTOM); 
				  tv.setText("  Please select a contact first."); 		
				  
				  ImageView img = new ImageView(this);  
				  img.setImageResource(R.drawable.info);
				  errlayout.addView(img); 
				  errlayout.addView(tv);  
		    	  Toast myToast = new Toast(this);
		    	  myToast.setView(errlayout);
		    	  myToast.setGravity(Gravity.BOTTOM,0,150);
		    	  myToast.show();
			}
		}
		public void getcons(View v) { 

			if (holdsel!=null){
				Intent intent = new Intent(this, DispAddressContacts.class);
		        Integer holdaindex=holdsel.intValue();
				// The tapped company's vendor id becomes the "holdap" extra, which
				// DispAddressContacts sends as its apid value; holdpid is forwarded with it.
				Integer holdapid=vendorIds.get(holdaindex);
				intent.putExtra("holdap", holdapid);
				intent.putExtra("holdpid", holdpid);
		        startActivity(intent);
			}else{
				  LinearLayout errlayout = new LinearLayout(this);
				  TextView tv = new TextView(this);
				  tv.setTextColor(getResources().getColor(R.color.RoyalBlue));	
				  tv.setTextSize(16);
				  tv.setGravity(Gravity.BOTTOM); 
				  tv.setText("  Please select a contact first."); 		
				  
				  ImageView img = new ImageView(this);  
				  img.setImageResource(R.drawable.info);
				  errlayout.addView(img); 
				  errlayout.addView(tv);  
		    	  Toast myToast = new Toast(this);
		    	  myToast.setView(errlayout);
		    	  myToast.setGravity(Gravity.BOTTOM,0,150);
		    	  myToast.show();
			}
		}

		public void getabc(View v) { 
			Intent intent = this.getIntent();
			int holdpid= intent.getIntExtra("holdpid", 0);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	          String userkey =prefs.getString("userkey", "not found");
	          // Restores the query without a type, which is the one used by the first load.
	          URL1 = "https://www.contractor-portal.example/mobilebid/address.aspx?prefix="+userkey;
	          // the user key is left out of the log
	          Log.e("err", " "+URL1.substring(0, URL1.length()-userkey.length()));

	          // The buttons below swap at once, before this load finishes.
	          new GetAddressSubsList().execute();// get somthin ready to go
	         Button b1 = (Button) findViewById(R.id.getcsi);
	          b1.setVisibility(View.VISIBLE);
	         Button b2 = (Button) findViewById(R.id.getabc);
	          b2.setVisibility(View.INVISIBLE);
    }
		
		public void getcsi(View v) { 
			Intent intent = this.getIntent();
			int holdpid= intent.getIntExtra("holdpid", 0);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	          String userkey =prefs.getString("userkey", "not found");
	          // Adds type=c to the query, then reloads and shows getabc so the user can switch
	          // back.
	          URL1 = "https://www.contractor-portal.example/mobilebid/address.aspx?type=c&prefix="+userkey;
	          // the user key is left out of the log
	          Log.e("err", " "+URL1.substring(0, URL1.length()-userkey.length()));

			new GetAddressSubsList().execute();// get somthin ready to go
			Button b2 = (Button) findViewById(R.id.getabc);
			b2.setVisibility(View.VISIBLE);
			Button b1 = (Button) findViewById(R.id.getcsi);
			b1.setVisibility(View.INVISIBLE);
		 }
		
		

}
