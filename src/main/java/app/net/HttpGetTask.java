/*
 * Runs a single HTTP GET off the UI thread. doInBackground takes the URL as its first argument,
 * fetchJson opens the connection, and readStream collects the body into a string. The status code
 * is kept in a static field shared by every instance. getResponseCode therefore reports whichever
 * request set it last and is meaningful only after the task completes.
 */
package app.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask<String, String, String> {
    static int responseCode;

    @Override
    protected String doInBackground(String... param) {
        String result = null;
        try {
            // On IOException result stays null; a successful read is never null, so the caller sees
            // null only on failure.
            result = String.valueOf(fetchJson(param[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String fetchJson(String url) throws IOException {
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The read timeout is 50 seconds and the connect timeout is 55 seconds.
            connection.setReadTimeout(50000 /* milliseconds */);
            connection.setConnectTimeout(55000 /* milliseconds */);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            Log.e("URL : ", "" + url);
            connection.connect();
            // The code is recorded before the body is read. HttpURLConnection.getInputStream
            // throws IOException for error statuses, so a failed request still leaves its code
            // here while doInBackground returns null.
            responseCode = connection.getResponseCode();
            inputStream = connection.getInputStream();
            String response = readStream(inputStream);
            Log.e("Response Code", url + "---->" + responseCode);
            return response;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Appends "\n" after every line, so a one-line body comes back ending in a newline. The reader
     * is given an 8-character buffer.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static int getResponseCode() {
        return responseCode;
    }
}
