/*
 * Sends a new contact, typed into the form, to the site's contact-add page for the project whose
 * id came in the launching intent, then returns to MainActivity. The addcon button handler builds
 * the request URL into the shared URL1 field and only then starts contactadd, which reads that
 * field on a background thread. A progress dialog blocks the screen until the reply arrives.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class AddContact extends Activity {

	/**
	 * Set by addcon and read by doInBackground, so it must be complete before execute is called.
	 */
	private String URL1 = "";
	ProgressDialog pDialog;
	EditText mEditName, mEditRole, mEditCompany, mEditPhone, mEditEmail;
	String mName, mRole, mCompany, mEmail, mPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_add_contact);
			
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public void addcon(View view){
		mEditName = (EditText) findViewById(R.id.editName);
		mEditRole = (EditText) findViewById(R.id.editRole);
		mEditCompany = (EditText) findViewById(R.id.editCompany);
		mEditEmail = (EditText) findViewById(R.id.editEmail);
		mEditPhone = (EditText) findViewById(R.id.editPhone);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// If nothing is stored, the literal text "not found" is encoded and sent in place of the
		// key or id.
		String key = prefs.getString("userkey", "not found");
		String uid = prefs.getString("userid", "not found");
		// When the intent carries no holdpid extra, pid is 0 and 0 is sent.
		int pid = getIntent().getIntExtra("holdpid", 0);
		URL1 = "https://www.sitemanager.example/mobile/droidcontactadd.aspx?prefix="+Uri.encode(key)+"&n="+Uri.encode(mEditName.getText().toString())+
				"&c="+Uri.encode(mEditCompany.getText().toString())+"&r="+Uri.encode(mEditRole.getText().toString())+
				"&e="+Uri.encode(mEditEmail.getText().toString())+"&p="+Uri.encode(mEditPhone.getText().toString())+
				"&u="+Uri.encode(uid)+"&pid="+pid;
		
		// If parsing fails, the stack trace is printed and URL1 is still sent below as built.
		try {
			URL url = new URL(URL1);
			// Each field is percent-escaped above, so an & = # space or accent typed into it
			// stays in its own value; the URI only checks the URL, without escaping it again.
			URI uri = url.toURI();
			URL1 = uri.toURL().toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// No arguments are passed because the task reads URL1 directly.
		new contactadd().execute();
	}
	public void cancon(View view){
		Intent i = new Intent(this, MainActivity.class);
		// Finishing before starting MainActivity means Back from there does not reopen this form.
		finish();
		startActivity(i);
	}
	private class contactadd extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the outer field so onPostExecute can dismiss it; making it not cancelable
			// keeps Back from hiding it while the call runs.
			pDialog = new ProgressDialog(AddContact.this);
			pDialog.setMessage("Adding contact to project...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			servicehandler sh1 = new servicehandler();
			return sh1.makeServiceCall(URL1, servicehandler.POST);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// *********Dismiss the progress dialog*************************
			if (pDialog.isShowing())
				pDialog.dismiss();
			// The reply text is not inspected, so this navigation happens whatever the service
			// returned.
			Intent i = new Intent(AddContact.this, MainActivity.class);
			finish();
			startActivity(i);
			
		}
		
	}
}
