/*
 * Shows the outcome of a gateway transaction passed in through intent extras and, on success,
 * records the payment on the server. A "Success" status triggers a JSON POST; a 200 or 201 reply
 * marks the profile paid with a new validity, saves it locally and shows a success dialog that
 * leads to the home screen. Every other non-null status shows a failure dialog whose Retry
 * restarts BillingShippingActivity and whose Cancel returns home. onCreate binds views before
 * reading the status, because each branch writes to statusText.
 */
package com.draderio.payment_gateway;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.HttpPostTask;
import app.net.NetworkUtils;
import app.net.AppUtils2;

import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressBar progressBar;
    TextView statusText;

    /**
     * totalAmount is never assigned here, so Retry forwards it as null; BillingShippingActivity
     * replaces the amount with its own fixed value anyway.
     */
    String totalAmount, orderId, paymentDate;
    String transStatus = "";
    String callFrom = "";
    private Profile profile;

    /**
     * Posts the record built by buildPaymentJson to the online payment endpoint and handles the
     * reply in onPostExecute, reading the HTTP status through HttpPostTask's static
     * getResponseCode.
     */
    private void submitPayment() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Log.e("<============URL", "===============>" + ApiEndpoints.onlinePaymentUrl);
            new HttpPostTask() {
                @Override
                public void onPostExecute(String result) {
                    Log.e("<==== ResponseCode", "==========>" + HttpPostTask.getResponseCode());
                    // Only 200 and 201 count as success; any other code, such as 500, just shows a
                    // generic error toast and leaves the profile unchanged.
                    if (HttpPostTask.getResponseCode() == 200 || HttpPostTask.getResponseCode() == 201) {
                        // update validity and save the profile locally
                        profile.setValidity(AppUtils.formatIsoDate(AppUtils.addToDate(AppUtils.parseDate(AppUtils.today()), 2, 12)));
                        profile.setIsPaidProfile("Y");
                        profile.setStep8("done");
                        // The updated profile is stored before the dialog appears, so the saved
                        // copy reflects the payment even if the user never taps Proceed.
                        AppUtils2.saveLoginDetails(PaymentActivity.this, profile);
                        showSuccessDialog();
                    } else {
                        Toast.makeText(PaymentActivity.this, getResources().getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(ApiEndpoints.onlinePaymentUrl, buildPaymentJson());
        } else {
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getApplicationContext());
        }
    }

    /**
     * Unlike submitPayment, this shows nothing at all when offline, and because submitPayment
     * checks again, the connection is tested twice.
     */
    private void submitPaymentIfConnected() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            submitPayment();
        }
    }

    /**
     * Builds the request body: payment_id repeats orderId, the status is always Completed,
     * attempts is 1 and amount_paid is the fixed string 1000 whatever was charged. A JSONException
     * is only printed, and the object is returned with whatever keys were added before it.
     */
    private String buildPaymentJson() {
        JSONObject req = new JSONObject();
        try {
            req.put("user_id", profile.getPk());
            req.put("order_id", orderId);
            req.put("payment_id", orderId);
            req.put("payment_status", "Completed");
            req.put("payment_mode", "ONLINE");
            req.put("attempts", 1);
            req.put("amount_paid", "1000");
            req.put("emailId", profile.getEmailId());
            paymentDate = AppUtils.formatIsoDate(AppUtils.addToDate(AppUtils.parseDate(AppUtils.today()), 2, 12));
            req.put("date", paymentDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req.toString();
    }

    /**
     * The success dialog cannot be dismissed by back or outside taps; its Proceed button is the
     * only way out, opening the home screen with NEW_TASK and CLEAR_TOP and finishing this
     * activity.
     */
    private void showSuccessDialog() {
        View addSuccessDialogView = LayoutInflater.from(this).inflate(R.layout.activity_payment_success, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(addSuccessDialogView);
        builder.setCancelable(false);

        TextView planType = (TextView) addSuccessDialogView.findViewById(R.id.planType);
        TextView planDate = (TextView) addSuccessDialogView.findViewById(R.id.planDate);
        planDate.setText(AppUtils.formatIsoDate(AppUtils.addToDate(AppUtils.parseDate(AppUtils.today()), 2, 12)));
        Button proceed = (Button) addSuccessDialogView.findViewById(R.id.proceed);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Intent intent = new Intent(PaymentActivity.this, Home_Screen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                finish();
            }
        });

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setVisibility(View.GONE);

        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setVisibility(View.GONE);

    }

    private void bindViews() {
        Button okBtn = (Button) findViewById(R.id.okBtn);
        statusText = (TextView) findViewById(R.id.textView1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.okBtn) {
            progressBar.setVisibility(View.VISIBLE);
            submitPaymentIfConnected();
        }
    }

    /**
     * Reads the status, order id, callFrom and profile from the intent; a missing status leaves
     * the layout's default text and shows no dialog, which also avoids the NullPointerException a
     * switch on a null String would throw.
     */
    private void handleTransactionStatus() {
        transStatus = getIntent().getStringExtra("transStatus");
        orderId = getIntent().getStringExtra("orderId");
        callFrom = getIntent().getStringExtra("callFrom");
        profile = (Profile) getIntent().getSerializableExtra("profile");

        if (transStatus == null) {
            return;
        }

        // Matching is exact and case-sensitive, so "success" in lower case falls to the default
        // branch and shows the unknown-status failure.
        switch (transStatus) {
            case "Failure":
                statusText.setText("Transaction Declined!");
                showFailureDialog("Your payment didn't go through.");
                break;
            case "Success":
                statusText.setText("Transaction Successfull.");
                // Calls submitPayment directly rather than the connection-checked wrapper, so an
                // offline success still shows the no-connection message.
                submitPayment();
                break;
            case "reUpload":
                statusText.setText("Transaction Cancelled.");
                showFailureDialog("Looks like there was some issue during the transaction!");
                break;
            case "Aborted":
                statusText.setText("Transaction Cancelled.");
                showFailureDialog("Looks like you cancelled the transaction!");
                break;
            default:
                statusText.setText("Status Not Known!");
                showFailureDialog("Looks like there was some issue during the transaction!");
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        bindViews();
        handleTransactionStatus();

    }

    /**
     * Both buttons cancel the dialog and start a new task with CLEAR_TASK, which removes this
     * activity from the stack without an explicit finish. Retry passes callFrom and profile back,
     * so the billing screen uses that profile instead of the saved login.
     */
    public void showFailureDialog(String msg) {
        View addFailureDialogView = LayoutInflater.from(this).inflate(R.layout.activity_payment_failure, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(addFailureDialogView);
        builder.setCancelable(false);

        Button btnRetry = (Button) addFailureDialogView.findViewById(R.id.retry);
        TextView btnCancel = (TextView) addFailureDialogView.findViewById(R.id.cancel);
        TextView failureMsg = (TextView) addFailureDialogView.findViewById(R.id.failureMsg);
        failureMsg.setText(msg);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Intent intent = new Intent(PaymentActivity.this, BillingShippingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("total_amount", totalAmount);
                intent.putExtra("callFrom", callFrom);
                intent.putExtra("profile", profile);
                startActivity(intent);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Intent intent = new Intent(PaymentActivity.this, Home_Screen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setVisibility(View.GONE);

        Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setVisibility(View.GONE);
    }
}
