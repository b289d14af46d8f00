/*
 * Posts an order form to the payment host in a WebView, then watches each page that finishes
 * loading. The form is built from intent extras named in ORDER_FIELDS, and the host comes from the
 * payments.host system property, with a default. Once a page URL starts with the redirect or
 * cancel URL, the order_status query value goes to PaymentActivity with the order id, callFrom and
 * profile. This activity then closes.
 */
package com.draderio.payment_gateway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draderio.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Posts BillingShippingActivity's order to the gateway in a WebView; once the gateway sends the
 * page on to redirect_url or cancel_url, its order_status goes to PaymentActivity as transStatus.
 */
public class WebViewActivity extends Activity
{
    /**
     * This array fixes the order of pairs in the POST body, and each field is read from the string
     * extra of the same name. A missing extra still sends its key with an empty value, for example
     * "billing_tel=".
     */
    private static final String[] ORDER_FIELDS = {"order_id", "merchant_id", "access_code", "amount", "currency",
            "redirect_url", "cancel_url", "billing_name", "billing_address", "billing_country", "billing_state",
            "billing_city", "billing_zip", "billing_tel", "billing_email", "delivery_name", "delivery_address",
            "delivery_country", "delivery_state", "delivery_city", "delivery_zip", "delivery_tel"};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final Intent intent = getIntent();
        // Both extras have to be present. The page check below calls startsWith with them, and
        // startsWith throws NullPointerException on a null argument.
        final String redirectUrl = intent.getStringExtra("redirect_url");
        final String cancelUrl = intent.getStringExtra("cancel_url");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // A prefix match, so a return URL that carries its query string after the
                // configured URL still counts.
                if (url.startsWith(redirectUrl) || url.startsWith(cancelUrl)) {
                    Intent paymentIntent = new Intent(WebViewActivity.this, PaymentActivity.class);
                    // Uri.getQueryParameter gives null when the key is absent, and transStatus is
                    // then null.
                    paymentIntent.putExtra("transStatus", Uri.parse(url).getQueryParameter("order_status"));
                    paymentIntent.putExtra("orderId", intent.getStringExtra("order_id"));
                    paymentIntent.putExtra("callFrom", intent.getStringExtra("callFrom"));
                    paymentIntent.putExtra("profile", intent.getSerializableExtra("profile"));
                    startActivity(paymentIntent);
                    // finish() removes the gateway page from the back stack, so Back from
                    // PaymentActivity does not reopen it.
                    finish();
                }
            }
        });

        StringBuilder postData = new StringBuilder();
        try {
            for (String field : ORDER_FIELDS) {
                // An empty separator goes before the first pair and "&" before each later one.
                // Values are URL-encoded as UTF-8, so a space becomes "+".
                postData.append(postData.length() == 0 ? "" : "&").append(field).append('=')
                        .append(URLEncoder.encode(Utils.nonNull(intent.getStringExtra(field)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // After URL encoding the body holds only ASCII, so converting it with the default charset
        // yields the same bytes.
        webView.postUrl(System.getProperty("payments.host", "http://payments.example") + "/merchant/ccavRequestHandler.php",
                postData.toString().getBytes());
    }
}
