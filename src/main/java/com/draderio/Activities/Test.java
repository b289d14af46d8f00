/*
 * Shows a full-screen web page with JavaScript enabled, loading the RSA key page of the payments
 * host, and turns any load error into a short toast. The host comes from the payments.host system
 * property or a built-in default. The newer error callback unpacks its request and error objects
 * and hands them to the older one, so both callback paths end in the same toast.
 */
package com.draderio.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Test extends Activity
{
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Kept as a local because inside the anonymous client this would refer to the
        // WebViewClient, not the activity that the toast needs as its context.
        Activity activity = this;
        webView.setWebViewClient(new WebViewClient()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
            {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError error)
            {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), req.getUrl().toString());
            }
        });
        webView.loadUrl(System.getProperty("payments.host", "http://payments.example") + "/merchant/GetRSA.php");
        setContentView(webView);
    }
}
