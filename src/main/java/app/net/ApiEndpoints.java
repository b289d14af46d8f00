package app.net;

/**
 * a mutable class for defining API endpoints with upload folder and path details.
 */
public class ApiEndpoints {

    /**
     * Read once from the system property "matchmaking.host" (default https://matchmaking.example)
     * when the class initialises, so set that property before the class loads. Every endpoint
     * below is built by string concatenation at that time, so reassigning host or baseUrl later
     * does not change fields that already start with it.
     */
    public static String host = System.getProperty("matchmaking.host", "https://matchmaking.example");

    public static String baseUrl = host + "/app/index.php/";

    /**
     * The literal segment "null" is part of the path sent to the server.
     */
    public static String listGenUrl = baseUrl + "list_gen/null/";

    /**
     * Endpoint to fetch User details.
     */
    public static String userDetailsUrl = baseUrl + "user_details/";

    /**
     * Endpoint for login.
     */
    public static String loginUrl = baseUrl + "login/";

    /**
     * Endpoint for new account details.
     */
    public static String signUpUrl = baseUrl + "sign_up";

    public static String personalDetailsUrl = baseUrl + "personaldetails";

    public static String careerDetailsUrl = baseUrl + "careerdetails";

    public static String socialDetailsUrl = baseUrl + "socialdetails";

    public static String familyDetailsUrl = baseUrl + "familydetails";

    public static String brideGroomExpectationUrl = baseUrl + "brideGroomExpectation";

    public static String otherDetailsUrl = baseUrl + "otherdetails";

    public static String moreDetailsUrl = baseUrl + "moredetails";

    public static String customerImageUrl = baseUrl + "customer_image";

    public static String aboutDetailsUrl = baseUrl + "aboutdetails";

    /**
     * Path to get master data
     */
    public static String masterPath = baseUrl + "master/";

    /**
     * The master-data paths below are relative and take no base; append one to masterPath, e.g.
     * masterPath + rashiPath ends in "master/rashi/".
     */
    public static String rashiPath = "rashi/";

    public static String gotraPath = "gotra/";

    public static String subcastePath = "subcaste/";

    public static String highestQualificationPath = "highest_qualification/";

    public static String annualIncomePath = "annual_income/";

    public static String foodHabitsPath = "food_habits/";

    public static String occupationPath = "occupation/";

    public static String countriesPath = "countries/";

    public static String motherTonguePath = "mothertongue/";

    public static String maritalStatusPath = "maritalstatus/";

    public static String employedInPath = "employedin/";

    /**
     * Unlike its neighbours this one is a full URL on baseUrl, not a masterPath suffix.
     */
    public static String validityUrl = baseUrl + "validity/";

    public static String complexionPath = "complexion/";

    public static String bloodGroupPath = "bloodgroup/";

    /**
     * Path to the uploads directory.
     */
    public static String uploadsUrl = host + "/app/uploads/";

    public static String successStoryUrl = baseUrl + "get_success_story";

    public static String allUploadsUrl = baseUrl + "all_uploads";

    public static String getFvtUrl = baseUrl + "get_fvt";

    public static String addFvtUrl = baseUrl + "add_fvt";

    public static String removeFvtUrl = baseUrl + "remove_fvt";

    public static String filtersUrl = baseUrl + "filters";

    public static String changePasswordUrl = baseUrl + "change_password";

    public static String forgotPasswordUrl = baseUrl + "forgot_password";

    public static String onlinePaymentUrl = baseUrl + "online_payment";

    /**
     * Used as it stands; the segment name is kept exactly as the server expects it.
     */
    public static String miscUrl = baseUrl + "isb_v_s_ia";
}
