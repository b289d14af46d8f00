/*
 * Shows a profile's horoscope image, bio image and two extra photos, and lets the user replace
 * each one by picking an image from the gallery and uploading it. On creation it fetches the
 * logged-in user's details over HTTP, keeps the parsed Profile and the four image paths, then
 * shows or hides the view and upload controls. A tap sets uploadType to the chosen slot and opens
 * the picker. The returned bitmap is kept in selectedBitmap and sent as a multipart POST whose
 * file field and file name depend on uploadType. The profile must have loaded before an upload,
 * because the request reads its pk and email.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.draderio.Activities.Home_Screen;
import com.draderio.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Profile;
import app.net.ApiEndpoints;
import app.net.AppUtils;
import app.net.AppUtils2;
import app.net.HttpGetTask;
import app.net.MultipartRequest;
import app.net.NetworkUtils;

public class PhotosFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout that every view lookup reads from, so it must be set before bindViews runs.
     */
    private View rootView;


    /**
     * Shown while the profile fetch or an upload runs, and hidden when each one finishes or fails.
     */
    private View progressBar;

    /**
     * Filled by fetchProfile; its pk and email go into each upload's form fields, and its pk also
     * goes into the uploaded file name.
     */
    private Profile profile;


    private ImageView profileImage1;

    private ImageView profileImage2;

    private TextView viewImage1Label;

    private TextView viewImage2Label;

    private TextView editHoroView;

    private TextView editBioView;

    private TextView viewHoroView;

    private TextView viewBioView;

    /**
     * Server-relative paths taken from the profile response, which loadImage joins to the uploads
     * base URL; a null or empty value means that slot has no image yet.
     */
    private String horoUrl, bioUrl, image1Url, image2Url;

    /**
     * Bitmap decoded from the last pick, read when the multipart body is built and cleared once a
     * response has been parsed.
     */
    private Bitmap selectedBitmap;

    /**
     * One of "Horo", "Bio", "Image1" or "Image2", set before the picker opens and kept in the
     * saved state, so a pick that returns after the screen was recreated still knows its slot. It
     * is reset to an empty string only after a parsed upload response, so a second pick made
     * before that reply arrives overwrites it.
     */
    private String uploadType;

    /** One Volley queue for this screen's uploads. */
    private static RequestQueue requestQueue;

    /**
     * Looks up every control in rootView and sends all their clicks to onClick, which tells them
     * apart by view id.
     */
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar_Loading);


        editBioView = rootView.findViewById(R.id.editBio);

        viewBioView = rootView.findViewById(R.id.viewBio);


        editHoroView = rootView.findViewById(R.id.editHoro);

        viewHoroView = rootView.findViewById(R.id.viewHoro);


        viewImage1Label = rootView.findViewById(R.id.viewImage1);
        viewImage2Label = rootView.findViewById(R.id.viewImage2);

        profileImage1 = rootView.findViewById(R.id.profile_image_1);
        profileImage2 = rootView.findViewById(R.id.profile_image_2);

        viewImage1Label.setOnClickListener(this);
        viewImage2Label.setOnClickListener(this);

        profileImage1.setOnClickListener(this);
        profileImage2.setOnClickListener(this);


        editHoroView.setOnClickListener(this);

        editBioView.setOnClickListener(this);

        viewHoroView.setOnClickListener(this);

        viewBioView.setOnClickListener(this);
    }

    /**
     * Casts the host to Home_Screen each time the screen comes back, so any other host activity
     * would throw ClassCastException here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((Home_Screen) getActivity()).setDrawerTitle("Photos & More", true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            uploadType = savedInstanceState.getString("uploadType");
        }
        // Runs on every activity creation, including recreation, so the profile and image paths
        // are reloaded from the server rather than kept in saved state.
        fetchProfile();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_photos_more, container, false);
        // Needs rootView assigned on the line above, since every lookup goes through it.
        bindViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uploadType", uploadType);
    }

    /**
     * Asks a gallery app for one image; the reply comes back to onActivityResult under request
     * code 100.
     */
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Request Code", "" + requestCode);
        // Only the picker's code is handled; when data is null no image came back, so nothing is
        // decoded or uploaded.
        if (requestCode == 100) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {


                    // Decodes the full image on the main thread; an unreadable URI throws
                    // IOException, which shows the generic error dialog and skips the upload.
                    selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);

                    // Only the two photo slots preview the bitmap at once; a horoscope or bio pick
                    // is uploaded with no preview.
                    if (uploadType.equalsIgnoreCase("Image1")) {
                        profileImage1.setImageBitmap(selectedBitmap);

                    }
                    if (uploadType.equalsIgnoreCase("Image2")) {
                        profileImage2.setImageBitmap(selectedBitmap);

                    }

                    // Starts the upload straight after the pick, with no confirmation step.
                    uploadImage();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Edit labels always start a pick; the horoscope and bio view labels open the viewer on
        // the stored path; each photo opens the viewer when it has a path and starts a pick when
        // it has none.
        switch (v.getId()) {

            case R.id.editHoro:
                uploadType="Horo";
                pickImage();
                break;
            case R.id.viewHoro:
                // The viewer takes a list and a start index, so a single path at index 0 shows
                // just that image.
                ArrayList<String> list=new ArrayList<>();
                list.add(horoUrl);
                AppUtils2.showImageViewer(getActivity(),list,0);

                break;
            case R.id.editBio:
                uploadType="Bio";

                pickImage();

                break;
            case R.id.viewBio:
                list=new ArrayList<>();
                list.add(bioUrl);
                AppUtils2.showImageViewer(getActivity(),list,0);
                break;
            case R.id.profile_image_1:
                // Example: while image1Url is empty, the tap picks a new photo for slot Image1;
                // once the profile fetch has stored a path, the same tap opens that photo full
                // screen.
                if (AppUtils.isNullOrEmpty(image1Url)) {
                    uploadType = "Image1";
                    pickImage();
                } else {
                    list = new ArrayList<>();
                    list.add(image1Url);
                    AppUtils2.showImageViewer(getActivity(), list, 0);
                }
                break;
            // This label is made visible only when image1Url is set, so it is the way to replace
            // an existing first photo.
            case R.id.viewImage1:
                uploadType = "Image1";
                pickImage();
                break;

            case R.id.profile_image_2:
                if (AppUtils.isNullOrEmpty(image2Url)) {
                    uploadType = "Image2";
                    pickImage();
                } else {
                    list = new ArrayList<>();
                    list.add(image2Url);
                    AppUtils2.showImageViewer(getActivity(), list, 0);
                }
                break;
            case R.id.viewImage2:
                uploadType = "Image2";
                pickImage();
                break;
        }
    }


    /**
     * Requests the user details URL plus the login detail string, then on success parses the
     * profile and the four image paths and updates the controls.
     */
    private void fetchProfile() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Log.e("<============URL", "===============>" + ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            new HttpGetTask() {

                @Override
                public void onPostExecute(String result) {
                    // The reply can arrive after the fragment is detached; returning early avoids
                    // calling getResources and touching views with no host.
                    if (!isAdded()) {
                        return;
                    }
                    // Reads the response code through a static getter on HttpGetTask; only 200 and
                    // 201 count as success.
                    if ((HttpGetTask.getResponseCode() == 200)
                            || (HttpGetTask.getResponseCode() == 201)) {
                        Log.e("<==== Result", "==========>" + result);
                        profile = AppUtils2.parseCustomerBasic(result);
                        // Server fields map to slots: _2 to the first photo, _3 to the second, the
                        // astro field to the horoscope and _1 to the bio.
                        image1Url = AppUtils2.parseFirstDataField(result, "customerImageName_2");
                        image2Url = AppUtils2.parseFirstDataField(result, "customerImageName_3");
                        horoUrl = AppUtils2.parseFirstDataField(result, "customerAstroImageName");
                        bioUrl = AppUtils2.parseFirstDataField(result, "customerImageName_1");

                        showExistingImages();
                    } else {
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }
                    // Reached on both success and error, so the spinner always clears once an
                    // attached fragment gets a reply.
                    progressBar.setVisibility(View.GONE);
                }
            }.execute(ApiEndpoints.userDetailsUrl + AppUtils2.getLoginDetail(getActivity(), ""));
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

    /**
     * Shows a blank-person drawable while loading and on failure; FIT_XY stretches the image to
     * fill the view.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(getActivity()).load(ApiEndpoints.uploadsUrl+url).placeholder(R.drawable.ic_person_blank).error(R.drawable.ic_person_blank).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * A missing horoscope or bio path hides its view label and relabels its edit control UPLOAD; a
     * present photo path loads the photo and reveals its view label. It runs only after the
     * profile fetch, so these labels are set once per fetch.
     */
    private void showExistingImages() {
        if (AppUtils.isNullOrEmpty(horoUrl)) {
            viewHoroView.setVisibility(View.INVISIBLE);

            editHoroView.setText("UPLOAD");
        }

        if (AppUtils.isNullOrEmpty(bioUrl)) {
            viewBioView.setVisibility(View.INVISIBLE);
            editBioView.setText("UPLOAD");
        }

        if(!AppUtils.isNullOrEmpty(image1Url))
        {

            loadImage(image1Url,profileImage1);
            viewImage1Label.setVisibility(View.VISIBLE);
        }
        if(!AppUtils.isNullOrEmpty(image2Url))
        {
            loadImage(image2Url,profileImage2);
            viewImage2Label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one multipart POST with the profile's id and email as form fields. Volley builds the
     * file part from uploadType when it sends the request, so uploadType and selectedBitmap must
     * still hold the pick at that moment.
     */
    private void uploadImage() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
           Log.e("<============URL", "===============>" + ApiEndpoints.allUploadsUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();

            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST,
                    ApiEndpoints.allUploadsUrl, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // Volley delivers on the main thread even after the user has left; without
                    // this check the toast and dialog below would run with no activity.
                    if (!isAdded()) {
                        return;
                    }
                    Log.e("<====Result", "==========>" + (new String(response.data)));
                    try {

                        JSONObject jsonObject = new JSONObject(new String(response.data));
                        // Each step keeps the previous value unless the upload type matches
                        String horoLogo = "";
                        // Example: for Image1, horoLogo and bioLogo stay empty, image1 takes
                        // customerImageName_2 and uploadStatus takes that same value; a missing
                        // key throws JSONException and shows the error dialog.
                        if (uploadType.equalsIgnoreCase("Horo"))
                            horoLogo = jsonObject.getString("customerAstroImageName");

                        String bioLogo  = horoLogo;

                        if(uploadType.equalsIgnoreCase("Bio"))
                            bioLogo = jsonObject.getString("customerImageName_1");

                        String image1 = bioLogo;

                        if(uploadType.equalsIgnoreCase("Image1"))
                            image1 = jsonObject.getString("customerImageName_2");

                        String uploadStatus = image1;

                        if(uploadType.equalsIgnoreCase("Image2"))
                            uploadStatus = jsonObject.getString("customerImageName_3");
                        // Cleared only after every branch above has read it.
                        uploadType="";
                        selectedBitmap=null;
                        // The server reports success as a message inside the slot's own field; any
                        // other text falls back to the response's message field.
                        if(uploadStatus.contains("Successfully uploaded")) {
                            Toast.makeText(getActivity(),"Uploaded!",Toast.LENGTH_SHORT).show();
                        } else {
                            String parseMessage= AppUtils2.parseMessage(new String(response.data));
                            Toast.makeText(getActivity(),parseMessage,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessageDialog(getResources().getString(R.string.somethingWrong), getActivity());
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }

                    // Hides the spinner and shows Volley's message; uploadType and selectedBitmap
                    // stay set, so they still hold the failed pick.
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
                    // Reads profile when the body is built, so the profile fetch must already have
                    // finished.
                    params.put("id", String.valueOf(profile.getPk()));
                    params.put("emailId", profile.getEmailId());

                    return params;
                }

                @Override
                public Map<String, MultipartRequest.DataPart> getByteData() {
                    // Adds at most one part, keyed by the same field name the response is read
                    // from. Example: for Bio with pk 42 the part is customerImageName_1 named
                    // bio_42.png. With uploadType empty, no part is added.
                    Map<String, MultipartRequest.DataPart> dataPartMap = new HashMap<>();

                    if(uploadType.equalsIgnoreCase("Horo"))
                        dataPartMap.put("customerAstroImageName", new MultipartRequest.DataPart("kundali_" + profile.getPk() + ".png", AppUtils2.toJpegBytes(selectedBitmap)));

                    if(uploadType.equalsIgnoreCase("Bio"))
                        dataPartMap.put("customerImageName_1", new MultipartRequest.DataPart("bio_" + profile.getPk() + ".png", AppUtils2.toJpegBytes(selectedBitmap)));

                    if(uploadType.equalsIgnoreCase("Image1"))
                        dataPartMap.put("customerImageName_2", new MultipartRequest.DataPart("profile2_" + profile.getPk() + ".png", AppUtils2.toJpegBytes(selectedBitmap)));

                    if(uploadType.equalsIgnoreCase("Image2"))
                        dataPartMap.put("customerImageName_3", new MultipartRequest.DataPart("profile3_" + profile.getPk() + ".png", AppUtils2.toJpegBytes(selectedBitmap)));

                    return dataPartMap;
                }
            };

            // A 500000 ms timeout with 3 retries and a backoff multiplier of 1.0 doubles the
            // timeout on each retry, for large image bodies.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                    3, 1.0f));
            // Created on the first upload from the application context so the static queue does
            // not hold this activity, then reused by later uploads and by new instances.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            requestQueue.add(multipartRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            AppUtils.showMessageDialog(getResources().getString(R.string.noConnection), getActivity());
        }
    }

}
