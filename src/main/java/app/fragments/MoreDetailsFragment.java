/*
 * Collects the expectations text and two optional images for a registration step, then submits
 * them in up to two multipart POSTs. The register button runs validation, which requires only the
 * expectations field. submitMoreDetails then sends that field, plus the kundali image if one was
 * picked. On the server's confirmation, uploadBioImage follows if a bio image was picked;
 * otherwise the step is marked done and the payment dialog is shown. Picked images arrive through
 * onActivityResult, which stores a bitmap and sets a status text, and a non-empty status text
 * later decides whether each image is sent. Both requests share one lazily created static Volley
 * queue and read the shared New_Registration.profile.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.draderio.Activities.New_Registration;
import com.draderio.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.MultipartRequest;
import app.net.NetworkUtils;

public class MoreDetailsFragment extends Fragment {

    private android.view.View rootView;
    private EditText expectationsInput;
    private Button kundaliUploadButton, registerButton, bioUploadButton;
    private TextView kundaliStatusText, bioStatusText;
    /**
     * Set only when a pick with request code 200 decodes; it is read only when the kundali status
     * text is non-empty.
     */
    private Bitmap kundaliBitmap;
    /**
     * Set only when a pick with request code 100 decodes; it is read only when the bio status text
     * is non-empty.
     */
    private Bitmap bioBitmap;
    /**
     * Shown while a request is in flight and hidden by each response, error or offline path.
     */
    private android.view.View progressView;
    /** One Volley queue for this step's submit and bio upload. */
    private static RequestQueue requestQueue;

    /**
     * This method will be used to upload Bio Image
     */
    private void uploadBioImage() {
        // When offline, no request is built: the progress view is hidden and a no-connection
        // dialog is shown instead.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            progressView.setVisibility(View.VISIBLE);
            progressView.bringToFront();
            Log.e("<============URL", "===============>" + ApiEndpoints.allUploadsUrl);

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiEndpoints.allUploadsUrl, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The response can arrive after the fragment has left its activity;
                    // getActivity() and getResources() would then have no host, so the callback
                    // stops here.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<====Result", "==========>" + new String(response.data));
                    try {
                        JSONObject responseJson = new JSONObject(new String(response.data));
                        // Success is recognised only when this field contains the server's success
                        // text. A missing field throws JSONException, which is logged and shown as
                        // an error, leaving registration unfinished.
                        if (responseJson.getString("customerImageName_1").contains("Successfully uploaded bio pic")) {
                            // This is the last request in the chain, so step 7 is marked done on
                            // the shared profile only after the bio image is accepted.
                            New_Registration.profile.setStep7("done");
                            AppUtils2.showPaymentDialog(getActivity(), true, getActivity().getResources().getString(R.string.bankDetailsMessage));
                        } else {
                            String message = AppUtils2.parseMessage(new String(response.data));
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    // Runs after both the success and the JSON-failure branches, so the spinner is
                    // cleared either way.
                    progressView.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return new HashMap<>();
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params2 = new HashMap<>();
                    // The profile's primary key is sent as its decimal string, for example 42
                    // becomes "42", beside the email used to match the account.
                    params2.put("id", String.valueOf(New_Registration.profile.getPk()));
                    params2.put("emailId", New_Registration.profile.getEmailId());
                    return params2;
                }

                @Override
                public Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();

                    String bioStatus = bioStatusText.getText().toString();

                    // The status text is the marker for a picked image: for pk 42 the part is
                    // named "bio_42.png" and carries the bytes that AppUtils2.toJpegBytes makes
                    // from bioBitmap.
                    if (!TextUtils.isEmpty(bioStatus)) {
                        params.put("customerImageName_1", new DataPart("bio_" + New_Registration.profile.getPk() + ".png", AppUtils2.toJpegBytes(bioBitmap)));
                    }

                    return params;
                }
            };

            // Volley waits 500000 ms (over eight minutes) before the first timeout and retries up
            // to 3 times with the default backoff multiplier, leaving room for large image bodies.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Created from the application context so the queue does not hold this activity;
            // because the field is static, every instance of this fragment reuses the same queue.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            requestQueue.add(multipartRequest);
        } else {
            progressView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * This method will be used to upload more details for the customer
     */
    private void submitMoreDetails() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.moreDetailsUrl);
            progressView.setVisibility(View.VISIBLE);
            progressView.bringToFront();

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiEndpoints.moreDetailsUrl, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<====Result", "==========>" + new String(response.data));
                    try {
                        // Hidden first because the success path may call uploadBioImage, which
                        // shows the progress view again for its own request.
                        progressView.setVisibility(View.GONE);
                        JSONObject responseJson = new JSONObject(new String(response.data));
                        // Only a string "message" is examined; a missing or non-string message
                        // leaves the progress hidden and shows nothing.
                        if (responseJson.has("message") && responseJson.get("message") instanceof String) {
                            if (responseJson.getString("message").equalsIgnoreCase("More details has been updated")) {
                                // The expectation is copied into the shared profile only after the
                                // server confirms the update, with the same case-insensitive text
                                // match as above.
                                New_Registration.profile.setExpectation(expectationsInput.getText().toString());
                                // The bio status text decides the next step: non-empty chains the
                                // second upload, empty finishes the step here.
                                if (!TextUtils.isEmpty(bioStatusText.getText().toString())) {
                                    uploadBioImage();
                                } else {
                                    New_Registration.profile.setStep7("done");
                                    AppUtils2.showPaymentDialog(getActivity(), true, getActivity().getResources().getString(R.string.bankDetailsMessage));
                                }
                            } else {
                                String message = AppUtils2.parseMessage(new String(response.data));
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        progressView.setVisibility(View.GONE);
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    return new HashMap<>();
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params2 = new HashMap<>();
                    params2.put("id", String.valueOf(New_Registration.profile.getPk()));
                    params2.put("emailId", New_Registration.profile.getEmailId());
                    // The same free text is sent under both form keys.
                    params2.put("brideGroomExpectation", expectationsInput.getText().toString());
                    params2.put("lookingFor", expectationsInput.getText().toString());

                    return params2;
                }

                @Override
                public Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    String kundaliStatus = kundaliStatusText.getText().toString();

                    // The kundali image is optional; with an empty status text the request carries
                    // only the text fields.
                    if (!TextUtils.isEmpty(kundaliStatus)) {
                        params.put("customerAstroImageName", new DataPart("kundali_" + New_Registration.profile.getPk() + ".png", AppUtils2.toJpegBytes(kundaliBitmap)));
                    }
                    return params;
                }
            };

            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            requestQueue.add(multipartRequest);
        } else {
            progressView.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * This method will be used to validate fields and call method to upload information to server
     */
    private void validateAndSubmit() {
        // Errors from an earlier attempt are cleared first, so only the current check's error is
        // shown.
        AppUtils2.hideKeyboard(getActivity());
        boolean cancel = false;
        android.view.View focusView = null;

        expectationsInput.setError(null);
        kundaliStatusText.setError(null);
        bioStatusText.setError(null);

        // TextUtils.isEmpty checks only for null or zero length, so text made only of spaces
        // passes and is submitted.
        if (TextUtils.isEmpty(expectationsInput.getText().toString())) {
            expectationsInput.setError(getString(R.string.error_field_required));
            focusView = expectationsInput;
            cancel = true;
        }
        // focusView is always set whenever cancel is true, so the focus call cannot meet a null
        // view.
        if (cancel) {
            focusView.requestFocus();

        } else {
            submitMoreDetails();
        }
    }

    private void bindViews() {

        progressView = rootView.findViewById(R.id.progressBar_Loading);
        expectationsInput = (EditText) rootView.findViewById(R.id.expectationsEditText);
        kundaliUploadButton = (Button) rootView.findViewById(R.id.uploadKundaliBtn);

        kundaliStatusText = (TextView) rootView.findViewById(R.id.uploadKundaltv);
        bioStatusText = (TextView) rootView.findViewById(R.id.uploadBiotv);

        kundaliUploadButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Index 0 picks the kundali image, which pickImage maps to request code 200.
                pickImage(0);
            }
        });

        bioUploadButton = (Button) rootView.findViewById(R.id.uploadBioBtn);
        bioUploadButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Index 1 picks the bio image, which maps to request code 100.
                pickImage(1);
            }
        });

        registerButton = (Button) rootView.findViewById(R.id.register);
        registerButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                validateAndSubmit();
            }
        });


    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_more_details, container, false);
        bindViews();

        return rootView;
    }

    public void pickImage(int imageId) {
        // Any index other than 0 is treated as the bio image, so pickImage(5) also uses request
        // code 100.
        if (imageId == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 200);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is not checked: a pick that returns no Intent leaves the earlier bitmap
        // and status untouched.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Request Code", "" + requestCode);
        // The bitmap and the "Uploaded" status are set only when decoding succeeds; otherwise the
        // user is told and nothing is marked for upload.
        Bitmap bitmap = null;
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        bioBitmap = bitmap;
                        // The "Uploaded" text is the flag that getByteData and submitMoreDetails
                        // read to decide whether the bio image is sent.
                        bioStatusText.setText("Uploaded");
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                }
                break;
            case 200:
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        kundaliBitmap = bitmap;
                        // Same as the bio branch: this text marks the kundali image as selected
                        // for the next submit.
                        kundaliStatusText.setText("Uploaded");
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                }
                break;
        }

    }

}
