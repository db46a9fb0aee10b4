/*
 * Robolectric tests that sign in, open the weather screen from the main menu, and check the city,
 * conditions, temperature, humidity and icon shown for a GPS fix near latitude 47.6, longitude
 * -122.3, plus the message shown when no location is known.
 */
package com.mellatec.powertoolssitemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeatherTest extends AppTestBase {

    /**
     * Reaches the screen as a user would: sign in, open MainActivity, click Weather, then return
     * the OpenWeather activity that click starts.
     */
    private OpenWeather weather() {
        signIn("K11", "jsmith", "false");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, "Weather");
        return openNext(main, OpenWeather.class);
    }

    private static String text(OpenWeather screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWeatherWhereTheDeviceIs() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix goes on the shadow LocationManager before weather() opens the screen, so it is
        // already the last known GPS location when the screen starts.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        OpenWeather screen = weather();
        assertEquals("Seattle", text(screen, R.id.cityText));
        assertEquals("overcast clouds", text(screen, R.id.condDescr));
        assertEquals("50 \u00b0F", text(screen, R.id.temp));
        assertEquals("Humidity: 88%", text(screen, R.id.hum));
        assertNotNull(((ImageView) screen.findViewById(R.id.condIcon)).getDrawable());
    }

    @Test
    public void noKnownLocationIsSaid() {
        // No location is set in this test, so the city field shows the message in place of a name.
        assertEquals("The device's location is not known.", text(weather(), R.id.cityText));
    }
}
