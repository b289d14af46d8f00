/*
 * Static helpers used by network and UI code. They read fields out of JSON objects, falling back
 * to an empty string or zero, and treat null, empty and the text "null" alike as missing. They
 * also turn "yyyy-MM-dd" strings into dates, ages and display text. All date work goes through
 * parseDate, so every date input must match that pattern. today() writes the same pattern, so
 * isNotFuture can parse its output back for comparison.
 */
package app.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Profile;

public class AppUtils {

    /**
     * Shows a titled message whose single OK button only dismisses it. The Context must be able to
     * host a dialog, such as an Activity. From Lollipop on, the Material light alert theme is
     * applied.
     */
    public static void showMessageDialog(String message, Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context,
                    android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Message")
                .setMessage(message)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        builder.show();
    }


    /**
     * Returns the value for key as a string. It returns "" when json is null, the key is absent,
     * the value is empty or the text "null", or reading it throws.
     */
    public static String getJsonString(String key, JSONObject json) {
        String value = "";
        if (json != null) {
            if (json.has(key)) {
                try {
                    if (!AppUtils.isNullOrEmpty(json.getString(key)))
                        value = json.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static String getAge(String birthDate) {
        String requiredAge = "";
        if (!AppUtils.isNullOrEmpty(birthDate)) {
            Date date = AppUtils.parseDate(birthDate);
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            // Calendar months are zero-based, but they are only compared, so the offset does not
            // matter. Example: a year difference of 30 with a birth month later than the current
            // month yields 29.
            int totalYears = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            // Subtracts a year when the birthday (month, then day) has not come yet this year.
            if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                totalYears--;
            }
            requiredAge = new Integer(totalYears).toString();
        }
        return requiredAge;
    }

    /**
     * Same calculation as getAge, but it returns an int and gives 0 for a missing birth date.
     */
    public static int getAgeAsInt(String birthDate) {
        int requiredAge = 0;
        if (!AppUtils.isNullOrEmpty(birthDate)) {
            Date date = AppUtils.parseDate(birthDate);
            Calendar now = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(date);
            int totalYears = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                totalYears--;
            }
            requiredAge = new Integer(totalYears);
        }
        return requiredAge;
    }

    public static boolean isNullOrEmpty(String str) {
        // The literal text "null" also counts as empty; the isEmpty and equals("") checks cover
        // the same case.
        return str == null || str.isEmpty() || str.equals("") || str.equals("null");
    }

    /**
     * Maps the same missing values as isNullOrEmpty to "" and returns anything else unchanged.
     */
    public static String orEmpty(String str) {
        if (str == null || str.isEmpty() || str.equals("") || str.equals("null")) {
            return "";
        }
        return str;
    }

    /**
     * Same rule as orEmpty, but missing values become the display text "Not Available".
     */
    public static String orNotAvailable(String str) {
        if (str == null || str.isEmpty() || str.equals("") || str.equals("null")) {
            return "Not Available";
        }
        return str;
    }

    /**
     * Parses yyyy-MM-dd and rewrites it as full weekday name, two-digit day, abbreviated month and
     * four-digit year, with names from the default locale. Missing input gives "".
     */
    public static String formatDisplayDate(String dateStr) {
        String date = "";
        if (!AppUtils.isNullOrEmpty(dateStr)) {
            Date parsedDate = AppUtils.parseDate(dateStr);
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yyyy");

            date = sdf.format(parsedDate);
        }
        return date;
    }

    /**
     * Returns 0 when the key is absent or the value can't be read as an int.
     */
    public static int getJsonInt(String key, JSONObject json) {
        int value = 0;
        if (json.has(key)) {
            try {
                value = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String today() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    /**
     * Parses with a US locale so the numeric pattern is read the same on any device, and returns
     * null when the text does not match. SimpleDateFormat.parse reads from the start of the
     * string, so text after the date is ignored.
     */
    public static Date parseDate(String str) {
        Date date;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        return date;
    }

    /**
     * True only for a non-empty date that is not after today.
     */
    public static boolean isNotFuture(Context context, String txt) {
        boolean valid = false;
        if (!TextUtils.isEmpty(txt)) {
            Date date = AppUtils.parseDate(txt);
            // Today is formatted and parsed back so both dates fall at midnight. As a result, a
            // date equal to today counts as not in the future.
            Date today = AppUtils.parseDate(AppUtils.today());
            if (date.compareTo(today) <= 0) {
                valid = true;
            }
        }
        return valid;
    }

    public static String formatIsoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * type is a Calendar field constant such as Calendar.DAY_OF_MONTH, and time may be negative.
     * Calendar carries over into larger fields, so adding 1 to day 31 of a 31-day month lands in
     * the next month.
     */
    public static Date addToDate(Date date, int type, int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(type, time);

        return calendar.getTime();
    }

    /**
     * Sorts in place by getPk, largest first. Null or empty lists are left untouched.
     */
    public static void sortDescending(ArrayList<Profile> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, new Comparator<Profile>() {
                @Override
                public int compare(final Profile object1, final Profile object2) {
                    return object1.getPk() > object2.getPk() ? -1 : 1;
                }
            });
        }
    }
}
