/*
 * Static helpers for the app's profile screens. They turn JSON response strings into ids,
 * messages, names, Profile lists and success stories, save and read the logged-in Profile and
 * search filters in one private shared-preferences file, and build list, multi-select, free-text,
 * image-viewer and payment dialogs. Each parser builds its own JSONObject, catches JSONException,
 * prints it and returns a fallback (0, "", an empty or partial list, or null), so callers must
 * check results rather than catch errors. saveLoginDetails must run before getLoginDetail can
 * return anything other than an empty string, and filterByAge and clearSearchPreferences work on
 * the age and selection keys in that same file. The three static ImageButton fields are the
 * class's only fields, and each image-viewer call rewrites them.
 */
package app.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draderio.Activities.Login;
import com.draderio.Activities.New_Registration;
import com.draderio.Activities.Splash_Activity;
import com.draderio.R;

import app.model.Profile;
import app.model.SuccessStory;
import ui.adapter.FilterAdapter;
import ui.adapter.PhotoPagerAdapter;
import ui.adapter.SearchResultAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static app.net.AppUtils.getAge;
import static app.net.AppUtils.getJsonInt;
import static app.net.AppUtils.getJsonString;
import static app.net.AppUtils.isNullOrEmpty;

/**
 * Common helpers for parsing API responses, stored preferences and dialogs
 */
public class AppUtils2 {

