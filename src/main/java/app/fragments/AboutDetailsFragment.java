/*
 * One registration step: it collects an "about me" text and a profile photo from the camera or
 * gallery, then uploads both in one multipart request to aboutDetailsUrl. Photos arrive through
 * openImagePicker and onActivityResult (code 100 for camera, 200 for gallery), which store the
 * bitmap and set imageChanged; validateAndSave starts the upload only when the text is non-empty
 * and an image has been chosen. When the response's u_status is "Upload successfully", the
 * returned image path, the about text and step6 "done" are written to the shared
 * New_Registration.profile and MoreDetailsFragment is opened; any other status shows the
 * response's message in a toast.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.MultipartRequest;
import app.net.NetworkUtils;

import com.draderio.Activities.New_Registration;
import com.draderio.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutDetailsFragment extends Fragment {
    
    private View rootView, progressBar;
    private EditText aboutEditText;
    /**
     * Set only in onActivityResult; validateAndSave blocks the upload until it is true.
     */
    private boolean imageChanged = false;
    private ImageView profileImage;
    private ImageButton cameraButton, galleryButton;
    private Button saveButton;
    /**
     * The bitmap sent in the upload; it stays null until the camera or gallery returns one.
     */
    private Bitmap selectedBitmap = null;
    
    private void uploadProfile() {
        // With no network the request is never built; the spinner is hidden and the noConnection
        // message is shown in a dialog.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.aboutDetailsUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, ApiEndpoints.aboutDetailsUrl,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            if (!isAdded()) {
                                return;
                            }
                            // The response bytes are decoded with the platform default charset,
                            // both here and for each parse below.
                            Log.e("<====Result", "==========>" + new String(response.data));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(response.data));
                                // Only a string u_status is acted on; if it is missing or not a
                                // string, the screen stays as it is apart from hiding the spinner.
                                if (jsonObject.has("u_status") && jsonObject.get("u_status") instanceof String) {
                                    String status = jsonObject.getString("u_status");
                                    // The whole status text is compared, ignoring case; any other
                                    // text is treated as a failure and its message is shown.
                                    if (status.equalsIgnoreCase("Upload successfully")) {
                                        String imagePath = AppUtils2.parseImage(new String(response.data));
                                        // These writes go to the static shared profile, so later
                                        // registration steps see the new photo path and about
                                        // text.
                                        New_Registration.profile.setProfileUrl(imagePath);
                                        New_Registration.profile.setAboutYourself(aboutEditText.getText().toString());
                                        New_Registration.profile.setStep6("done");
                                        ((New_Registration) getActivity()).openFragment(new MoreDetailsFragment());
                                    } else {
                                        String message = AppUtils2.parseMessage(new String(response.data));
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                
                            } catch (JSONException e) {
                                // A parse failure is only logged; execution still reaches the line
                                // that hides the spinner.
                                e.printStackTrace();
                                
                            }
                            // Placed after the try/catch so the spinner hides on success, failure
                            // status and parse errors alike.
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) {
                                return;
                            }
                            // A request error hides the spinner and shows the error's message in a
                            // toast.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    return new HashMap<>();
                }
                
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The record's pk and email identify the profile, and the about text is read
                    // from the field when this map is built.
                    params.put("id", String.valueOf(New_Registration.profile.getPk()));
                    params.put("emailId", New_Registration.profile.getEmailId());
                    params.put("aboutMe", aboutEditText.getText().toString());
                    return params;
                }
                
                /*
                 * Here we are passing image by renaming it with a unique name
                 * */
                @Override
                public Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The part is named from the pk, so pk 42 gives "profile_image_42.png"; its
                    // bytes come from AppUtils2.toJpegBytes applied to selectedBitmap.
                    params.put("customerImageName", new DataPart("profile_image_" + New_Registration.profile.getPk() + ".png", AppUtils2.toJpegBytes(selectedBitmap)));
                    return params;
                }
            };
            
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 3,
                    1.0f));
            Volley.newRequestQueue(getActivity()).add(multipartRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
        
        
    }
    
    private void validateAndSave() {
        AppUtils2.hideKeyboard(getActivity());
        // Clears any earlier error before checking the field again.
        aboutEditText.setError(null);
        String about = aboutEditText.getText().toString();
        
        boolean cancel = false;
        View focusView = null;
        
        // Check for a valid about
        if (TextUtils.isEmpty(about)) {
            // An empty field is flagged with the required-field error and becomes the focus
            // target.
            aboutEditText.setError(getString(R.string.error_field_required));
            focusView = aboutEditText;
            cancel = true;
        }
        
        // Checks for profile image
        if (!imageChanged)
            cancel = true;
        
        // A missing image sets cancel but leaves focusView null, so focus moves only when the
        // about text is empty.
        if (cancel) {
            // Focus first form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // The spinner is shown before the upload starts; uploadProfile also shows it when
            // online and hides it when offline.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            uploadProfile();
        }
        
    }
    
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);
        aboutEditText = (EditText) rootView.findViewById(R.id.aboutYourselfEditText);
        cameraButton = (ImageButton) rootView.findViewById(R.id.cameraImageBtn);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any option other than 0 opens the camera.
                openImagePicker(1);
            }
        });
        
        galleryButton = (ImageButton) rootView.findViewById(R.id.galleryImageBtn);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker(0);
            }
        });
        profileImage = (ImageView) rootView.findViewById(R.id.profile_image);
        saveButton = (Button) rootView.findViewById(R.id.saveContinue);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSave();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_about_details, container, false);
        bindViews();
        return rootView;
    }
    
    public void openImagePicker(int option) {
        // 0 opens the gallery; every other value opens the camera.
        if (option == 0) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            // Sets the type as image/*. This ensures only components of type image are selected
            galleryIntent.setType("image/*");
            // 200 is the code onActivityResult treats as a gallery pick.
            startActivityForResult(galleryIntent, 200);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 100 is the code onActivityResult treats as a camera capture.
            startActivityForResult(takePictureIntent, 100);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a result is ignored only when its data Intent, or for the
        // camera its extras, is null.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Request Code", "" + requestCode);
        switch (requestCode) {
            
            case 100:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Without an output Uri, the camera app returns only a small bitmap in the
                        // "data" extra, and that bitmap is what gets uploaded.
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        selectedBitmap = imageBitmap;
                        imageChanged = true;
                        profileImage.setImageBitmap(imageBitmap);
                    }
                }
                break;
            case 200:
                if (data != null) {
                    // The picked image's content Uri is decoded into a full-size bitmap through
                    // the content resolver.
                    Uri selectedImageUri = data.getData();
                    try {
                        selectedBitmap = MediaStore.Images.Media.
                                getBitmap(getActivity().getContentResolver(), selectedImageUri);
                        // The gallery branch marks the image as changed only once it decoded.
                        imageChanged = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    profileImage.setImageBitmap(selectedBitmap);
                }
                break;
        }
    }
    
}
