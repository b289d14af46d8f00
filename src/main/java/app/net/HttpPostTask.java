/*
 * Sends a JSON body by HTTP POST off the UI thread. doInBackground takes the URL and the JSON text
 * as its first two arguments and hands them to post. As in the GET task, the status code lives in
 * a static field shared by all instances, and each request overwrites it.
 */
package app.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<String, String, String> {
    static int responseCode;

    @Override
    protected String doInBackground(String... data) {
        try {
            // Any IOException from connecting, writing or reading makes the task's result null.
            return String.valueOf(post(data[0], data[1]));
        } catch (IOException e) {
            return null;
        }
    }

    private String post(String address, String jsonData) throws IOException {
        String response = "";
        URL url = new URL(address);
        Log.e("url", "" + address);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Both timeouts are 1,000,000 ms, about 16.7 minutes.
        urlConnection.setReadTimeout(1000000);
        urlConnection.setConnectTimeout(1000000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(jsonData);
        writer.flush();
        writer.close();
        os.close();
        responseCode = urlConnection.getResponseCode();
        Log.e("Response Code =", "" + responseCode);
        Log.e("---------------->=", "" + urlConnection);
        // Only 200 and 201 bodies are read; any other status returns the empty string. An empty
        // result alone therefore doesn't tell an error from an empty reply, and getResponseCode is
        // needed to tell them apart.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, which drops the line breaks. The reader
                // decodes with the platform default charset.
                response += line;
            }
            bufferedReader.close();
        }
        return response;
    }

    public static int getResponseCode() {
        return responseCode;
    }
}
