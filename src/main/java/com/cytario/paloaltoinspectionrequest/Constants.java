/*
 * Static settings for the whole app: screen ids, task codes that Common passes to its API request
 * helpers, API client settings, a base URL with relative endpoint paths, a timeout, user-facing
 * messages, titles and custom form keys. Every field is public static but not final, so any code
 * can reassign one at runtime. Fields built from Common.lang get their value once, when this class
 * is first initialized.
 */
package com.cytario.paloaltoinspectionrequest;

public class Constants {

    /**
     * The twelve screen ids run from 1 to 12 and are all distinct.
     */
    public static int ACTIVITY_HOME = 1;
    public static int ACTIVITY_SEARCH = 2;
    public static int ACTIVITY_SUBMIT_PERMIT_INSPECTION = 3;
    public static int ACTIVITY_VALIDATE = 4;
    public static int ACTIVITY_CATEGORY = 5;
    public static int ACTIVITY_SELECT_DATE = 6;
    public static int ACTIVITY_SUBMIT = 7;
    public static int ACTIVITY_INSPECTION_HISTORY = 8;

    public static int ACTIVITY_UPDATE_INSPECTION_DETAIL = 9;
    public static int ACTIVITY_HELP = 10;
    public static int ACTIVITY_FEEDBACK = 11;
    public static int ACTIVITY_ABOUTUS = 12;

    /**
     * Each task code has a distinct value, so one request kind can be told from another.
     */
    public static int TASK_ADDRESS_VERIFICATION = 445;
    public static int TASK_BUSINESSNAME_LICENSE_VERIFICATION = 446;
    public static int TASK_PERMIT_RECORD = 444;
    public static int TASK_LOGIN = 333;
    public static int TASK_LOGIN_CANCEL_INSP = 999;
    public static int TASK_LOGIN_GROUP_CODE = 666;
    public static int TASK_INSPECTION = 777;
    public static int TASK_INSPECTION_DOWNLOADED = 888;
    public static int TASK_ADDRESS_RECORDID = 555;
    public static int TASK_PERMIT_CONDITIONS = 1001;
    public static int TASK_PERMIT_V3_ADDRESS = 1144;

    /**
     * Client settings for requesting a token from the agency; ACCELA_SCOPE is a space-separated
     * scope list and the grant type is "password".
     */
    public static String ACCELA_AGENCY_APPID = "YOUR_APP_ID";
    public static String ACCELA_AGENCY_APPSECRET = "YOUR_APP_SECRET";
    public static String ACCELA_AGENCY_NAME = "PALOALTO";


    public static String ACCELA_SCOPE = "records addresses professionals inspections get_parcel_conditions";
    public static String ACCELA_GRANT_TYPE = "password";

    public static String ACCELA_ENVIRONMENT = "PROD";

    public static String ACCELA_GRANT_USERNAME = "YOUR_USERNAME";
    public static String ACCELA_GRANT_PASSWORD = "YOUR_PASSWORD";

    /**
     * Base address; every URL_ path below except URL_SEND_MAIL is relative to it.
     */
    public static String URL = "https://apis.accela.com/";
    public static String URL_LOGIN_AGENCY = "oauth2/token";
    public static String URL_PERMIT_TYPE_ID = "v3/system/record/types/";
    public static String URL_INSPECTION_TYPES = "v4/records/____/inspectionTypes";
    public static String URL_AVAILABLE_DATES = "v3/inspections/availableDates?";
    public static String URL_AVAILABLE_DATES_V4 = "v4/inspections/availableDates?";

    public static String URL_SUBMIT_PERMIT_INSPECTION = "v3/inspections";
    public static String URL_SUBMIT_PERMIT_INSPECTION_V4 = "v4/inspections/";
    public static String URL_CANCEL_SCHEDULE = "v4/inspections/";

    public static String URL_CATEGORY = "v3/system/inspection/groups/";
    public static String URL_ADDRESS = "v3/records/";
    public static String URL_ADDITIONALINFORECORD = "v4/records/____/additional";

    /**
     * Common.lang is joined in just once, during static initialization. If this class loads before
     * initializeLanguageURL runs, these keep "lang=en" even after Common.lang becomes "en_US" or
     * "es_sp".
     */
    public static String URL_SEARCH_INSPECTION = "v3/search/inspections?offset=0&limit=100&lang=" + Common.lang;
    public static String URL_INSPECTIONS_V4 = "v4/search/inspections?offset=0&limit=100&lang=" + Common.lang;
    public static String URL_INSPECTIONSHISTORY_V4 = "v4/search/inspections?offset=0&limit=500&lang=" + Common.lang;

    /**
     * Always requests "en_US", whatever Common.lang holds.
     */
    public static String URL_INSPECION_HISTORY = "v4/search/inspections?offset=0&limit=100&lang=en_US";

    public static String URL_LICENSE_NUMBER = "v4/search/records/?";
    public static String URL_PROFESSIONALS = "v3p/records/_____/professionals?lang=" + Common.lang;
    public static String URL_PROFESSIONALS_V4 = "v4/professionals?licenseNumber=LICENSENUMBER&offset=0&limit=100";
    public static String URL_UPDATE_INSPECTION_INFO = "v4/inspections/_____?lang=" + Common.lang;

    public static String URL_CONDITIONS_ADDRESSES = "v4/addresses/_____/conditions";
    public static String URL_CONDITIONS_RECORDS = "v4/records/_____/conditions";
    public static String URL_CONDITIONS_PARCELS = "v4/parcels/_____/conditions";

    public static String URL_BATCH = "v4/batch";
    public static String URL_SEND_MAIL = "https://vendor.example/home/sendmail.htm";

    public static int TIMEOUT_VALUE = 45000;
    /**
     * The timeout, parse and unauthorized errors all show the same message to the user.
     */
    public static String strErrorTimeout = "An error occurred scheduling inspection. Try again later.";
    public static String strErrorInternet = "Internet is not working.";
    public static String strErrorParse = "An error occurred scheduling inspection. Try again later.";
    public static String strErrorUnAuthorized = "An error occurred scheduling inspection. Try again later.";

    public static String APP_TITLE = "City of Palo Alto";
    public static String APP_TITLE_INSPECTION = "Select Inspection Code";
    public static String APP_TITLE_DATE = "Select Inspection Date";
    public static String APP_TITLE_SUBMIT = "Submit Inspection";

    /**
     * The custom form id and field name used to look up the green building value;
     * kGreenBuildingValue1 through 3 are the three values that field may hold.
     */
    public static String kGreenBuildingCustomFormID = "BUILD-BUILD.1CHOICE";
    public static String kGreenBuildingCustomFormField = "Green Building";

    public static String kCustomFormPermitExpirationDate = "Permit Expiration Date";

    public static String kGreenBuildingValue1 = "Calgreen Mandatory Only";
    public static String kGreenBuildingValue2 = "Calgreen Mandatory Plus Tier 1";
    public static String kGreenBuildingValue3 = "Calgreen Mandatory Plus Tier 2";

}
