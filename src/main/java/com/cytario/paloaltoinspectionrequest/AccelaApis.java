/*
 * Sends HTTP requests to a permit and inspection backend through the loopj AsyncHttpClient, turns
 * the JSON replies into Permit, Condition and Inspection objects, and merges them into the static
 * managers held by FragmentPermit and FragmentInspection. One static client is shared by every
 * instance. The constructor rebuilds it, and loadAgencyLogin puts the access token on it as the
 * Authorization header, so other calls carry a token only after a login succeeds or when
 * Common.userDetail already held one. Each load method checks connectivity, sends its request,
 * then parses the reply in the response handler, updates the shared managers and reports through
 * Task.onTaskComplete with the task id it was given. The permit loaders queue record ids whose
 * addresses are not yet in Common.hashMapAddress and pass them to loadRecordfromv3BackEnd, which
 * fills that cache and rewrites permit addresses. On a 401 or 500 reply several handlers start a
 * new login reported under Constants.TASK_LOGIN.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccelaApis {

    /**
     * Static, so building any new instance replaces the client and header set used by all
     * instances. The Authorization header that loadAgencyLogin adds after a login lives on this
     * same object.
     */
    static AsyncHttpClient client;
    /**
     * Content type passed with every JSON body posted by the batch, search and inspection calls.
     * The client's default Content-Type header stays form-encoded, which is what the login form
     * needs.
     */
    static String contentType = "application/json";
    /**
     * Set at the start of each permit load to today at local midnight and to thirty days later.
     * The response handlers read them only when the reply arrives, so they hold the values of the
     * latest load started on this instance.
     */
    Date currentDate = null, monthFromCurrentDate = null;


    /**
     * Builds a fresh client that asks for JSON and sends the app id header. The Authorization
     * header is added only when a user token is already stored. Until then requests go without it,
     * until loadAgencyLogin succeeds and adds it.
     */
    public AccelaApis() {
        client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");
        client.addHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
        if (Common.userDetail != null) {
            client.addHeader("Authorization", Common.userDetail.token);
        }
    }

    /**
     * Collects the password-grant login form from Constants. Passed as RequestParams, these fields
     * are sent as a form-encoded body, matching the client's default Content-Type header.
     */
    private static RequestParams getLoginParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("client_id", Constants.ACCELA_AGENCY_APPID);
        requestParams.put("client_secret", Constants.ACCELA_AGENCY_APPSECRET);
        requestParams.put("agency_name", Constants.ACCELA_AGENCY_NAME);
        requestParams.put("environment", Constants.ACCELA_ENVIRONMENT);
        requestParams.put("username", Constants.ACCELA_GRANT_USERNAME);
        requestParams.put("password", Constants.ACCELA_GRANT_PASSWORD);
        requestParams.put("grant_type", Constants.ACCELA_GRANT_TYPE);
        requestParams.put("scope", Constants.ACCELA_SCOPE);
        return requestParams;
    }

    /**
     * Posts the login form and stores the returned access token both in a new Common.userDetail
     * and on the shared client. Offline it returns at once without calling the task. Otherwise the
     * task hears taskId once, after success or failure, even when the reply lacks access_token.
     */
    void loadAgencyLogin(final Activity activity, final Task task, final int taskId) {
        if (!Common.isInternetConnectionAvailable(activity))
            return;
        try {
            String url = Constants.URL + Constants.URL_LOGIN_AGENCY;
            client.post(url, getLoginParams(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // The UserDetails object is created before the token is read. A reply
                        // without access_token therefore still leaves Common.userDetail non-null,
                        // with no token set, and the task is still notified below.
                        Common.userDetail = new UserDetails();
                        String token = response.getString("access_token");
                        Common.userDetail.setToken(token);
                        // The token is used as the whole header value, with no scheme prefix added
                        // here. Every later request through the shared client carries it.
                        client.addHeader("Authorization", token);
                        Log.e("token", "onSuccess: token received");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    task.onTaskComplete(taskId);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // loopj reports status 0 when no HTTP response arrived at all, so that case is
                    // shown as a connection problem. Every other failure status is shown as
                    // unauthorised.
                    if (statusCode == 0)
                        Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_SHORT).show();
                    task.onTaskComplete(taskId);
                }
            });
        } catch (Exception ex) {
            Log.d("LoginError", ex.toString());
        }
    }

    /**
     * Fetches conditions for a record, its parcel and, when addressID is non-null, its address in
     * a single batch call, then stores them on the permit whose id matches recordID. Offline it
     * returns without calling the listener. Once a reply or failure arrives, the listener hears
     * taskID.
     */
    void loadConditionsFromRecord(final String recordID, final String addressID, String parcelID, final Activity activity, final Task taskListener, final int taskID) {

        final ErrorReport errorReport = new ErrorReport();
        if (!Common.isInternetConnectionAvailable(activity))
            return;
        try {
            // Each batch entry is an object with a method and a relativeUrl, built by replacing
            // the run of underscores in each condition URL constant with the id. The order of
            // entries matters: the reply handler splits results by position, with the record
            // first, the parcel second and the address third.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;

//conditions by record
            String conditionURL = Constants.URL_CONDITIONS_RECORDS.replace("_____", recordID);
            jsonObject = new JSONObject();
            jsonObject.put("method", "GET");
            jsonObject.put("relativeUrl", conditionURL);
            jsonArray.put(jsonObject);

//conditions by parcel
            conditionURL = Constants.URL_CONDITIONS_PARCELS.replace("_____", parcelID);
            jsonObject = new JSONObject();
            jsonObject.put("method", "GET");
            jsonObject.put("relativeUrl", conditionURL);
            jsonArray.put(jsonObject);

//conditions by address
            if (addressID != null) {
                conditionURL = Constants.URL_CONDITIONS_ADDRESSES.replace("_____", addressID);
                jsonObject = new JSONObject();
                jsonObject.put("method", "GET");
                jsonObject.put("relativeUrl", conditionURL);
                jsonArray.put(jsonObject);
            }

            // The array goes out as a UTF-8 JSON body with contentType. The handler below relies
            // on the results coming back in the same order as the entries.
            StringEntity stringEntity = new StringEntity(jsonArray.toString(), "UTF-8");
            client.post(activity, Constants.URL + Constants.URL_BATCH, stringEntity, contentType, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray conditions;
                    // Without an outer result key nothing is stored and no permit is marked as
                    // having received conditions. The listener is still told at the end.
                    if (response.has("result")) {
                        try {
                            JSONArray batchResults = response.getJSONArray("result");
                            if (batchResults != null && batchResults.length() > 0) {
                                ArrayList<Condition> arrayRecordConditions = new ArrayList<>();
                                ArrayList<Condition> arrayAddressConditions = new ArrayList<>();
                                ArrayList<Condition> arrayParcelConditions = new ArrayList<>();
                                // i is the position of the sub-request. When addressID was null
                                // only two entries were sent, so the address list stays empty.
                                for (int i = 0; i < batchResults.length(); i++) {
                                    JSONObject batchResult = batchResults.getJSONObject(i);
                                    if (batchResult.has("result")) {
                                        conditions = batchResult.getJSONArray("result");
                                        for (int j = 0; j < conditions.length(); j++) {
                                            JSONObject object = conditions.getJSONObject(j);
                                            Condition condition = new Condition();
                                            if (object.has("id"))
                                                condition.setId(object.getString("id"));
                                            if (object.has("name"))
                                                condition.setName(object.getString("name"));
                                            if (object.has("shortComments"))
                                                condition.setShortComments(object.getString("shortComments"));
                                            // The status object has its own try, so a status
                                            // without text or value still keeps the condition. A
                                            // failure in severity, activeStatus, type or group
                                            // throws to the outer catch instead. That ends parsing
                                            // of the whole reply, and no permit gets any of its
                                            // conditions.
                                            if (object.has("status")) {
                                                try {
                                                    condition.setStatusText(object.getJSONObject("status").getString("text"));
                                                    condition.setStatusValue(object.getJSONObject("status").getString("value"));
                                                } catch (Exception ex) {
                                                    Log.d("StatusError", ex.toString());
                                                }
                                            }
                                            if (object.has("severity")) {
                                                condition.setSeverityText(object.getJSONObject("severity").getString("text"));
                                                condition.setSeverityValue(object.getJSONObject("severity").getString("value"));
                                            }
                                            if (object.has("activeStatus")) {
                                                condition.setActiveStatusText(object.getJSONObject("activeStatus").getString("text"));
                                                condition.setActiveStatusValue(object.getJSONObject("activeStatus").getString("value"));
                                            }

                                            if (object.has("type")) {
                                                condition.setTypeText(object.getJSONObject("type").getString("text"));
                                                condition.setTypeValue(object.getJSONObject("type").getString("value"));
                                            }
                                            if (object.has("group")) {
                                                condition.setGroupText(object.getJSONObject("group").getString("text"));
                                                condition.setGroupValue(object.getJSONObject("group").getString("value"));
                                            }
                                            // Example: with three sub-requests, conditions from
                                            // result 0 go to the record list, result 1 to the
                                            // parcel list and result 2 to the address list.
                                            if (i == 0)
                                                arrayRecordConditions.add(condition);
                                            else if (i == 1)
                                                arrayParcelConditions.add(condition);
                                            else if (i == 2)
                                                arrayAddressConditions.add(condition);

                                        }
                                    }
                                }

                                // Only the first permit whose id matches recordID, ignoring case,
                                // gets the three lists and the received flag. When no permit
                                // matches, the parsed conditions are dropped.
                                errorReport.recordsFound = true;
                                for (int k = 0; k < FragmentPermit.permitManager.getSize(); k++) {
                                    if (FragmentPermit.permitManager.getPermitAt(k).getId().equalsIgnoreCase(recordID)) {
                                        FragmentPermit.permitManager.getPermitAt(k).setArrayListConditions(arrayRecordConditions);
                                        FragmentPermit.permitManager.getPermitAt(k).setAddressConditions(arrayAddressConditions);
                                        FragmentPermit.permitManager.getPermitAt(k).setParcelConditions(arrayParcelConditions);
                                        FragmentPermit.permitManager.getPermitAt(k).setConditionsReceived(true);
                                        break;
                                    }
                                }

                            } else {

                                // An empty outer result array still marks the matching permit as
                                // received, and its condition lists stay as they were.
                                for (int k = 0; k < FragmentPermit.permitManager.getSize(); k++) {
                                    if (FragmentPermit.permitManager.getPermitAt(k).getId().equalsIgnoreCase(recordID)) {
                                        FragmentPermit.permitManager.getPermitAt(k).setConditionsReceived(true);
                                        break;
                                    }
                                }
                                errorReport.recordsFound = false;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    taskListener.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A 401 only marks a report local to this call. A 500 starts a fresh login,
                    // whose own completion reaches the listener later under TASK_LOGIN, in
                    // addition to the taskID reported here.
                    if (statusCode == 401) {
                        //Token expired
                        errorReport.tokenExpired = true;
                    } else if (statusCode == 500) {
                        //request new login token
                        loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                    }
                    taskListener.onTaskComplete(taskID);
                }
            });
        } catch (Exception ex) {
            Log.d("ConditionError", ex.toString());
        }
    }

    /**
     * Looks up professionals by business licence and adds one Permit, built from the first match,
     * to FragmentPermit.permitManager, creating the manager when it is null. Offline it returns
     * without calling the listener. In every other case the listener hears taskID once per reply.
     */
    void searchProfessionalsFromBackEnd(Activity activity, final Task taskListener, final int taskID, final String businessLicense) {
        final ErrorReport errorReport = new ErrorReport();
        if (!Common.isInternetConnectionAvailable(activity))
            return;
        try {
            // The licence text replaces the LICENSENUMBER placeholder in the URL constant as it
            // stands.
            String url = Constants.URL + Constants.URL_PROFESSIONALS_V4.replace("LICENSENUMBER", businessLicense);
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.has("result")) {
                            JSONArray professionals = response.getJSONArray("result");
                            // Only the first professional is used. Its businessName and
                            // licenseNumber become the new permit's business name and custom id. A
                            // missing key throws, the catch below flags a parsing error, and no
                            // permit is added.
                            if (professionals.length() > 0) {

                                if (FragmentPermit.permitManager == null)
                                    FragmentPermit.permitManager = new PermitManager();

                                Permit permit = new Permit();
                                JSONObject objProfessional = professionals.getJSONObject(0);
                                permit.setBusinessName(objProfessional.getString("businessName"));
                                permit.setCustomId(objProfessional.getString("licenseNumber"));

                                FragmentPermit.permitManager.addPermit(permit);
                            }
                        }
                    } catch (Exception ex) {
                        errorReport.parsingError = true;
                    }
                    taskListener.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Both 401 and 500 start a new login. The listener then hears taskID right
                    // away and TASK_LOGIN when that login finishes.
                    if (statusCode == 401)
                        loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                    else if (statusCode == 500)
                        loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                    taskListener.onTaskComplete(taskID);
                }
            });

        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

    }

    /**
     * Searches one page of permit records for a professional, with optional street and custom id
     * filters, turns each record into a Permit and appends the page to
     * FragmentPermit.permitManager. It sets currentDate and monthFromCurrentDate first, because
     * the response handler uses them to rate permit expiry. Offline it returns after setting the
     * dates, without calling the listener.
     */
    void loadPermitRecordsFromBackend(final Activity activity, final Task taskListener, final int taskID, final String businessName, final String licence, final String customId, String streetNumber, String streetName, final String streetSuffix, final String module) {
        currentDate = getCurrentDate();
        monthFromCurrentDate = addDays(currentDate, 30);
        final ErrorReport errorReport = new ErrorReport();
        if (!Common.isInternetConnectionAvailable(activity))
            return;
        try {
            // The page position comes from Common.PAGE_OFFSET, with 10 records per page. The
            // expand list asks the search to embed addresses, professionals, custom forms and the
            // other related data that the handler reads.
            String URL = Constants.URL + Constants.URL_LICENSE_NUMBER + "offset=" + Common.PAGE_OFFSET + "&limit=10&lang=" + Common.lang +
                    "&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";

            // Building searches default to the Building/Project type with status Permit Issued.
            // The Fire module swaps in Fire/Permit and the status Issued.
            String strType = "\"type\": {\"group\": \"Building\",\"type\": \"Project\"},";
            String textStatusValue = "Permit Issued";
            if (module.equals("Fire")) {
                strType = strType.replace("Building", "Fire");
                strType = strType.replace("Project", "Permit");
                textStatusValue = "Issued";
            }

            // The body is built as text. statusValue is an unquoted placeholder that is replaced
            // at the end. The user's values pass through escapeJson, so quotes and backslashes
            // inside them keep the JSON valid.
            String raw = "{" + strType + "\"module\": \"" + module + "\", \"status\": { \"value\": statusValue}," +
                    "\"professional\":{\"businessName\": \"" + escapeJson(businessName) +
                    "\",\"licenseNumber\": \"" + escapeJson(licence) + "\"}}";
            // Each optional filter cuts closing braces off the end and appends its field with new
            // closing braces. Example with streetName X and streetNumber 5: this step ends the
            // body with ,"address": {"streetName": "X"}}. The next step removes both braces and
            // appends ,"streetStart": "5"}}, giving one address object that holds both fields.
            if (streetName.length() > 0)
                raw = raw.substring(0, raw.length() - 1) + ",\"address\": {\"streetName\": \"" + escapeJson(streetName) + "\"}}";
            if (streetNumber.length() > 0) {
                raw = raw.substring(0, raw.length() - 1);
                // Whether an address object is already open is decided by searching for the text
                // address. When one is open, a second brace is cut so the new field lands inside
                // that object rather than after it.
                if (raw.contains("address"))
                    raw = raw.substring(0, raw.length() - 1) + ",\"streetStart\": \"" + escapeJson(streetNumber) + "\"}}";
                else
                    raw = raw + ",\"address\": {\"streetStart\": \"" + escapeJson(streetNumber) + "\"}}";
            }
            // Unlike the street name and number, the suffix is nested as an object with a value
            // field.
            if (streetSuffix.length() > 0) {
                raw = raw.substring(0, raw.length() - 1);
                if (raw.contains("address"))
                    raw = raw.substring(0, raw.length() - 1) + ",\"streetSuffix\" : { \"value\":\"" + escapeJson(streetSuffix) + "\"}  }}";
                else
                    raw = raw + ",\"address\": {\"streetSuffix\" : { \"value\":\"" + escapeJson(streetSuffix) + "\"}  }}";
            }
            // customId goes at the top level: one brace is cut, then the field and the outer
            // closing brace are appended.
            if (customId.length() > 0)
                raw = raw.substring(0, raw.length() - 1) + ", \"customId\": \"" + escapeJson(customId) + "\"}";
            // Swaps the placeholder for the quoted status text, for example "Issued" when the
            // module is Fire.
            raw = raw.replace("statusValue", "\"" + textStatusValue + "\"");

            client.post(activity, URL, new StringEntity(raw, "UTF-8"), contentType, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray arrayRecords = null;
                    // hasMore and the records are read in separate tries, so a missing page object
                    // still lets the records through.
                    if (response.has("result")) {
                        try {
                            FragmentPermit.hasMore = response.getJSONObject("page").getBoolean("hasmore");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            arrayRecords = response.getJSONArray("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Holds the values of records whose customId is not yet a key of
                    // Common.hashMapAddress. After the loop they are handed to
                    // loadRecordfromv3BackEnd.
                    List<String> addressRequestIds = new ArrayList<>();
                    if (arrayRecords != null && arrayRecords.length() > 0) {
                        PermitManager permitManagerDisplay = new PermitManager();
                        addressRequestIds.clear();
                        for (int i = 0; i < arrayRecords.length(); i++) {
                            try {

                                Permit permit = new Permit();

                                JSONObject objRecord = arrayRecords.getJSONObject(i);
                                // The id is queued before the date filter below, so a record
                                // skipped for its status date is still looked up. A record without
                                // customId or value throws here and is dropped by the catch at the
                                // end of the loop body.
                                if (!Common.hashMapAddress.containsKey(objRecord.getString("customId")))
                                    addressRequestIds.add(objRecord.getString("value")); // add to v3 call to get address if not already exists

                                // A record whose status date is not after the cutoff written in
                                // the code is skipped entirely. An unparsable date throws and
                                // drops the record as well.
                                if (objRecord.has("statusDate")) {
                                    String date = objRecord.getString("statusDate");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date parsedDate = sdf.parse(date);
                                    if (!parsedDate.after(sdf.parse("2014-01-01 00:00:00")))
                                        continue;
                                }


                                // The construction type text is lower-cased and shortened by its
                                // prefix: Commercial becomes com and Residential Remodel becomes
                                // res. Any other text is stored lower-cased in full.
                                if (objRecord.has("constructionType")) {
                                    String constructionType = objRecord.getJSONObject("constructionType").getString("text").toLowerCase();
                                    if (constructionType.startsWith("com"))
                                        constructionType = "com";
                                    if (constructionType.startsWith("res"))
                                        constructionType = "res";
                                    permit.setConstructionTypeText(constructionType);
                                    permit.setConstructionTypeValue(objRecord.getJSONObject("constructionType").getString("value"));
                                }
                                // Only the first parcel's number is kept.
                                if (objRecord.has("parcels"))
                                    permit.setParcelId(objRecord.getJSONArray("parcels").getJSONObject(0).getString("parcelNumber"));
                                if (objRecord.has("serviceProviderCode"))
                                    permit.setServiceProviderCode(objRecord.getString("serviceProviderCode"));
                                if (objRecord.has("id"))
                                    permit.setId(objRecord.getString("id"));
                                if (objRecord.has("customId"))
                                    permit.setCustomId(objRecord.getString("customId"));
                                if (objRecord.has("value"))
                                    permit.setRecordId(objRecord.getString("value"));
                                if (objRecord.has("name"))
                                    permit.setName(objRecord.getString("name"));
                                // Lower-cases the description, then capitalises its first letter:
                                // "NEW DECK" becomes "New deck". An empty description stays empty.
                                if (objRecord.has("description")) {
                                    permit.setDescription(objRecord.getString("description").toLowerCase());
                                    StringBuilder sb = new StringBuilder(permit.getDescription());
                                    if (sb.length() > 0)
                                        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                                    permit.setDescription(sb.toString());
                                }
                                if (objRecord.has("type")) {
                                    permit.setType(objRecord.getJSONObject("type").getString("type"));
                                    permit.setTypeId(objRecord.getJSONObject("type").getString("id"));
                                    permit.setTypeDisplay(objRecord.getJSONObject("type").getString("text"));
                                }
                                // The display date keeps only the yyyy-MM-dd part of openedDate,
                                // while dateTimeStamp stores the full parsed time as epoch
                                // milliseconds in text form.
                                if (objRecord.has("openedDate")) {
                                    String date = objRecord.getString("openedDate");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date parsedDate = sdf.parse(date);
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                    String displayDate = sdf1.format(parsedDate);
                                    permit.setOpenedDate(displayDate);
                                    permit.setDateTimeStamp(String.valueOf(parsedDate.getTime()));
                                }
                                // Strips the service provider code and its dash from the id: with
                                // code ABC and id ABC-12-3, idManaged becomes 12-3.
                                // loadAddressesFromRecordId matches record ids against idManaged.
                                String idPrefix = permit.getServiceProviderCode() + "-";
                                permit.setIdManaged(permit.getId().replace(idPrefix, "").trim());
                                if (objRecord.has("status"))
                                    permit.setStatus(objRecord.getJSONObject("status").getString("value"));
                                if (objRecord.has("balance"))
                                    permit.setBalance(objRecord.getString("balance"));
                                String businessName = "";
                                String firstName = "";
                                String lastName = "";
                                String email = "";
                                String phone = "";
                                // Only the first professional is read. Absent fields become empty
                                // strings, and none of these setters run when the record has no
                                // professionals key.
                                if (objRecord.has("professionals")) {

                                    JSONObject objProfessional = objRecord.getJSONArray("professionals").getJSONObject(0);
                                    businessName = objProfessional.has("businessName") ? objProfessional.getString("businessName") : "";
                                    firstName = objProfessional.has("firstName") ? objProfessional.getString("firstName") : "";
                                    lastName = objProfessional.has("lastName") ? objProfessional.getString("lastName") : "";
                                    phone = objProfessional.has("phone1") ? objProfessional.getString("phone1") : "";
                                    email = objProfessional.has("email") ? objProfessional.getString("email") : "";

                                    permit.setBusinessName(businessName);
                                    permit.setFirstName(firstName);
                                    permit.setLastName(lastName);
                                    permit.setEmail(email);
                                    permit.setPhone(phone);
                                }

                                // Get address from V4 api
                                String address = "";
                                // Any failure inside this block, such as a missing streetStart,
                                // city or state, leaves the address empty, but the permit is still
                                // kept.
                                if (objRecord.has("addresses")) {
                                    try {
                                        JSONArray arrayAddress = objRecord.getJSONArray("addresses");

                                        // refAddressId comes from addresses flagged isPrimary y,
                                        // and when several are flagged the last one wins. The
                                        // displayed address below is still built from the first
                                        // entry, whether it is primary or not.
                                        for (int j = 0; j < arrayAddress.length(); j++) {
                                            JSONObject objAddress = arrayAddress.getJSONObject(j);
                                            if (objAddress.has("isPrimary") && objAddress.getString("isPrimary").equalsIgnoreCase("y")) {
                                                if (objAddress.has("refAddressId"))
                                                    permit.setAddressRefId(objAddress.getString("refAddressId"));
                                                Log.e("refAddressId", "onSuccess: " + permit.getAddressRefId());
                                            }
                                        }

                                        JSONObject objAddress = arrayAddress.getJSONObject(0);

                                        // Suffix, unit type, unit number and direction are
                                        // optional. Each falls back to an empty string when it is
                                        // absent or has the wrong shape.
                                        String suffix = null;
                                        try {
                                            suffix = objAddress.getJSONObject("streetSuffix").getString("value");
                                        } catch (Exception ex) {
                                            Log.d("suffixNotFound", ex.toString());
                                            suffix = "";
                                        }

                                        String unitType = null;
                                        try {

                                            unitType = objAddress.getJSONObject("unitType").getString("value");
                                        } catch (Exception ex) {
                                            Log.d("unitTypeNotFound", ex.toString());
                                            unitType = "";
                                        }

                                        String untStart = null;
                                        try {
                                            untStart = objAddress.getString("unitStart");
                                        } catch (Exception ex) {
                                            Log.d("unitStartNotFound", ex.toString());
                                            untStart = "";
                                        }

                                        String direction = null;
                                        try {
                                            direction = objAddress.getJSONObject("direction").getString("value");
                                        } catch (Exception ex) {
                                            Log.d("directionNotFound", ex.toString());
                                            direction = "";
                                        }
                                        permit.setAddressSteetStart(objAddress.getString("streetStart"));
                                        permit.setAddressStreetName(objAddress.getString("streetName"));
                                        permit.setAddressStreetSuffix(suffix);

                                        // Each part is appended after one space only when text
                                        // already exists, and trim removes the space left when a
                                        // part is empty. Example: streetStart 12, no direction,
                                        // streetName Elm, suffix St, unit type APT, unit 4, city
                                        // C, state S and postal code P give 12 Elm St APT 4, C, S,
                                        // P.
                                        address += objAddress.getString("streetStart");
                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + direction;
                                        address = address.trim();

                                        String streetName = objAddress.getString("streetName");
                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + streetName;
                                        address = address.trim();

                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + suffix;
                                        address = address.trim();

                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + unitType;
                                        address = address.trim();

                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + untStart;
                                        address = address + ",";
                                        address = address.trim();

                                        String city = objAddress.getString("city");
                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + city;
                                        address = address + ",";
                                        address = address.trim();

                                        String state = objAddress.getJSONObject("state").getString("value");
                                        address = address.length() > 0 ? address + " " : address;
                                        address = address + state;
                                        address = address + ",";
                                        address = address.trim();

                                        // Without a postal code, the text ends with the comma
                                        // after the state.
                                        if (objAddress.has("postalCode")) {
                                            String postCode = objAddress.getString("postalCode");
                                            address = address.length() > 0 ? address + " " : address;
                                            address = address + postCode;
                                        }
                                        address = address.trim();
                                    } catch (Exception ex) {
                                        Log.d("AddressParsingError", ex.toString());
                                    }
                                }
                                // The address is set even when empty, so a permit without a usable
                                // address shows an empty string until the address lookup fills it
                                // in.
                                permit.setAddress(address);
                                // Every custom form is scanned. The green building field is read
                                // only from the form whose id matches, while the expiry field is
                                // taken from any form that holds it, with the last such form
                                // winning.
                                if (objRecord.has("customForms")) {
                                    JSONArray jsonArray = objRecord.getJSONArray("customForms");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        if (jsonObject.getString("id").equals(Constants.kGreenBuildingCustomFormID))
                                            if (jsonObject.has(Constants.kGreenBuildingCustomFormField) && !jsonObject.isNull(Constants.kGreenBuildingCustomFormField)) {
                                                permit.setCustomFormFieldGreenBuilding(jsonObject.getString(Constants.kGreenBuildingCustomFormField));
                                            }
                                        if (jsonObject.has(Constants.kCustomFormPermitExpirationDate) && !jsonObject.isNull(Constants.kCustomFormPermitExpirationDate)) {
                                            permit.setCustomFormPermitExpirationDate(jsonObject.getString(Constants.kCustomFormPermitExpirationDate));
                                            // Empty or unparsable text gives null here. The
                                            // expiry then stays unset, as for a permit without
                                            // this field.
                                            Date expirationDate = convertStringToDate(permit.getCustomFormPermitExpirationDate(), "yyyy-MM-dd", "yyyy-MM-dd");
                                            if (expirationDate == null)
                                                continue;
                                            // Expiry is rated against today at midnight and the
                                            // date thirty days later. Example: an expiry ten days
                                            // ahead is neither after the later date nor before
                                            // today, so it gets EXPIRE_IN_MONTH. An expiry equal
                                            // to today lands there too.
                                            if (expirationDate.compareTo(monthFromCurrentDate) > 0) {
                                                permit.setPermitExpiry(Permit.NOT_EXPIRED);
                                            } else if (expirationDate.compareTo(currentDate) < 0) {
                                                permit.setPermitExpiry(Permit.EXPIRE);
                                            } else {
                                                permit.setPermitExpiry(Permit.EXPIRE_IN_MONTH);
                                            }
                                        }
                                    }
                                }
                                // Built permits collect in a separate manager so the whole page
                                // can be merged in one step after the loop.
                                permitManagerDisplay.addPermit(permit);

                            } catch (Exception ex) {
                                Log.d("ParsingError", ex.toString());
                            }

                        }

                        // While validation is on, the page is parsed but not merged into the
                        // shared list.
                        if (!ActivityValidate.validationOn) {
                            // A trailing item named LoadMore is removed before merging. The
                            // existing list is then sorted with PermitComparatorDate and the new
                            // page is appended after it, so the new page keeps its reply order.
                            if (FragmentPermit.permitManager.getSize() > 0 && FragmentPermit.permitManager.getPermitAt(FragmentPermit.permitManager.getSize() - 1).getName().equalsIgnoreCase("LoadMore"))
                                FragmentPermit.permitManager.removePermitAt(FragmentPermit.permitManager.getSize() - 1);
                            PermitComparatorDate permitComparatorDate = new PermitComparatorDate();
                            Collections.sort(FragmentPermit.permitManager.getPermitList(), permitComparatorDate);
                            FragmentPermit.permitManager.addCollection(permitManagerDisplay);
                        }
                        // recordsFound is true whenever the reply held any records, even if every
                        // one of them was skipped.
                        errorReport.recordsFound = true;
                    } else errorReport.recordsFound = false;

                    //Load Addresses
                    loadRecordfromv3BackEnd(addressRequestIds, activity, taskListener, Constants.TASK_PERMIT_V3_ADDRESS);
                    // The address lookup just started runs even with no queued ids. In that case
                    // it only reapplies cached addresses and does not notify the listener. This
                    // listener call follows right after starting the lookup, before any lookup
                    // reply.
                    taskListener.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // 401 and 500 both start a new login. Any other failure only reports taskID.
                    if (statusCode == 401) {
                        //Token expired
                        loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                    } else if (statusCode == 500) {
                        loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                    }
                    taskListener.onTaskComplete(taskID);

                }
            });

        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
    }

    /**
     * Runs the same search as loadPermitRecordsFromBackend, but as one batch request holding one
     * search per entry of status, five records each. Each non-empty result is parsed and merged
     * into FragmentPermit.permitManager on its own. Offline it returns after setting the dates,
     * without calling the listener.
     */
    void loadPermitRecordsFromBatch(Activity activity, final Task taskListener, final int taskID, final String businessName, String licence, String customId, String streetNumber, String streetName, String streetSuffix, String module, String[] status) {

        currentDate = getCurrentDate();
        monthFromCurrentDate = addDays(currentDate, 30);
        final ErrorReport errorReport = new ErrorReport();
        if (!Common.isInternetConnectionAvailable(activity))
            return;


        try {
            final String URL = Constants.URL + Constants.URL_BATCH;

            // All sub-requests share this relative URL, and so the same page offset. The limit
            // applies to each status separately, so one page can bring up to five records per
            // status.
            String URLRelative = Constants.URL_LICENSE_NUMBER + "offset=" + Common.PAGE_OFFSET + "&limit=" + "5" + "&lang=" + Common.lang +
                    "&expand=addresses,professionals,customForms,contacts,owners,parcels,customTables,conditions,conditionOfApprovals,assets";


            final JSONArray jsonArrayRequests = new JSONArray();


            // Builds one POST entry per status. Unlike the text body of the other search,
            // JSONObject escapes the values here, and streetSuffix is sent as a plain string
            // rather than an object.
            for (int ii = 0; ii < status.length; ii++) {
                try {
                    JSONObject jsonObjectFinal = new JSONObject();
                    jsonObjectFinal.put("method", "POST");
                    jsonObjectFinal.put("relativeUrl", URLRelative);

                    JSONObject jsonObjectBody = new JSONObject();
                    jsonObjectFinal.put("body", jsonObjectBody);
                    {
                        JSONObject jsonObjectType = new JSONObject();
                        jsonObjectBody.put("type", jsonObjectType);

                        {
                            if (module.equals("Fire")) {
                                jsonObjectType.put("group", "Fire");
                                jsonObjectType.put("type", "Permit");
                            } else {
                                jsonObjectType.put("group", "Building");
                                jsonObjectType.put("type", "Project");
                            }
                        }

                        jsonObjectBody.put("module", module);

                        JSONObject jsonObjectStatus = new JSONObject();
                        jsonObjectBody.put("status", jsonObjectStatus);

                        if (module.equals("Fire")) {
                            // For Fire, a status of Permit Issued is sent as Issued. Other values
                            // pass through unchanged.
                            jsonObjectStatus.put("value", status[ii].replace("Permit Issued", "Issued"));
                        } else {
                            jsonObjectStatus.put("value", status[ii]);
                        }

                        JSONObject jsonObjectProfessional = new JSONObject();
                        jsonObjectBody.put("professional", jsonObjectProfessional);

                        jsonObjectProfessional.put("businessName", businessName);
                        jsonObjectProfessional.put("licenseNumber", licence);

                        JSONObject jsonObjectAddress = new JSONObject();
                        if (streetName.length() > 0)
                            jsonObjectAddress.put("streetName", streetName);
                        if (streetNumber.length() > 0)
                            jsonObjectAddress.put("streetStart", streetNumber);
                        if (streetSuffix.length() > 0)
                            jsonObjectAddress.put("streetSuffix", streetSuffix);

                        // The address object is attached only when at least one street part is
                        // given, so no empty address filter is sent.
                        if (!streetName.isEmpty() || !streetNumber.isEmpty() || !streetSuffix.isEmpty())
                            jsonObjectBody.put("address", jsonObjectAddress);

                        if (customId.length() > 0)
                            jsonObjectBody.put("customId", customId);
                    }
                    jsonArrayRequests.put(jsonObjectFinal);
                } catch (Exception ex) {
                    // a request that cannot be built is left out of the batch
                }
            }

            // Post request
            {

                // An empty status array still posts an empty batch, and the reply is handled as
                // usual.
                String raw = jsonArrayRequests.toString();

                client.post(activity, URL, new StringEntity(raw, "UTF-8"), contentType, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);


                        try {
                            // A batch status other than 200 is read as no records. The listener
                            // is told after the catch either way.
                            if (response.getInt("status") != 200)
                                throw new JSONException("Batch status " + response.getInt("status"));


                            // Results are indexed like jsonArrayRequests, so result i answers the
                            // search for status i.
                            JSONArray batchResults = response.getJSONArray("result");
                            if (batchResults == null)
                                return;


                            JSONArray[] arrayRecords = new JSONArray[batchResults.length()];
                            List<String> addressRequestIds = new ArrayList<>();
                            FragmentPermit.hasMore = false;


                            for (int i = 0; i < batchResults.length(); i++) {
                                JSONObject batchResult = batchResults.getJSONObject(i);

                                try {
                                    // hasMore holds when any status of this page has more
                                    // records; a value left from an earlier page does not count.
                                    if(batchResult.has("page") && batchResult.getJSONObject("page").getBoolean("hasmore"))
                                        FragmentPermit.hasMore = true;
                                } catch (Exception ex) {
                                    // paging info is optional
                                }
                                if (batchResult.has("result")) {


                                    arrayRecords[i] = batchResults.getJSONObject(i).getJSONArray("result");

                                    if (arrayRecords[i] == null)
                                        continue;

                                    // An empty result sets recordsFound to false, but a later
                                    // non-empty result sets it back to true. The report therefore
                                    // ends true when any status returned records.
                                    if (arrayRecords[i].length() <= 0) {
                                        errorReport.recordsFound = false;
                                        continue;
                                    }


                                    PermitManager permitManagerDisplay = new PermitManager();

                                    for (int j = 0; j < arrayRecords[i].length(); j++) {
                                        try {

                                            Permit permit = new Permit();

                                            JSONObject objRecord = arrayRecords[i].getJSONObject(j);
                                            // The per-record parsing matches
                                            // loadPermitRecordsFromBackend: the id is queued
                                            // before the date filter, and any thrown exception
                                            // drops just this record.
                                            if (!Common.hashMapAddress.containsKey(objRecord.getString("customId")))
                                                addressRequestIds.add(objRecord.getString("value")); // add to v3 call to get address if not already exists

                                            if (objRecord.has("statusDate")) {
                                                String date = objRecord.getString("statusDate");
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date parsedDate = sdf.parse(date);
                                                if (!parsedDate.after(sdf.parse("2014-01-01 00:00:00")))
                                                    continue;
                                            }

                                            if (objRecord.has("constructionType")) {
                                                String constructionType = objRecord.getJSONObject("constructionType").getString("text").toLowerCase();
                                                if (constructionType.startsWith("com"))
                                                    constructionType = "com";
                                                if (constructionType.startsWith("res"))
                                                    constructionType = "res";
                                                permit.setConstructionTypeText(constructionType);
                                                permit.setConstructionTypeValue(objRecord.getJSONObject("constructionType").getString("value"));
                                            }
                                            if (objRecord.has("parcels"))
                                                permit.setParcelId(objRecord.getJSONArray("parcels").getJSONObject(0).getString("parcelNumber"));
                                            if (objRecord.has("serviceProviderCode"))
                                                permit.setServiceProviderCode(objRecord.getString("serviceProviderCode"));
                                            if (objRecord.has("id"))
                                                permit.setId(objRecord.getString("id"));
                                            if (objRecord.has("customId"))
                                                permit.setCustomId(objRecord.getString("customId"));
                                            if (objRecord.has("value"))
                                                permit.setRecordId(objRecord.getString("value"));
                                            if (objRecord.has("name"))
                                                permit.setName(objRecord.getString("name"));
                                            if (objRecord.has("description")) {
                                                permit.setDescription(objRecord.getString("description").toLowerCase());
                                                StringBuilder sb = new StringBuilder(permit.getDescription());
                                                if (sb.length() > 0)
                                                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                                                permit.setDescription(sb.toString());
                                            }
                                            if (objRecord.has("type")) {
                                                permit.setType(objRecord.getJSONObject("type").getString("type"));
                                                permit.setTypeId(objRecord.getJSONObject("type").getString("id"));
                                                permit.setTypeDisplay(objRecord.getJSONObject("type").getString("text"));
                                            }
                                            if (objRecord.has("openedDate")) {
                                                String date = objRecord.getString("openedDate");
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date parsedDate = sdf.parse(date);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                                String displayDate = sdf1.format(parsedDate);
                                                permit.setOpenedDate(displayDate);
                                                permit.setDateTimeStamp(String.valueOf(parsedDate.getTime()));
                                            }
                                            String idPrefix = permit.getServiceProviderCode() + "-";
                                            permit.setIdManaged(permit.getId().replace(idPrefix, "").trim());
                                            if (objRecord.has("status"))
                                                permit.setStatus(objRecord.getJSONObject("status").getString("value"));
                                            if (objRecord.has("balance"))
                                                permit.setBalance(objRecord.getString("balance"));
                                            String businessName = "";
                                            String firstName = "";
                                            String lastName = "";
                                            String email = "";
                                            String phone = "";
                                            if (objRecord.has("professionals")) {

                                                JSONObject objProfessional = objRecord.getJSONArray("professionals").getJSONObject(0);
                                                businessName = objProfessional.has("businessName") ? objProfessional.getString("businessName") : "";
                                                firstName = objProfessional.has("firstName") ? objProfessional.getString("firstName") : "";
                                                lastName = objProfessional.has("lastName") ? objProfessional.getString("lastName") : "";
                                                phone = objProfessional.has("phone1") ? objProfessional.getString("phone1") : "";
                                                email = objProfessional.has("email") ? objProfessional.getString("email") : "";

                                                permit.setBusinessName(businessName);
                                                permit.setFirstName(firstName);
                                                permit.setLastName(lastName);
                                                permit.setEmail(email);
                                                permit.setPhone(phone);
                                            }

                                            // Get address from V4 api
                                            String address = "";
                                            if (objRecord.has("addresses")) {
                                                try {
                                                    JSONArray arrayAddress = objRecord.getJSONArray("addresses");

                                                    // Keeps the refAddressId of the last primary
                                                    // address. The display text below is still built
                                                    // from the first address entry.
                                                    for (int ja = 0; ja < arrayAddress.length(); ja++) {
                                                        JSONObject objAddress = arrayAddress.getJSONObject(ja);
                                                        if (objAddress.has("isPrimary") && objAddress.getString("isPrimary").equalsIgnoreCase("y")) {
                                                            if (objAddress.has("refAddressId"))
                                                                permit.setAddressRefId(objAddress.getString("refAddressId"));
                                                        }
                                                    }

                                                    JSONObject objAddress = arrayAddress.getJSONObject(0);

                                                    String suffix = null;
                                                    try {
                                                        suffix = objAddress.getJSONObject("streetSuffix").getString("value");
                                                    } catch (Exception ex) {
                                                        Log.d("suffixNotFound", ex.toString());
                                                        suffix = "";
                                                    }

                                                    String unitType = null;
                                                    try {

                                                        unitType = objAddress.getJSONObject("unitType").getString("value");
                                                    } catch (Exception ex) {
                                                        Log.d("unitTypeNotFound", ex.toString());
                                                        unitType = "";
                                                    }

                                                    String untStart = null;
                                                    try {
                                                        untStart = objAddress.getString("unitStart");
                                                    } catch (Exception ex) {
                                                        Log.d("unitStartNotFound", ex.toString());
                                                        untStart = "";
                                                    }

                                                    String direction = null;
                                                    try {
                                                        direction = objAddress.getJSONObject("direction").getString("value");
                                                    } catch (Exception ex) {
                                                        Log.d("directionNotFound", ex.toString());
                                                        direction = "";
                                                    }
                                                    permit.setAddressSteetStart(objAddress.getString("streetStart"));
                                                    permit.setAddressStreetName(objAddress.getString("streetName"));
                                                    permit.setAddressStreetSuffix(suffix);

                                                    // The address text follows the same spacing and
                                                    // comma rules as in loadPermitRecordsFromBackend,
                                                    // including the trailing comma when there is no
                                                    // postal code.
                                                    address += objAddress.getString("streetStart");
                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + direction;
                                                    address = address.trim();

                                                    String streetName = objAddress.getString("streetName");
                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + streetName;
                                                    address = address.trim();

                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + suffix;
                                                    address = address.trim();

                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + unitType;
                                                    address = address.trim();

                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + untStart;
                                                    address = address + ",";
                                                    address = address.trim();

                                                    String city = objAddress.getString("city");
                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + city;
                                                    address = address + ",";
                                                    address = address.trim();

                                                    String state = objAddress.getJSONObject("state").getString("value");
                                                    address = address.length() > 0 ? address + " " : address;
                                                    address = address + state;
                                                    address = address + ",";
                                                    address = address.trim();

                                                    if (objAddress.has("postalCode")) {
                                                        String postCode = objAddress.getString("postalCode");
                                                        address = address.length() > 0 ? address + " " : address;
                                                        address = address + postCode;
                                                    }
                                                    address = address.trim();
                                                } catch (Exception ex) {
                                                    Log.d("AddressParsingError", ex.toString());
                                                }
                                            }
                                            permit.setAddress(address);
                                            if (objRecord.has("customForms")) {
                                                JSONArray jsonArray = objRecord.getJSONArray("customForms");
                                                for (int jc = 0; jc < jsonArray.length(); jc++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(jc);
                                                    if (jsonObject.getString("id").equals(Constants.kGreenBuildingCustomFormID))
                                                        if (jsonObject.has(Constants.kGreenBuildingCustomFormField) && !jsonObject.isNull(Constants.kGreenBuildingCustomFormField)) {
                                                            permit.setCustomFormFieldGreenBuilding(jsonObject.getString(Constants.kGreenBuildingCustomFormField));
                                                        }
                                                    if (jsonObject.has(Constants.kCustomFormPermitExpirationDate) && !jsonObject.isNull(Constants.kCustomFormPermitExpirationDate)) {
                                                        permit.setCustomFormPermitExpirationDate(jsonObject.getString(Constants.kCustomFormPermitExpirationDate));
                                                        // The expiry is rated against the dates set at the
                                                        // start of this call, not at the time the reply
                                                        // arrives.
                                                        Date expirationDate = convertStringToDate(permit.getCustomFormPermitExpirationDate(), "yyyy-MM-dd", "yyyy-MM-dd");
                                                        if (expirationDate == null)
                                                            continue;
                                                        if (expirationDate.compareTo(monthFromCurrentDate) > 0) {
                                                            permit.setPermitExpiry(Permit.NOT_EXPIRED);
                                                        } else if (expirationDate.compareTo(currentDate) < 0) {
                                                            permit.setPermitExpiry(Permit.EXPIRE);
                                                        } else {
                                                            permit.setPermitExpiry(Permit.EXPIRE_IN_MONTH);
                                                        }
                                                    }
                                                }
                                            }
                                            permitManagerDisplay.addPermit(permit);

                                        } catch (Exception ex) {
                                            Log.d("ParsingError", ex.toString());
                                        }
                                    }

                                    // The LoadMore removal, sort and append run once per non-empty
                                    // status result. Records already appended from earlier
                                    // statuses in this reply are sorted into the list before the
                                    // next status's page is appended after them.
                                    if (!ActivityValidate.validationOn) {
                                        if (FragmentPermit.permitManager.getSize() > 0 && FragmentPermit.permitManager.getPermitAt(FragmentPermit.permitManager.getSize() - 1).getName().equalsIgnoreCase("LoadMore"))
                                            FragmentPermit.permitManager.removePermitAt(FragmentPermit.permitManager.getSize() - 1);
                                        PermitComparatorDate permitComparatorDate = new PermitComparatorDate();
                                        Collections.sort(FragmentPermit.permitManager.getPermitList(), permitComparatorDate);
                                        FragmentPermit.permitManager.addCollection(permitManagerDisplay);
                                    }

                                    errorReport.recordsFound = true;
                                }
                            }

                            //Load Addresses
                            if (addressRequestIds.size() > 0)
                                loadRecordfromv3BackEnd(addressRequestIds, activity, taskListener, Constants.TASK_PERMIT_V3_ADDRESS);
                        } catch (Exception ex) {
                            // an unreadable batch lists nothing new
                        }
                        // Reached after success, after a non-200 batch status and after any parse
                        // error, so the listener hears taskID once per reply.
                        taskListener.onTaskComplete(taskID);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (statusCode == 401) {
                            //Token expired
                            loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                        } else if (statusCode == 500) {
                            loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                        }
                        taskListener.onTaskComplete(taskID);

                    }
                });
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Sends one GET per record id, each handled on its own. Results go straight into the matching
     * permits, and the listener is told once every request has answered, or at once when there is
     * no record id. Offline, only the local error report is marked.
     */
    void loadAddressesFromRecordId(Activity activity, final Task taskListener, final int taskID, String[] arrayRecordIds, final ProgressDialog dialogAddress) {
        final ErrorReport errorReport = new ErrorReport();
        if (!Common.isInternetConnectionAvailable(activity)) {
            errorReport.internetWorking = false;
        } else {
            if (arrayRecordIds == null) {
                taskListener.onTaskComplete(taskID);
                return;
            }
            // A one-element array lets the anonymous handlers change a shared count. Each success
            // and each failure adds one, and the call that brings the count to
            // arrayRecordIds.length notifies the listener. With an empty array no request is sent,
            // so that count is never reached.
            final int[] answered = {0};
            for (final String aRecordId : arrayRecordIds) {
                // The record id goes into the path between URL_ADDRESS and /addresses, with the
                // app language as a query parameter.
                final String URL = Constants.URL + Constants.URL_ADDRESS + aRecordId + "/" + "addresses" + "?lang=" + Common.lang;

                client.get(URL, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            JSONArray arrayAddress = response.getJSONArray("addresses");
                            if (arrayAddress.length() > 0) {

                                // isPrimary ends up holding the flag of the primary address found,
                                // or of the last address when none is TRUE. The fallback below
                                // uses the first address only when that last flag reads FALSE,
                                // ignoring case.
                                String isPrimary = "FALSE";
                                for (int i = 0; i < arrayAddress.length(); i++) {

                                    JSONObject objAddress = arrayAddress.getJSONObject(i);
                                    isPrimary = objAddress.getString("isPrimary");
                                    if (isPrimary.equalsIgnoreCase("TRUE")) {

                                        // The match is against idManaged, the id with the provider
                                        // prefix removed. Only the first matching permit is
                                        // updated, taking the address's display text.
                                        for (int j = 0; j < FragmentPermit.permitManager.getSize(); j++)
                                            if (FragmentPermit.permitManager.getPermitAt(j).getIdManaged().equalsIgnoreCase(aRecordId)) {
                                                FragmentPermit.permitManager.getPermitAt(j).setAddress(objAddress.getString("display"));
                                                break;
                                            }
                                        break;
                                    }
                                }

                                if (isPrimary.equalsIgnoreCase("FALSE")) {
                                    JSONObject objAddress = arrayAddress.getJSONObject(0);

                                    for (int j = 0; j < FragmentPermit.permitManager.getSize(); j++)
                                        if (FragmentPermit.permitManager.getPermitAt(j).getIdManaged().equalsIgnoreCase(aRecordId)) {
                                            FragmentPermit.permitManager.getPermitAt(j).setAddress(objAddress.getString("display"));
                                            break;
                                        }
                                }
                            }
                        } catch (JSONException e) {
                            // A reply without addresses or isPrimary still counts as answered,
                            // because the count comes after the catch.
                            e.printStackTrace();
                        }
                        if (++answered[0] == arrayRecordIds.length)
                            taskListener.onTaskComplete(taskID);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // A 401 or 500 also starts a new login, which reports TASK_LOGIN to the
                        // listener separately from the count below.
                        if (statusCode == 401) {
                            //Token expired
                            loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                        } else if (statusCode == 500) {
                            //request new login token
                            loadAgencyLogin(activity, taskListener, Constants.TASK_LOGIN);
                        }
                        if (++answered[0] == arrayRecordIds.length)
                            taskListener.onTaskComplete(taskID);
                    }
                });
            }
        }
    }

    /**
     * Loads the inspections of one record, appends them to
     * FragmentInspection.inspectionManagerDisplay and re-sorts that whole list. Offline it returns
     * without notifying the task. Otherwise the task hears taskID once per reply or failure.
     */
    void loadInspectionsFromRecordId(String recordID, Activity activity, final Task task, final int taskID) {
        final ErrorReport errorReport = new ErrorReport();

        if (!Common.isInternetConnectionAvailable(activity))
            return;

        String URL = Constants.URL + Constants.URL_INSPECTIONS_V4;
        // The scheduled window runs from today to the same day one year later, both written as
        // yyyy-MM-dd.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String currentDate = simpledateformat.format(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        String futureDate = simpledateformat.format(calendar.getTime());

        String raw = "";
        // The Fire button asks for pending Fire/Permit inspections with no date window. Any other
        // button asks for scheduled inspections inside the window.
        if (Common.buttonTypeText.equals("Fire"))
            raw = "{\"recordId\":{\"id\":\"" + recordID + "\"},\"recordTypes\":[{\"group\":\"Fire\", \"type\":\"Permit\"}],\"status\":{\"value\":\"Pending\"}}";
        else
            raw = "{\"recordId\":{\"id\" :\"" + recordID + "\"},\"scheduleDateFrom\" :\"" + currentDate + "\",\"scheduleDateTo\":\"" + futureDate + "\",\"status\":{\"value\" :\"Scheduled\"}}";

        client.post(activity, URL, new StringEntity(raw, "UTF-8"), contentType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {

                    // A reply without result throws, skips the list update, and still reaches the
                    // task call after the catch.
                    JSONArray inspections = response.getJSONArray("result");
                    if (inspections != null && inspections.length() > 0) {
                        InspectionManager inspectionManagerDisplay = new InspectionManager();

                        for (int i = 0; i < inspections.length(); i++) {

                            try {
                                Inspection inspection = new Inspection();
                                JSONObject object = inspections.getJSONObject(i);

                                // A missing or malformed streetAddress leaves the address empty
                                // rather than dropping the inspection.
                                String address = "";
                                if (object.has("address")) {
                                    try {
                                        address = object.getJSONObject("address").getString("streetAddress");
                                    } catch (Exception ex) {
                                        Log.d("streetAddressError", ex.toString());
                                        address = "";
                                    }
                                }
                                inspection.setAddress(address);

                                if (object.has("priority"))
                                    inspection.setPriority(object.getInt("priority"));

                                if (object.has("status"))
                                    inspection.setStatus(object.getJSONObject("status").getString("value"));

                                if (object.has("id"))
                                    inspection.setId(object.getString("id"));

                                if (object.has("type"))
                                    inspection.setTypeId(object.getJSONObject("type").getString("id"));

                                if (object.has("type"))
                                    inspection.setTypeDisplay(object.getJSONObject("type").getString("text"));

                                if (object.has("recordId"))
                                    inspection.setRecordId(object.getJSONObject("recordId").getString("id"));
                                if (object.has("recordId"))
                                    inspection.setRecordIdDisplay(object.getJSONObject("recordId").getString("value"));

                                // The contact's full name and phone are set first.
                                // requestorFirstName and requestorPhone, when present, overwrite
                                // them.
                                if (object.has("contact")) {
                                    JSONObject objContact = object.getJSONObject("contact");
                                    if (objContact.has("fullName"))
                                        inspection.setContactFirstName(objContact.getString("fullName"));
                                    if (objContact.has("phone1"))
                                        inspection.setContactPhoneNumber(objContact.getString("phone1"));
                                }
                                if (object.has("requestorFirstName"))
                                    inspection.setContactFirstName(object.getString("requestorFirstName"));
                                if (object.has("requestorPhone"))
                                    inspection.setContactPhoneNumber(object.getString("requestorPhone"));

                                if (object.has("inspectorFullName"))
                                    inspection.setInspectordisplay(object.getString("inspectorFullName"));

                                if (object.has("scheduleStartAMPM")) {
                                    inspection.setAmpm(object.getString("scheduleStartAMPM"));
                                }

                                if (object.has("recordId")) {
                                    // A recordId without customId throws here, and the catch
                                    // around this item drops the inspection.
                                    inspection.setCustomId(object.getJSONObject("recordId").getString("customId"));
                                }

                                if (object.has("scheduleDate")) {
                                    try {

                                        // The schedule date is split into the weekday name, the
                                        // two-digit day, the short month name and the year for
                                        // display. These names follow the device's default locale,
                                        // since no locale is passed. An unparsable date blanks all
                                        // these fields and sets the date to null instead of
                                        // dropping the inspection.
                                        String date = object.getString("scheduleDate");
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Date parsedDate = sdf.parse(date);


                                        Calendar myCal = Calendar.getInstance();
                                        myCal.setTime(parsedDate);
                                        Date date1 = myCal.getTime();

                                        Calendar calendarToday = Calendar.getInstance();
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        Date presentDate = formatter.parse(formatter.format(calendarToday.getTime()));
                                        calendarToday.setTime(presentDate);
                                        Date date2 = calendarToday.getTime();
                                        int compare = date1.compareTo(date2);
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE"); //get day
                                        String day = sdf1.format(date1);
                                        SimpleDateFormat dayOfMonth = new SimpleDateFormat("dd"); //get day of month
                                        String day1 = dayOfMonth.format(date1);
                                        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM"); //get month
                                        String month = sdf2.format(date1);
                                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
                                        String dateString = sdf3.format(date1);
                                        SimpleDateFormat year = new SimpleDateFormat("yyyy");
                                        String currentYear = year.format(date1);

                                        inspection.setDate(date1);
                                        inspection.setScheduleDateDayString(day);
                                        inspection.setScheduleDateDay(day1);
                                        inspection.setScheduleDateMonth(month);
                                        inspection.setScheduleDateYear(currentYear);
                                        inspection.setDateTimeStamp(String.valueOf(date1.getTime()));
                                        inspection.setScheduleDate(dateString);

                                    } catch (Exception ex) {
                                        inspection.setDate(null);

                                        inspection.setScheduleDateDayString("");
                                        inspection.setScheduleDateDay("");
                                        inspection.setScheduleDateMonth("");
                                        inspection.setScheduleDateYear("");
                                        inspection.setDateTimeStamp("");
                                        inspection.setScheduleDate("");
                                    }

                                }
                                // Every inspection of this reply holds the same ErrorReport, so
                                // recordsFound, set true after the loop, shows on all of them.
                                errorReport.downloading = true;

                                inspection.setErrorReport(errorReport);
                                inspectionManagerDisplay.addInspection(inspection);
                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());

                            }
                        }
                        // New items are appended, then the whole shared list is sorted with
                        // InspectionComparatorDate, so earlier loads and this one end up in a
                        // single order.
                        FragmentInspection.inspectionManagerDisplay.addCollection(inspectionManagerDisplay);
                        InspectionComparatorDate inspectionComparatorDate = new InspectionComparatorDate();
                        Collections.sort(FragmentInspection.inspectionManagerDisplay.getInspectionList(), inspectionComparatorDate);
                        errorReport.recordsFound = true;

                    } else errorReport.recordsFound = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                task.onTaskComplete(taskID);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);


                // Failures here only set flags: 401 marks the token as expired and 500 as
                // unauthorised. Unlike the permit calls, no new login is started.
                if (statusCode == 401) {
                    //Token expired
                    errorReport.tokenExpired = true;
                } else if (statusCode == 500) {
                    errorReport.unAuthorized = true;
                }
                task.onTaskComplete(taskID);
            }
        });
    }

    /**
     * Fetches records by id through the v3 search, caches each one in Common.hashMapAddress as
     * JSON text keyed by its display value, then rebuilds the address of every permit whose
     * customId is cached. With no ids it sends no request and only reapplies cached addresses,
     * without notifying the task.
     */
    public void loadRecordfromv3BackEnd(final List<String> addressRequestIds, final Activity activity, final Task task, final int taskID) {
        final JSONObject jsonObjectAddress = new JSONObject();
        try {
            JSONObject jsonObjectFilter = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The body has the shape {"filter":{"ids":[...]}}, with the ids in list order.
            for (int i = 0; i < addressRequestIds.size(); i++)
                jsonArray.put(addressRequestIds.get(i));
            jsonObjectFilter.put("ids", jsonArray);
            jsonObjectAddress.put("filter", jsonObjectFilter);
            Log.e("Addressfromv3BackEnd", jsonObjectAddress.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ErrorReport errorReport = new ErrorReport();
        // With ids queued but no connection, it returns without notifying the task and without
        // touching any permit.
        if (jsonObjectAddress.optJSONObject("filter").optJSONArray("ids").length() > 0) {
            if (!Common.isInternetConnectionAvailable(activity))
                return;
            // The limit in the URL caps one call at 50 returned records.
            String URL = Constants.URL + "v3/search/records?expand=addresses&offset=0&limit=50";
            // This header is set on the shared static client, so it stays for requests made after
            // this call as well.
            client.addHeader("Content-Type", "application/json");
            client.post(activity, URL, new StringEntity(jsonObjectAddress.toString(), "UTF-8"), contentType, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response.has("records")) {
                        JSONArray arrayRecords = response.optJSONArray("records");
                        int length = arrayRecords.length();
                        for (int i = 0; i < length; i++) {
                            final JSONObject jsonObject = arrayRecords.optJSONObject(i);
                            // Each record is cached under its display value, which the permit
                            // loaders compare with a record's customId. The whole record is stored
                            // as text and re-parsed for each permit that uses it.
                            String customId = jsonObject.optString("display");
                            Common.hashMapAddress.put(customId, jsonObject.toString());
                        }
                        // Every permit in the list is rebuilt from the cache, not only those just
                        // fetched, so cached v3 text replaces the address the permit loader built.
                        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {

                            final Permit permit = FragmentPermit.permitManager.getPermitAt(i);
                            if (Common.hashMapAddress.containsKey(permit.getCustomId())) {
                                try {
                                    JSONObject objRecord = new JSONObject(Common.hashMapAddress.get(permit.getCustomId()));
                                    parseAddress(objRecord, i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                    // The listener hears of this task with or without records, and on failure.
                    task.onTaskComplete(taskID);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    task.onTaskComplete(taskID);
                }

                // This overload handles error bodies that are not JSON. The raw text goes into a
                // local report, and the task is notified just as in the JSON case.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    errorReport.errorMessage = responseString;
                    Log.e("address", "onSuccess: " + responseString);
                    task.onTaskComplete(taskID);
                }
            });

        } else {

            // With no ids, addresses come only from the cache, and this branch runs at once, with
            // no request.
            for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                Permit permit = FragmentPermit.permitManager.getPermitAt(i);
                if (Common.hashMapAddress.containsKey(permit.getCustomId())) {
                    try {
                        JSONObject objRecord = new JSONObject(Common.hashMapAddress.get(permit.getCustomId()));
                        parseAddress(objRecord, i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * dateText is parsed with currentFormat, then formatted and parsed again with returnFormat.
     * This drops any detail that returnFormat lacks, such as the time of day. Null, empty or
     * unparsable text gives null.
     */
    public static final Date convertStringToDate(String dateText, String currentFormat, String returnFormat) {

        Date date = null;
        if (dateText != null && !dateText.equals("")) {
            try {
                Date conversionDate = new SimpleDateFormat(currentFormat).parse(dateText);
                if (conversionDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat(returnFormat);
                    // When both patterns are the same, as in the expiry checks, the round trip
                    // gives back the parsed date unchanged.
                    date = sdf.parse(sdf.format(conversionDate));
                }
            } catch (Exception e) {
            }
        }
        return date;
    }

    public static Date addDays(Date d, int days) {
        //to increment date with specified days
        Calendar c1 = new GregorianCalendar();
        // Calendar.DATE rolls over month and year ends: adding 30 to the 15th of a 31-day month
        // gives the 14th of the next month. A negative count moves back.
        c1.setTime(d);
        c1.add(Calendar.DATE, days);
        return c1.getTime();
    }

    public static Date getCurrentDate() {
        Date date = null;
        try {
            /**
             * set calendar to current date
             */
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting now as yyyy-MM-dd and parsing it back gives today at local midnight. An
            // expiry dated today then compares equal to this value rather than earlier.
            date = simpledateformat.parse(simpledateformat.format(calendar.getTime()));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Rebuilds the display address of the permit at index i from a cached v3 record, using the
     * first address entry. The v3 fields differ from the V4 ones read in the permit loaders:
     * houseNumber stands for streetStart, and streetSuffix and state are read as plain strings. A
     * missing streetName or city throws and is logged, and the permit's address text stays as it
     * was.
     */
    private void parseAddress(JSONObject objRecord, int i) {
        if (objRecord.has("addresses")) {
            try {

                JSONArray arrayAddress = objRecord.getJSONArray("addresses");

                JSONObject objAddress = arrayAddress.getJSONObject(0);

                String suffix = null;
                try {
                    suffix = objAddress.getString("streetSuffix");
                } catch (Exception ex) {
                    Log.d("suffixNotFound", ex.toString());
                    suffix = "";
                }

                String unitType = null;
                try {

                    // optJSONObject returns null when unitType is missing, so the chained call
                    // throws and the catch supplies an empty string.
                    unitType = objAddress.optJSONObject("unitType").optString("value");
                } catch (Exception ex) {
                    Log.d("unitTypeNotFound", ex.toString());
                    unitType = "";
                }

                String untStart = null;
                try {
                    untStart = objAddress.getString("unitStart");
                } catch (Exception ex) {
                    Log.d("unitStartNotFound", ex.toString());
                    untStart = "";
                }

                String direction = null;
                try {
                    direction = objAddress.getJSONObject("direction").getString("value");
                } catch (Exception ex) {
                    Log.d("directionNotFound", ex.toString());
                    direction = "";
                }
                // The street start and street name on the permit are replaced only when the record
                // holds them. The street suffix is set in every case, empty when absent.
                if (objAddress.has("houseNumber"))
                    FragmentPermit.permitManager.getPermitAt(i).setAddressSteetStart(objAddress.getString("houseNumber"));
                if (objAddress.has("streetName"))
                    FragmentPermit.permitManager.getPermitAt(i).setAddressStreetName(objAddress.getString("streetName"));

                try {
                    FragmentPermit.permitManager.getPermitAt(i).setAddressStreetSuffix(suffix);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String address = "";

                // optString gives empty text when houseNumber is absent, and the spacing rules
                // then start the address at the direction or street name.
                address = address + objAddress.optString("houseNumber");
                address = address.length() > 0 ? address + " " : address;
                address = address + direction;
                address = address.trim();

                String streetName = objAddress.getString("streetName");
                address = address.length() > 0 ? address + " " : address;
                address = address + streetName;
                address = address.trim();

                address = address.length() > 0 ? address + " " : address;
                address = address + suffix;
                address = address.trim();

                address = address.length() > 0 ? address + " " : address;
                address = address + unitType;
                address = address.trim();

                address = address.length() > 0 ? address + " " : address;
                address = address + untStart;
                address = address + ",";
                address = address.trim();

                String city = objAddress.getString("city");
                address = address.length() > 0 ? address + " " : address;
                address = address + city;
                address = address + ",";
                address = address.trim();

                // Unlike the V4 parsing, a missing state yields empty text here instead of
                // throwing, so only its comma remains in that slot.
                String state = objAddress.optString("state");
                address = address.length() > 0 ? address + " " : address;
                address = address + state;
                address = address + ",";
                address = address.trim();

                if (objAddress.has("postalCode")) {
                    String postCode = objAddress.getString("postalCode");
                    address = address.length() > 0 ? address + " " : address;
                    address = address + postCode;
                }
                address = address.trim();
                FragmentPermit.permitManager.getPermitAt(i).setAddress(address);

            } catch (Exception ex) {
                Log.d("AddressParsingError", ex.toString());
            }
        }
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters and wraps the result
        // in double quotes, and substring then drops those two outer quotes. Example: the value
        // 5"A comes back as 5\"A, ready to sit between the quotes already written in the body
        // text.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

}
