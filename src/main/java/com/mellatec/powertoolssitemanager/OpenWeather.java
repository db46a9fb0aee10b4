/*
 * Looks up the device's last known position when the screen opens, trying the GPS fix first and
 * the network fix second, and passes it to a background task as a latitude and longitude query.
 * The task fetches and parses the reply off the main thread and keeps the values in its own
 * fields. onPostExecute then copies those values into the views that onCreate bound. If there is
 * no position or no usable reply, only the city line changes, and it shows a message.
 */
package com.mellatec.powertoolssitemanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current weather at the device's last known location: place, conditions, temperature,
 * humidity and the conditions' icon, fetched with WeatherHttpClient.
 */
public class OpenWeather extends Activity {

	private TextView cityText, condDescr, temp, hum;
	private ImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_weather);
		cityText = (TextView) findViewById(R.id.cityText);
		condDescr = (TextView) findViewById(R.id.condDescr);
		temp = (TextView) findViewById(R.id.temp);
		hum = (TextView) findViewById(R.id.hum);
		imgView = (ImageView) findViewById(R.id.condIcon);

		Location location = null;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// getLastKnownLocation throws SecurityException when location permission is missing;
			// the catch leaves location null, so the not-known message shows.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			cityText.setText("The device's location is not known.");
		} else {
			// The doubles are joined as text, so latitude 52.5 and longitude 13.4 give
			// "lat=52.5&lon=13.4".
			new JSONWeatherTask().execute("lat=" + location.getLatitude() + "&lon=" + location.getLongitude());
		}
	}

	private class JSONWeatherTask extends AsyncTask<String, Void, Boolean> {
		String place, conditions;
		double kelvin;
		int humidity;
		byte[] icon;

		@Override
		protected Boolean doInBackground(String... params) {
			WeatherHttpClient client = new WeatherHttpClient();
			String data = client.getWeatherData(params[0]);
			if (data == null)
				return false;
			try {
				JSONObject json = new JSONObject(data);
				// A missing or empty "weather" array, or any missing key below, throws
				// JSONException, so the task reports false.
				JSONObject weather = json.getJSONArray("weather").getJSONObject(0);
				place = json.getString("name");
				conditions = weather.getString("description");
				JSONObject main = json.getJSONObject("main");
				kelvin = main.getDouble("temp");
				humidity = main.getInt("humidity");
				icon = client.getImage(weather.getString("icon"));
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			super.onPostExecute(ok);
			if (!ok) {
				cityText.setText("No weather report came back.");
				return;
			}
			cityText.setText(place);
			condDescr.setText(conditions);
			// Converts Kelvin to Fahrenheit and rounds: 293.15 K is 20 °C, and 20 * 9 / 5 + 32 =
			// 68 °F.
			temp.setText(Math.round((kelvin - 273.15) * 9 / 5 + 32) + " \u00b0F");
			hum.setText("Humidity: " + humidity + "%");
			if (icon != null)
				imgView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
		}
	}
}