    /**
     * Reads the top-level "id" of a JSON object response. Returns 0 when the key is absent, the
     * text is not a JSON object, or the value cannot be read as an int. org.json's getInt also
     * accepts numeric strings, so {"id":"42"} yields 42.
     */
    public static int parseId(String response) {
        int id = 0;
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("id")) {
                id = jRoot.getInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Case-insensitive membership test that stops at the first match. An empty list gives false.
     * str must be non-null because equalsIgnoreCase is called on it, while null list items simply
     * never match. Example: "hindi" against ["Kannada","Hindi"] returns true at the second item.
     */
    public static boolean containsIgnoreCase(String str, ArrayList<String> searchList){
        boolean found=false;

        for(String item:searchList){
            if(str.equalsIgnoreCase(item)){
                found=true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the top-level "image" value as a string, or "" when the key is missing or the
     * response fails to parse.
     */
    public static String parseImage(String response) {
        String imgName = "";
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("image")) {
                imgName = jRoot.getString("image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgName;
    }

    /**
     * Uses the same pattern for the top-level "message" field. Callers cannot tell a missing
     * message from a malformed response, because both give "".
     */
    public static String parseMessage(String response) {
        String msg = "";
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("message")) {
                msg = jRoot.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Collects the "name" of every object in the top-level "data" array, in array order. If "data"
     * is missing or is not an array, the list is empty. If an element is not an object,
     * getJSONObject throws, and the names gathered before it are still returned.
     */
    public static ArrayList<String> parseNames(String response) {
        ArrayList<String> listNames = new ArrayList<>();
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        JSONObject jObject = jDataArray.getJSONObject(i);
                        String name=getJsonString("name",jObject)  ;
                       listNames.add(name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listNames;
    }

    /**
     * Buttons of the image viewer most recently built by showImageViewer. Each call overwrites all
     * three, and nothing else in this class reads them.
     */
    private static ImageButton closeButton,leftNavButton,rightNavButton;


    /**
     * Builds one Profile per object in the "data" array, keeping array order and skipping no
     * entries. Age is derived from the DOB string through getAge rather than read from the
     * response, and customerName is passed twice. A malformed element stops the loop, but the
     * profiles already added are still returned.
     */
    public static ArrayList<Profile> parseCustomers(String response) {
        ArrayList<Profile> profiles = new ArrayList<>();
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        JSONObject jObject = jDataArray.getJSONObject(i);
                        Profile profile = new Profile(
                                getJsonInt("customerId", jObject),
                                getJsonString("customerName", jObject),
                                getJsonString("customerName", jObject),
                                getJsonString("DOB", jObject),
                                getAge(getJsonString("DOB", jObject)),
                                getJsonString("city", jObject),
                                getJsonString("state", jObject),
                                getJsonString("country", jObject),
                                getJsonString("genderType", jObject),
                                getJsonString("mobile", jObject),
                                getJsonString("emailId", jObject),
                                getJsonString("bloodGroup", jObject),
                                getJsonString("gotra", jObject),
                                getJsonString("rashi", jObject),
                                getJsonString("kuldevat", jObject),
                                getJsonString("occupation", jObject),
                                getJsonString("qualification", jObject),
                                getJsonString("complexion", jObject),
                                getJsonString("height", jObject),
                                getJsonString("weight", jObject),
                                getJsonString("drinking", jObject),
                                getJsonString("smoking", jObject),
                                getJsonString("employedInId", jObject),
                                getJsonString("birthPlace", jObject),
                                getJsonString("maritalStatus", jObject),
                                getJsonString("ethnicity", jObject),
                                getJsonString("motherTongue", jObject),
                                getJsonString("aboutMe", jObject),
                                getJsonString("brideGroomExpectation", jObject),
                                getJsonString("fatherName", jObject),
                                getJsonString("fatherPhoneNo", jObject),
                                getJsonString("motherName", jObject),
                                getJsonString("motherPhoneNo", jObject),
                                getJsonString("customerImageName", jObject),
                                getJsonString("customerAstroImageName", jObject),
                                getJsonString("customerImageName_1", jObject),
                                getJsonString("NRI", jObject),
                                getJsonString("step1", jObject),
                                getJsonString("step2", jObject),
                                getJsonString("step3", jObject),
                                getJsonString("step4", jObject),
                                getJsonString("step5", jObject),
                                getJsonString("step6", jObject),
                                getJsonString("step7", jObject),
                                getJsonString("isBlocked", jObject),
                                getJsonString("isDeleted", jObject),
                                getJsonString("annual_income", jObject),
                                getJsonString("subCaste", jObject),
                                getJsonString("validity", jObject),
                                getJsonString("working_city", jObject),
                                getJsonString("customerImageName", jObject),
                                getJsonString("password", jObject),
                                getJsonString("TOB", jObject));

                        profiles.add(profile);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profiles;
    }

    /**
     * Parses only the first element of "data" into a Profile, then sets the paid-profile, image
     * and step8 fields from extra keys. Returns null when the response is malformed or the array
     * is missing or empty, so callers must null-check before use.
     */
    public static Profile parseCustomer(String response) {
        Profile profile=null;
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    JSONObject jObject = jDataArray.getJSONObject(0);

                    profile   = new Profile(
                            getJsonInt("customerId", jObject),
                            getJsonString("customerName", jObject),
                            getJsonString("customerName", jObject),
                            getJsonString("DOB", jObject),
                            getAge(getJsonString("DOB", jObject)),
                            getJsonString("city", jObject),
                            getJsonString("state", jObject),
                            getJsonString("country", jObject),
                            getJsonString("genderType", jObject),
                            getJsonString("mobile", jObject),
                            getJsonString("emailId", jObject),
                            getJsonString("bloodGroup", jObject),
                            getJsonString("gotra", jObject),
                            getJsonString("rashi", jObject),
                            getJsonString("kuldevat", jObject),
                            getJsonString("occupation", jObject),
                            getJsonString("qualification", jObject),
                            getJsonString("complexion", jObject),
                            getJsonString("height", jObject),
                            getJsonString("weight", jObject),
                            getJsonString("drinking", jObject),
                            getJsonString("smoking", jObject),
                            getJsonString("employedInId", jObject),
                            getJsonString("birthPlace", jObject),
                            getJsonString("maritalStatus", jObject),
                            getJsonString("ethnicity", jObject),
                            getJsonString("motherTongue", jObject),
                            getJsonString("aboutMe", jObject),
                            getJsonString("brideGroomExpectation", jObject),
                            getJsonString("fatherName", jObject),
                            getJsonString("fatherPhoneNo", jObject),
                            getJsonString("motherName", jObject),
                            getJsonString("motherPhoneNo", jObject),
                            getJsonString("customerImageName", jObject),
                            getJsonString("customerAstroImageName", jObject),
                            getJsonString("maritalStatus", jObject),
                            getJsonString("NRI", jObject),
                            getJsonString("step1", jObject),
                            getJsonString("step2", jObject),
                            getJsonString("step3", jObject),
                            getJsonString("step4", jObject),
                            getJsonString("step5", jObject),
                            getJsonString("step6", jObject),
                            getJsonString("step7", jObject),
                            getJsonString("isBlocked", jObject),
                            getJsonString("isDeleted", jObject),
                            getJsonString("annual_income", jObject),
                            getJsonString("subCaste", jObject),
                            getJsonString("validity", jObject),
                            getJsonString("working_city", jObject),
                            getJsonString("customerImageName", jObject),
                            getJsonString("password", jObject),
                            getJsonString("TOB", jObject));



                    //paidProfile isSuperUser
                    profile.setIsPaidProfile(getJsonString("paidProfile", jObject));

                    profile.setCustomerImage1(getJsonString("isSuperUser", jObject));

                    // step8 is set separately because the constructor call above passes only step1
                    // through step7.
                    profile.setStep8(getJsonString("step8", jObject));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Parses only the visible profiles. Compared with parseCustomers, it also fills favourite, the
     * kundali, bio and extra image URLs, the languages known and the food habits. An empty list means the response was malformed, had no data array, or
     * every entry was filtered out.
     */
    public static ArrayList<Profile> parseVisibleCustomers(String response) {
        ArrayList<Profile> profiles = new ArrayList<>();
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        JSONObject jObject = jDataArray.getJSONObject(i);
                        String isBlocked = getJsonString("isBlocked", jObject);
                        String showProfile = getJsonString("showProfile", jObject);
                        // Both flags are compared case-insensitively against fixed letters, so "n"
                        // and "y" also pass. Any other value, including an empty string, drops the
                        // entry. Example: data [A, B, C] where B has showProfile "N" keeps only A
                        // and C.
                        if (isBlocked.equalsIgnoreCase("N") && showProfile.equalsIgnoreCase("Y")) {
                            Profile profile = new Profile(
                                    getJsonInt("customerId", jObject),
                                    getJsonString("customerName", jObject),
                                    getJsonString("customerName", jObject),
                                    getJsonString("DOB", jObject),
                                    getAge(getJsonString("DOB", jObject)),
                                    getJsonString("city", jObject),
                                    getJsonString("state", jObject),
                                    getJsonString("country", jObject),
                                    getJsonString("genderType", jObject),
                                    getJsonString("mobile", jObject),
                                    getJsonString("emailId", jObject),
                                    getJsonString("bloodGroup", jObject),
                                    getJsonString("gotra", jObject),
                                    getJsonString("rashi", jObject),
                                    getJsonString("kuldevat", jObject),
                                    getJsonString("occupation", jObject),
                                    getJsonString("qualification", jObject),
                                    getJsonString("complexion", jObject),
                                    getJsonString("height", jObject),
                                    getJsonString("weight", jObject),
                                    getJsonString("drinking", jObject),
                                    getJsonString("smoking", jObject),
                                    getJsonString("employedInId", jObject),
                                    getJsonString("birthPlace", jObject),
                                    getJsonString("maritalStatus", jObject),
                                    getJsonString("ethnicity", jObject),
                                    getJsonString("motherTongue", jObject),
                                    getJsonString("aboutMe", jObject),
                                    getJsonString("brideGroomExpectation", jObject),
                                    getJsonString("fatherName", jObject),
                                    getJsonString("fatherPhoneNo", jObject),
                                    getJsonString("motherName", jObject),
                                    getJsonString("motherPhoneNo", jObject),
                                    getJsonString("customerImageName", jObject),
                                    getJsonString("customerAstroImageName", jObject),
                                    getJsonString("customerImageName_1", jObject),  //Bio data Url
                                    getJsonString("NRI", jObject),
                                    getJsonString("step1", jObject),
                                    getJsonString("step2", jObject),
                                    getJsonString("step3", jObject),
                                    getJsonString("step4", jObject),
                                    getJsonString("step5", jObject),
                                    getJsonString("step6", jObject),
                                    getJsonString("step7", jObject),
                                    getJsonString("isBlocked", jObject),
                                    getJsonString("showProfile", jObject),
                                    getJsonString("annual_income", jObject),
                                    getJsonString("subCaste", jObject),
                                    getJsonString("validity", jObject),
                                    getJsonString("working_city", jObject),
                                    getJsonString("customerImageName", jObject),
                                    getJsonString("password", jObject),
                                    getJsonString("TOB", jObject));

                            // Only a "status" of "Y" (any case) marks the profile as favourite;
                            // every other value leaves it false.
                            profile.setFavourite(getJsonString("status", jObject).equalsIgnoreCase("Y"));


                            profile.setLanguagesKnown(getJsonString("languagesknown", jObject));
                            profile.setFoodHabits(getJsonString("foodhabits", jObject));

                            // The optional image fields are set only when non-empty. An absent
                            // value leaves the Profile's field as the constructor set it instead
                            // of storing an empty string.
                            if (!isNullOrEmpty(getJsonString("customerAstroImageName", jObject)))
                            {
                                profile.setKundaliUrl(getJsonString("customerAstroImageName", jObject));
                            }
                            if(!isNullOrEmpty(getJsonString("customerImageName_1", jObject)))
                            {
                                profile.setBioUrl(getJsonString("customerImageName_1", jObject));
                            }

                            if(!isNullOrEmpty(getJsonString("customerImageName_2", jObject)))
                            {
                                profile.setCutomerImage2(getJsonString("customerImageName_2", jObject));
                            }

                            if(!isNullOrEmpty(getJsonString("customerImageName_3", jObject)))
                            {
                                profile.setCutomerImage3(getJsonString("customerImageName_3", jObject));
                            }

                            profiles.add(profile);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reverses the kept profiles so the last array entry comes first: kept [A, C] becomes [C,
        // A]. The size check only skips reversing an empty list.
        if(profiles.size()>0)
        {
            Collections.reverse(profiles);
        }
        return profiles;
    }

    /**
     * Like parseCustomer, this reads only the first "data" element and returns null when there is
     * none. Afterwards it sets languages known and food habits rather than the paid-profile, image
     * and step8 fields.
     */
    public static Profile parseCustomerBasic(String response) {
        Profile profile=null;
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    JSONObject jObject = jDataArray.getJSONObject(0);

                    profile   = new Profile(
                            getJsonInt("customerId", jObject),
                            getJsonString("customerName", jObject),
                            getJsonString("customerName", jObject),
                            getJsonString("DOB", jObject),
                            getAge(getJsonString("DOB", jObject)),
                            getJsonString("city", jObject),
                            getJsonString("state", jObject),
                            getJsonString("country", jObject),
                            getJsonString("genderType", jObject),
                            getJsonString("mobile", jObject),
                            getJsonString("emailId", jObject),
                            getJsonString("bloodGroup", jObject),
                            getJsonString("gotra", jObject),
                            getJsonString("rashi", jObject),
                            getJsonString("kuldevat", jObject),
                            getJsonString("occupation", jObject),
                            getJsonString("qualification", jObject),
                            getJsonString("complexion", jObject),
                            getJsonString("height", jObject),
                            getJsonString("weight", jObject),
                            getJsonString("drinking", jObject),
                            getJsonString("smoking", jObject),
                            getJsonString("employedInId", jObject),
                            getJsonString("birthPlace", jObject),
                            getJsonString("maritalStatus", jObject),
                            getJsonString("ethnicity", jObject),
                            getJsonString("motherTongue", jObject),
                            getJsonString("aboutMe", jObject),
                            getJsonString("brideGroomExpectation", jObject),
                            getJsonString("fatherName", jObject),
                            getJsonString("fatherPhoneNo", jObject),
                            getJsonString("motherName", jObject),
                            getJsonString("motherPhoneNo", jObject),
                            getJsonString("customerImageName", jObject),
                            getJsonString("customerAstroImageName", jObject),
                            getJsonString("maritalStatus", jObject),
                            getJsonString("NRI", jObject),
                            getJsonString("step1", jObject),
                            getJsonString("step2", jObject),
                            getJsonString("step3", jObject),
                            getJsonString("step4", jObject),
                            getJsonString("step5", jObject),
                            getJsonString("step6", jObject),
                            getJsonString("step7", jObject),
                            getJsonString("isBlocked", jObject),
                            getJsonString("isDeleted", jObject),
                            getJsonString("annual_income", jObject),
                            getJsonString("subCaste", jObject),
                            getJsonString("validity", jObject),
                            getJsonString("working_city", jObject),
                            getJsonString("customerImageName", jObject),
                            getJsonString("password", jObject),
                            getJsonString("TOB", jObject));


                    profile.setLanguagesKnown(getJsonString("languagesknown", jObject));
                    profile.setFoodHabits(getJsonString("foodhabits", jObject));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    /**
     * Turns "data" entries into SuccessStory objects built from id, grom_name, bride_name, image
     * and info, in array order.
     */
    public static ArrayList<SuccessStory> parseBrideGroomCards(String response) {
        ArrayList<SuccessStory> stories = new ArrayList<>();
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    for (int i = 0; i < jDataArray.length(); i++) {
                        // The loop still walks the whole array, but only indexes 0 to 9 are used.
                        // A 15-entry array yields 10 stories and a 4-entry array yields 4.
                        if(i<10)
                        {
                            //fetch only the first 10 stories
                            JSONObject jObject = jDataArray.getJSONObject(i);
                            SuccessStory story = new SuccessStory(getJsonInt("id", jObject),
                                    getJsonString("grom_name", jObject),
                                    getJsonString("bride_name", jObject),
                                    getJsonString("image", jObject),
                                    getJsonString("info", jObject)
                            );
                            stories.add(story);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stories;
    }


    /**
     * Serializes the whole Profile with Gson and stores it as one JSON string under
     * "login_details" in the app's private preferences file, which getLoginDetail later decodes.
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public static void saveLoginDetails(Context context, Profile profile) {
        SharedPreferences preferences = context.getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String userJson = gson.toJson(profile);
        // SharedPreferences applies an editor's removals before its puts at commit, so removing
        // the key first still leaves the new JSON stored.
        if (preferences.contains("login_details")) {
            editor.remove("login_details");
        }
        editor.putString("login_details", userJson);
        editor.commit();
    }


    /**
     * Returns a new list on each call, so callers may change it freely. The order is Female, then
     * Male.
     */
    public static ArrayList<String> getGenderOptions() {
        ArrayList<String> listGenders = new ArrayList<>();
        listGenders.add("Female");
        listGenders.add("Male");
        return listGenders;
    }

    /**
     * Returns the eight ABO/Rh groups in a fixed order, as a new list on each call.
     */
    public static ArrayList<String> getBloodGroups() {
        ArrayList<String> listBloodGroups = new ArrayList<>();
        listBloodGroups.add("A+");
        listBloodGroups.add("A-");
        listBloodGroups.add("B+");
        listBloodGroups.add("B-");
        listBloodGroups.add("AB+");
        listBloodGroups.add("AB-");
        listBloodGroups.add("O+");
        listBloodGroups.add("O-");
        return listBloodGroups;
    }

    /**
     * Reads fieldName from "data" when "data" is a JSON object. If "data" is an array or another
     * non-object value, getJSONObject throws and the result stays "". parseFirstDataField handles
     * the array form.
     */
    public static String parseDataField(String response, String fieldName) {
        String field = "";
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data")) {
                JSONObject jObject = jRoot.getJSONObject("data");
                field = getJsonString(fieldName, jObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }



    /**
     * Shows a non-cancelable dialog that lists options for filling editText with a single value.
     * The dialog and editText are handed to SearchResultAdapter; this method itself only wires the
     * close icon, which dismisses the dialog without touching editText.
     */
    public static void showSearchDialog(final Context context,
                                       final  EditText editText,
                                             ArrayList<String> options)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.search_from_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        final RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerView);
        final ImageView imageViewBack = dialogLayout.findViewById(R.id.close);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final SearchResultAdapter searchResultAdapter=new SearchResultAdapter(context,options,dialog,editText);

        //set adapter
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        // The divider takes the RecyclerView's own context so it matches the list's theme, and it
        // draws a line between vertical rows.
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(searchResultAdapter);

        dialog.show();
        // getButton returns the dialog's buttons only after show() has created its views, so
        // hiding them must come after show(); called earlier it would return null.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }




    /**
     * Multi-select version of the list dialog. FilterAdapter receives the same optionsSelected
     * list that the done handler reads, so the list's contents at the moment done is tapped become
     * editText's text. The close icon dismisses the dialog without changing editText.
     */
    public static void showMultiSelectDialog(Context context,ArrayList<String> options,ArrayList<String> optionsSelected,final   EditText editText) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.search_from_list, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        final RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerView);
        final TextView doneView = dialogLayout.findViewById(R.id.doneTextView);

        final ImageView imageViewBack = dialogLayout.findViewById(R.id.close);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The done view is shown here and in showOtherOptionDialog, while showSearchDialog leaves
        // it as the layout defines it.
        doneView.setVisibility(View.VISIBLE);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds the field from scratch on each tap, writing each selected option
                // followed by one space. ["Kannada", "Hindi"] becomes "Kannada Hindi " with a
                // trailing space, and an empty selection leaves the field empty.
                editText.setText("");
                for(String option:optionsSelected)
                {
                    editText.append(option+" ");
                }

                dialog.dismiss();

            }
        });

        // The adapter and the done handler share optionsSelected, so the list must not be replaced
        // between showing the dialog and tapping done.
        final FilterAdapter filterAdapter=new FilterAdapter(context,options,optionsSelected);


        //set adapter
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(filterAdapter);

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }

    /**
     * Decodes the stored login Profile and returns one field as a string. "name", "profile",
     * "mobile" and "subscription_validity", in any case, pick the matching getter, and any other
     * key falls through to the numeric pk, so "id" gives "57" for pk 57. Returns "" when context
     * is null or nothing was saved. keyToSend must be non-null.
     */
    public static String getLoginDetail(Context context, String keyToSend) {
        String progress = "";
        Gson gson = new Gson();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);

            String newJson = preferences.getString("login_details", "");
            if (!isNullOrEmpty(newJson)) {
                // The stored JSON is parsed again on every call, so repeated lookups each pay for
                // a full Gson decode of the Profile.
                Profile profile = gson.fromJson(newJson, new TypeToken<Profile>() {
                }.getType());
                if (keyToSend.equalsIgnoreCase("name")) {
                    progress=profile.getFirstName();
                }else if (keyToSend.equalsIgnoreCase("profile")) {
                    progress= profile.getProfileUrl();
                } else if (keyToSend.equalsIgnoreCase("mobile")) {
                    progress =profile.getPhoneNo();
                } else if (keyToSend.equalsIgnoreCase("subscription_validity")) {
                    progress =profile.getValidity();
                }else {
                    progress = String.valueOf(profile.getPk());
                }

            }
        }
        return progress;
    }

    /**
     * Returns three answers in a fixed order, with "Occasionally" as a third choice after No and
     * Yes.
     */
    public static ArrayList<String> getYesNoOptions() {
        ArrayList<String> listOptions = new ArrayList<>();
        listOptions.add("No");
        listOptions.add("Yes");
        listOptions.add("Occasionally");
        return listOptions;
    }

    /**
     * Removes the stored search filters and resets Splash_Activity.splashInstance. The whole block
     * depends on "maritalStatusSelected": if that key is absent, none of the other keys are
     * removed and splashInstance is left as it is, even if age1 or age2 are still stored.
     */
    public static void clearSearchPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.contains("maritalStatusSelected")) {
            editor.remove("maritalStatusSelected");
            editor.remove("motherTongueSelected");
            editor.remove("occupationSelected");
            editor.remove("stateSelected");
            editor.remove("rashiSelected");
            editor.remove("age1");
            editor.remove("age2");
            editor.remove("nri");
            editor.remove("callFrom");

            Splash_Activity.splashInstance =null;

            // commit runs inside the check, so nothing is written when the key is missing.
            editor.commit();
        }
    }

    /**
     * Shows a pager dialog of images that opens at selectedPosition. Each tap on a nav arrow moves
     * one page through arrowScroll, and with exactly one URL both arrows are hidden. The close
     * button cancels the dialog, and because the builder stays cancelable, back and outside taps
     * close it too.
     */
    public static void showImageViewer(Context context, ArrayList<String> imageUrls, int selectedPosition) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.image_enlarge1, null);

        // Image pager with left/right navigation buttons
        final ViewPager imageViewer = dialogView.findViewById(R.id.viewpager_images);
        leftNavButton = dialogView.findViewById(R.id.left_nav);
        rightNavButton = dialogView.findViewById(R.id.right_nav);
        // bringToFront places the overlay buttons after the pager in their parent's drawing order,
        // so they stay visible and tappable above the images.
        leftNavButton.bringToFront();
        rightNavButton.bringToFront();

        if(imageUrls.size()==1)
        {
          rightNavButton.setVisibility(View.GONE);
          leftNavButton.setVisibility(View.GONE);

        }

        leftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewer.arrowScroll(View.FOCUS_LEFT);
            }
        });

        rightNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewer.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        closeButton = dialogView.findViewById(R.id.close);
        closeButton.bringToFront();

        imageViewer.setAdapter(new PhotoPagerAdapter(context, imageUrls));
        // setCurrentItem comes after setAdapter because ViewPager ignores page changes while it
        // has no adapter.
        imageViewer.setCurrentItem(selectedPosition);
        // Build the dialog
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();

    }

    /**
     * Collects a free-text value for editText. Done refuses an empty field by showing an error and
     * focusing it. Any other text, including only spaces because TextUtils.isEmpty does not trim,
     * is copied into editText and the dialog closes. The close icon discards the input.
     */
    public static void showOtherOptionDialog(final Context context,
                                             final EditText editText) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.other_option, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        final EditText editTextOption = dialogLayout.findViewById(R.id.otherSelected);
        final TextView doneView = dialogLayout.findViewById(R.id.doneTextView);

        doneView.setVisibility(View.VISIBLE);

        final ImageView imageViewBack = dialogLayout.findViewById(R.id.close);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusView = null;
                boolean cancel = false;

                // When cancel is true, focusView has just been set to the input field, so the
                // requestFocus call below cannot hit null.
                if (TextUtils.isEmpty(editTextOption.getText().toString())) {
                    editTextOption.setError("This field is required");
                    focusView = editTextOption;
                    cancel = true;
                }

                if (cancel) {
                    // Empty input: focus the field showing the error.
                    focusView.requestFocus();
                } else {
                    editText.setText(editTextOption.getText().toString());
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
        // As in the other dialogs, the default buttons can be hidden only after show() has built
        // them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

    }


    /**
     * Encodes the bitmap as JPEG at quality 50 into memory and returns the bytes; the bitmap
     * itself is not changed. ByteArrayOutputStream holds no system resource, so it is not closed.
     */
    public static byte[] toJpegBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    /**
     * Appends each profile's state to states when it is non-empty and not already present, keeping
     * first-seen order and any entries the caller put there. Matching uses exact, case-sensitive
     * equals, so "Goa" and "goa" are both added.
     */
    public static void collectStates(ArrayList<Profile> profiles, ArrayList<String> states) {
        for (Profile profile : profiles) {
            if (!isNullOrEmpty(profile.getState())) {
                if (!states.contains(profile.getState())) {
                    states.add(profile.getState());
                }
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 requests no special hiding conditions. A fresh unattached View has a null window
        // token, which the call accepts.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Applies the age range saved as the strings "age1" (minimum) and "age2" (maximum), where "0"
     * or empty means unset. A bound that is set must parse as an integer, or parseInt throws. With
     * no bound set, the input list itself is returned; otherwise a new list is returned.
     */
    public static ArrayList<Profile> filterByAge(ArrayList<Profile> profiles,Context context) {

        ArrayList<Profile> filteredProfiles = new ArrayList<>();

        SharedPreferences preferences=context.getSharedPreferences("Gsb_Soirika_Pai", Context.MODE_PRIVATE);

         String age1Selected=preferences.getString("age1","0");
         String age2Selected=preferences.getString("age2","0");


        if (!isNullOrEmpty(age1Selected) && !age1Selected.equalsIgnoreCase("0") &&
                !isNullOrEmpty(age2Selected) && !age2Selected.equalsIgnoreCase("0")) {
            //both minimum and maximum age selected
            for (int i = 0; i < profiles.size(); i++) {
                // With both bounds, age comes from the stored age string, and an empty one counts
                // as 0, failing any positive minimum. Example: a range of 25 to 30 keeps "28" and
                // drops "31" and "".
                int age = 0;
                if (!isNullOrEmpty(profiles.get(i).getAge())) {
                    age = Integer.parseInt(profiles.get(i).getAge());
                }
                if (age >= Integer.parseInt(age1Selected)
                        && age <= Integer.parseInt(age2Selected)) {
                    filteredProfiles.add(profiles.get(i));
                }
            }
        } else if (!isNullOrEmpty(age1Selected) && !age1Selected.equalsIgnoreCase("0")) {
            //only minimum age selected
            for (int i = 0; i < profiles.size(); i++) {
                // The single-bound cases recompute age from the date of birth with getAgeAsInt
                // instead of reading the stored age string.
                if (AppUtils.getAgeAsInt(profiles.get(i).getDob()) >= Integer.parseInt(age1Selected)) {
                    filteredProfiles.add(profiles.get(i));
                }
            }
        } else {
            // With neither bound set, the caller's list is returned as is, so changes to the
            // result also change the original.
            if (isNullOrEmpty(age2Selected) || age2Selected.equalsIgnoreCase("0")) {
                //no age filter selected
                return profiles;
            }
            //only maximum age selected
            for (int i = 0; i < profiles.size(); i++) {
                if (AppUtils.getAgeAsInt(profiles.get(i).getDob()) <= Integer.parseInt(age2Selected)) {
                    filteredProfiles.add(profiles.get(i));
                }
            }
        }

        return filteredProfiles;
    }

    /**
     * Reads fieldName from the first element of the "data" array. Unlike parseDataField, it
     * returns null, not "", when the response is malformed or the array is missing or empty.
     */
    public static String parseFirstDataField(String response, String fieldName) {
        String field = null;
        try {
            JSONObject jRoot = new JSONObject(response);
            if (jRoot.has("data") && jRoot.get("data") instanceof JSONArray) {
                JSONArray jDataArray = jRoot.getJSONArray("data");
                if (jDataArray != null && jDataArray.length() > 0) {
                    JSONObject jObject = jDataArray.getJSONObject(0);
                    field = getJsonString(fieldName, jObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return field;
    }


    /**
     * Appends the profile's optional images in a fixed order, skipping empty ones: image 2, image
     * 3, kundali, then bio. Entries already in imageUrls stay in front, so a list that starts with
     * the main photo keeps it at index 0.
     */
    public static void addImageUrls(ArrayList<String> imageUrls,Profile profile)
    {

        if(!isNullOrEmpty(profile.getCutomerImage2()))
        {
            imageUrls.add(profile.getCutomerImage2());
        }

        if(!isNullOrEmpty(profile.getCutomerImage3()))
        {
            imageUrls.add(profile.getCutomerImage3());
        }

        if(!isNullOrEmpty(profile.getKundaliUrl()))
        {
            imageUrls.add(profile.getKundaliUrl());
        }

        if(!isNullOrEmpty(profile.getBioUrl()))
        {
            imageUrls.add(profile.getBioUrl());
        }

    }


    /**
     * Shows a non-cancelable message dialog whose only control is the OK button. Pressing it
     * closes the dialog and, when toLogin is true, restarts at the Login screen.
     * New_Registration.registrationInstance is cleared as soon as the method runs, whether or not
     * OK is pressed.
     */
    public static void showPaymentDialog(final Context context, final boolean toLogin, String message) {

        New_Registration.registrationInstance=null;

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.dialog_payment, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);

        final View progressLoading = dialogLayout.findViewById(R.id.progressBar_Loading);
        final TextView title = dialogLayout.findViewById(R.id.title);
        title.setText(message);

        final Button update = dialogLayout.findViewById(R.id.update);
        update.setText("OK");
        final Button cancel = dialogLayout.findViewById(R.id.cancel);
        // The cancel button is hidden, so OK is the only way to close this dialog.
        cancel.setVisibility(View.GONE);

        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();

       update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if(toLogin) {
                    Intent intent = new Intent(context, Login.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so
                    // back from Login cannot return here. The casts require context to be an
                    // Activity whenever toLogin is true.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                }
            }
        });

        // The builder's own buttons can be hidden only after show() has created them, which
        // happens a few lines above.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }


}
