package com.mellatec.powertoolssitemanager;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to a web service page and returns the reply's body. The parameters travel in
 * the URL's query for both methods.
 */
public class servicehandler {
    public final static int GET = 1;
    public final static int POST = 2;

    /**
     * Returns the body of the reply exactly as sent, or null when the request fails or the server
     * answers with an error status.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            if (method == POST) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.getOutputStream().close();
            }
            StringBuilder body = new StringBuilder();
            InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8");
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.append(buf, 0, n);
            }
            in.close();
            return body.toString();
        } catch (IOException e) {
            Log.e("servicehandler", "Request failed: " + e);
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }
}
