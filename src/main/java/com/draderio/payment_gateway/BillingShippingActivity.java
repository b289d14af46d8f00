/*
 * Gathers merchant, order, billing and delivery details and at once forwards them as string extras
 * to WebViewActivity, then finishes, so the screen is only a pass-through. onCreate must call
 * loadBillingData before launchWebViewActivity, because the launch reads every field that the load
 * fills. The customer's name, phone, email and location come from a Profile taken from the
 * launching intent or, failing that, from JSON saved in shared preferences. The order id is kept
 * in a public static field, so it outlives this instance.
 */
package com.draderio.payment_gateway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.model.Profile;
import app.net.AppUtils;

import com.draderio.R;

public class BillingShippingActivity extends Activity
{
    /**
     * Reassigned on every load; being static, the last value stays readable after this activity
     * finishes.
     */
    public static String orderId = null;
    private String accessCode, merchantId, currency, billingName, billingAddress, billingCountry,
            billingState, billingCity, billingZip, billingTel, billingEmail,
            deliveryName, deliveryAddress, deliveryCountry, deliveryState, deliveryCity, deliveryZip, deliveryTel,
            redirectUrl, cancelUrl, rsaKeyUrl;
    Integer randomNumber;

    /**
     * The card details are never assigned here, so they reach the next screen as empty strings.
     */
    private String cardNumber = "", expiryMonth = "", expiryYear = "", issuingBank = "";
    private String cvvNumber = "";
    Profile profile = null;
    private String callFrom = "";
    private String totalAmount;

    private void loadBillingData()
    {
        accessCode = "YOUR_ACCESS_CODE";
        merchantId = "YOUR_MERCHANT_ID";

        // Redirect and cancel both point at the same response handler, and all three URLs use the
        // same host lookup.
        redirectUrl = System.getProperty("payments.host", "http://payments.example") + "/merchant/ccavResponseHandler.php";
        cancelUrl = System.getProperty("payments.host", "http://payments.example") + "/merchant/ccavResponseHandler.php";
        rsaKeyUrl = System.getProperty("payments.host", "http://payments.example") + "/merchant/GetRSA.php";

        int min = 0;
        int max = 9999999;

        randomNumber = Utils.randomInt(min, max);
        // The order id is the current time in milliseconds as a decimal string, so two loads in
        // the same millisecond would produce the same id.
        orderId = String.valueOf(System.currentTimeMillis());
        randomNumber.toString();
        currency = "INR";

        totalAmount = getIntent().getStringExtra("total_amount");
        // the passed total is overridden with a fixed amount
        totalAmount = "1";
        callFrom = getIntent().getStringExtra("callFrom");

        // A profile passed in the intent wins over the saved login; if neither exists, profile
        // stays null and the first getter below throws NullPointerException.
        if (getIntent().hasExtra("profile")) {
            profile = (Profile) getIntent().getSerializableExtra("profile");
        } else {
            Gson gson = new Gson();
            SharedPreferences pref = getSharedPreferences("Gsb_Soirika_Pai", 0); // 0 - for private mode
            String login_detils = pref.getString("login_details", "");
            if (!AppUtils.isNullOrEmpty(login_detils)) {
                profile = gson.fromJson(login_detils, new TypeToken<Profile>() {
                }.getType());
            }
        }

        //billing address
        billingName = profile.getFirstName();
        // The address is city, state and country joined by single spaces, e.g. Pune, Maharashtra
        // and India give "Pune Maharashtra India"; the zip is left blank.
        billingAddress = profile.getCity() + " " + profile.getState() + " " + profile.getCountry();
        billingCountry = profile.getCountry();
        billingState = profile.getState();
        billingCity = profile.getCity();
        billingZip = "";
        billingTel = profile.getPhoneNo();
        billingEmail = profile.getEmailId();

        //delivery address
        deliveryName = profile.getFirstName();
        // The delivery details copy the billing ones field for field, except that no email is set
        // for delivery.
        deliveryAddress = profile.getCity() + " " + profile.getState() + " " + profile.getCountry();
        deliveryCountry = profile.getCountry();
        deliveryState = profile.getState();
        deliveryCity = profile.getCity();
        deliveryZip = "";
        deliveryTel = profile.getPhoneNo();
    }

    /**
     * Every value passes through Utils.nonNull and toString, and most are trimmed; the access
     * code, merchant id, billing name and billing address are not. The receiving screen gets each
     * value under the key used here, so renaming a key changes what it finds.
     */
    public void launchWebViewActivity()
    {
        Intent intent = new Intent(this, WebViewActivity.class);

        intent.putExtra("callFrom", callFrom);
        intent.putExtra("profile", profile);

        intent.putExtra("order_id", Utils.nonNull(orderId).toString().trim());
        intent.putExtra("access_code", Utils.nonNull(accessCode).toString());
        intent.putExtra("merchant_id", Utils.nonNull(merchantId).toString());
        intent.putExtra("billing_name", Utils.nonNull(billingName).toString());
        intent.putExtra("billing_address", Utils.nonNull(billingAddress).toString());
        intent.putExtra("billing_country", Utils.nonNull(billingCountry).toString().trim());
        intent.putExtra("billing_state", Utils.nonNull(billingState).toString().trim());
        intent.putExtra("billing_city", Utils.nonNull(billingCity).toString().trim());
        intent.putExtra("billing_zip", Utils.nonNull(billingZip).toString().trim());
        intent.putExtra("billing_tel", Utils.nonNull(billingTel).toString().trim());
        intent.putExtra("billing_email", Utils.nonNull(billingEmail).toString().trim());
        intent.putExtra("delivery_name", Utils.nonNull(deliveryName).toString().trim());
        intent.putExtra("delivery_address", Utils.nonNull(deliveryAddress).toString().trim());
        intent.putExtra("delivery_country", Utils.nonNull(deliveryCountry).toString().trim());
        intent.putExtra("delivery_state", Utils.nonNull(deliveryState).toString().trim());
        intent.putExtra("delivery_city", Utils.nonNull(deliveryCity).toString().trim());
        intent.putExtra("delivery_zip", Utils.nonNull(deliveryZip).toString().trim());
        intent.putExtra("delivery_tel", Utils.nonNull(deliveryTel).toString().trim());
        intent.putExtra("cvv_number", Utils.nonNull(cvvNumber).toString().trim());
        intent.putExtra("redirect_url", Utils.nonNull(redirectUrl).toString().trim());
        intent.putExtra("cancel_url", Utils.nonNull(cancelUrl).toString().trim());
        intent.putExtra("rsa_key_url", Utils.nonNull(rsaKeyUrl).toString().trim());
        intent.putExtra("card_number", Utils.nonNull(cardNumber).toString().trim());
        intent.putExtra("expiry_year", Utils.nonNull(expiryYear).toString().trim());
        intent.putExtra("expiry_month", Utils.nonNull(expiryMonth).toString().trim());
        intent.putExtra("issuing_bank", Utils.nonNull(issuingBank).toString().trim());
        intent.putExtra("currency", Utils.nonNull(currency).toString().trim());
        intent.putExtra("amount", Utils.nonNull(totalAmount).toString().trim());
        startActivity(intent);
        // Finishing here keeps this pass-through screen out of the back stack.
        finish();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing_shipping);

        // Must run before the launch below, which reads the fields filled here.
        loadBillingData();

        Intent intent = getIntent();

        launchWebViewActivity();
    }

}
