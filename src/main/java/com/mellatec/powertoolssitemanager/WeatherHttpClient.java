/*
 * Fetches weather data and condition icons over HTTP GET. getWeatherData appends the caller's
 * location query to a fixed base URL and returns the response body as text, while getImage builds
 * an icon URL from a code and returns the raw PNG bytes. The two methods share only the two static
 * URL prefixes, so they can be called in any order. On any failure either method prints the stack
 * trace and returns null instead of throwing.
 */
package com.mellatec.powertoolssitemanager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherHttpClient {
    /**
     * The prefix ends with '&', so the location passed in must be a query fragment such as
     * q=London that continues the parameter list.
     */
    private static String BASE_URL = "https://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&";
    private static String IMG_URL = "https://openweathermap.org/img/w/";

    public String getWeatherData(String location) {
        HttpURLConnection con = null ;
        InputStream is = null;

        try {
            con = (HttpURLConnection) ( new URL(BASE_URL + location)).openConnection();
            con.setRequestMethod ("GET");
            con.setDoInput(true);
            con.setDoOutput(false);
            con.connect();

            //Read the response
            StringBuffer buffer = new StringBuffer();
            is = con.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine strips each terminator, so every line is re-terminated with CRLF and
            // non-empty text ends with \r\n.
            while (( line = br.readLine())!= null)
                buffer.append(line+"\r\n");

            is.close();
            con.disconnect();
            return buffer.toString();

        } catch (Throwable t){
            t.printStackTrace();
        } finally {
            try { is.close(); } catch (Throwable t) {}
            try { con.disconnect(); } catch (Throwable t) {}
        }
        // Reached only after an exception was caught, so callers must check for null.
        return null;
    }
    public byte[] getImage(String code) {
        HttpURLConnection con = null ;
        InputStream is = null;
        try {
            // The code is used as the file name, so a code "abc" requests the icon prefix followed
            // by abc.png.
            con = (HttpURLConnection) ( new URL(IMG_URL+code+".png")).openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();

            //Read the response
            is = con.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int count;
            // Reads in 1024-byte chunks until read returns -1 at end of stream, and copies only
            // the count bytes each call filled.
            while ((count = is.read(buffer)) != -1)
                baos.write(buffer, 0, count);

            return baos.toByteArray();

        } catch (Throwable t){
            t.printStackTrace();
        } finally {
            try { is.close(); } catch (Throwable t) {}
            try { con.disconnect(); } catch (Throwable t) {}
        }

        return null;

    }
}
