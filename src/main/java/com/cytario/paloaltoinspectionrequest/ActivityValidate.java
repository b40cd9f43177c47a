/*
 * Takes a license number typed into the field and, on Enter, searches permit records for it. It
 * then loads the record type of the permit selected in FragmentPermit and opens ActivityGroupCode
 * with that type's first inspection group. With no logged-in user it logs in first, and the
 * TASK_LOGIN callback in onTaskComplete starts the flow again; an expired token at either step
 * does the same. The search goes through the async AccelaApis client, while the record type is
 * fetched on a worker thread that fills an ErrorReport and posts a runnable back through a
 * Handler. The progress dialog opened on Enter stays up until one of these paths closes it.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityValidate extends Activity implements Task {

    private EditText editTextLicenseNumber;

    private PermitManager permitManager;
    private ProgressDialog progressDialog;
    private PermitType permitType;
    /**
     * Set to true when a search starts, and back to false once the search succeeds, fails or
     * cannot run offline.
     */
    public static boolean validationOn;
    /**
     * Set to true once a search has answered, before the record type is fetched.
     */
    public static boolean isValidate;
    /**
     * Sent as the customId of every search body; it starts empty, and the method parameter of the
     * same name is not what the body reads.
     */
    public static String customId = "";
    /**
     * Holds the last entered license number with its spaces removed, and is copied to
     * ActivityHome.strValue when a search starts.
     */
    public static String strValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_validate);
        initialization();
    }

    /**
     * The up button closes the screen; false is returned for every item, so no selection is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    private void initialization() {
        editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
        editTextLicenseNumber.setOnKeyListener(searchKeyListener);
    }


    /**
     * Only the key-down of Enter starts a search, and that event is consumed. Every other key,
     * including the Enter release, returns false and reaches the field as usual.
     */
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (editTextLicenseNumber.getText().length() > 0) {
                    strValue = editTextLicenseNumber.getText().toString();
                    // Only plain space characters are removed, and the field is updated so the
                    // user sees what is searched: for example, AB 12 3 becomes AB123.
                    if (Common.containsWhiteSpace(strValue)) {
                        strValue = strValue.replace(" ", "");
                        editTextLicenseNumber.setText(strValue);
                    }
                    // The dialog cannot be cancelled by the user. It is closed by the search
                    // failure handler, at once when offline, or by the result runnable in
                    // loadPermitTypeById.
                    progressDialog = ProgressDialog.show(ActivityValidate.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    validateAndLogin();
                } else {
                    displayAlert(getString(R.string.txt_msg_pleaseenterlicensenumber));
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Each search resets the paging offset to 0 and sets the search mode to LICENSE_NUMBER. It
     * also gives the permit and inspection managers fresh instances before the request is sent.
     */
    private void validateAndLogin() {

        if (Common.userDetail != null) {
            validationOn = true;
            permitManager = new PermitManager();
            FragmentInspection.inspectionManagerDisplay = new InspectionManager();
            Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
            Common.PAGE_OFFSET = 0;
            ActivityHome.strValue = strValue;
            loadPermitRecordsFromBackend(this, this, Constants.TASK_PERMIT_RECORD, customId, strValue, ActivityHome.strStreetNo, ActivityHome.strStreetName, ActivityHome.strStreetSuffix, Common.buttonTypeText, progressDialog);
        } else {
            // Without user details the search waits; onTaskComplete with TASK_LOGIN calls this
            // method again after the login.
            AccelaApis accelaApis = new AccelaApis();
            accelaApis.loadAgencyLogin(this, this, Constants.TASK_LOGIN);
        }
    }

    /**
     * The JSON body reads the static customId and the license number. houseNumber, streetName and
     * streetSuffix are accepted, but the body built here does not use them.
     */
    public void loadPermitRecordsFromBackend(final Activity activity, Task task, int requestId, String customId, String licenseNumber, String houseNumber, String streetName, String streetSuffix, String module, final ProgressDialog _progressDialog) {
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(activity)) {
            // Requests the first page of up to 10 records, starting at PAGE_OFFSET, with their
            // addresses expanded.
            String url = Constants.URL + Constants.URL_LICENSE_NUMBER + "offset=" + Common.PAGE_OFFSET + "&limit=" + 10 + "&expand=addresses";


            // The body filters on the module, the status value Inspection, the custom id and the
            // professional's license number. Only the license number is passed through
            // JSONObject.quote; the other values are inserted as they are.
            String js = "{\"module\": \""
                    + module
                    + "\", \"status\": { \"value\": \"" + "Inspection"
                    + "\"},\"customId\": \""
                    + ActivityValidate.customId
                    + "\",\"professional\":{\"licenseNumber\": "
                    + JSONObject.quote(licenseNumber) + "}}";
            StringEntity entity = new StringEntity(js, "UTF-8");
            AccelaApis.client.post(this, url, entity, AccelaApis.contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The record count is stored in the report, but the flow moves on to
                    // loadPermitTypeById whether or not any record came back.
                    if (response.has("result")) {
                        JSONArray array = null;
                        try {
                            array = response.getJSONArray("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (array != null && array.length() > 0) {
                            errorReport.recordsFound = true;
                        } else
                            errorReport.recordsFound = false;
                    } else {
                        errorReport.recordsFound = false;
                    }
                    isValidate = true;
                    validationOn = false;
                    loadPermitTypeById();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        // No response body, e.g. on timeout
                        if (errorResponse != null) {
                            // getInt throws when status is missing or not a number. The catch then
                            // leaves both flags unset, so the failure ends in the no-record alert.
                            if (errorResponse.getInt("status") == 401) {
                                errorReport.tokenExpired = true;
                            } else if (errorResponse.getInt("status") == 500) {
                                errorReport.unAuthorized = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On failure the permit mode goes back to NONE and the dialog is closed here,
                    // because loadPermitTypeById is not reached. An expired token logs in again
                    // first, with the dialog kept up; TASK_LOGIN then runs the search once more.
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    validationOn = false;
                    if (errorReport.tokenExpired) {
                        AccelaApis accelaApis = new AccelaApis();
                        accelaApis.loadAgencyLogin(ActivityValidate.this, ActivityValidate.this, Constants.TASK_LOGIN);
                        return;
                    }
                    if (_progressDialog != null) {
                        _progressDialog.dismiss();
                    }
                    // The same no-record alert is shown for every other failure, including
                    // failures that return no body or one that is not JSON.
                    displayAlert(getString(R.string.txt_msg_norecordfound_license));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The cast is needed so that a null body picks the JSONObject overload rather
                    // than calling this method again.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            // Offline, the search mode is reset and the dialog closed; the message is shown as a
            // toast rather than an alert.
            Common.permitType = Common.PERMIT_TYPE.NONE;
            validationOn = false;
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }
            Toast.makeText(ActivityValidate.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A worker thread does the blocking HTTP GET and records its outcome in the report. The
     * runnable then acts on that report through the Handler.
     */
    private void loadPermitTypeById() {
        // The Handler belongs to the thread that calls this method, so the runnable that touches
        // the dialog and shows toasts runs there and not on the worker thread.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The flags are tested in a fixed order: no connection, parsing error, timeout,
                // expired token, then unauthorised. Only when none is set does the screen move on.
                if (!errorReport.internetWorking) {
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    Toast.makeText(ActivityValidate.this, getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
                } else if (errorReport.parsingError) {
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    Toast.makeText(ActivityValidate.this, getString(R.string.txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
                } else if (errorReport.timeout) {
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    Toast.makeText(ActivityValidate.this, getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    // A fresh blocking dialog covers the login; its TASK_LOGIN callback restarts
                    // the whole search through validateAndLogin.
                    progressDialog = ProgressDialog.show(ActivityValidate.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                    AccelaApis accelaApis = new AccelaApis();
                    accelaApis.loadAgencyLogin(ActivityValidate.this, ActivityValidate.this, Constants.TASK_LOGIN);
                } else if (errorReport.unAuthorized) {
                    Common.permitType = Common.PERMIT_TYPE.NONE;
                    Toast.makeText(ActivityValidate.this, getString(R.string.txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
                } else {
                    // The first inspection group of the loaded type is handed to ActivityGroupCode
                    // through its static field, and this screen then finishes.
                    ActivityGroupCode.selectedID = permitType.getPermitTypeInspectionGroups();
                    Intent intent = new Intent(ActivityValidate.this, ActivityGroupCode.class);
                    startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);
                    finish();
                }
            }
        };

        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(ActivityValidate.this)) {
                    try {
                        // The type id comes from the permit selected in FragmentPermit, so that
                        // fragment's manager and selected index must point at a loaded permit. The
                        // request also asks for the current language.
                        String url = Constants.URL + Constants.URL_PERMIT_TYPE_ID + FragmentPermit.permitManager.getPermitAt(FragmentPermit.selectedPermitItemId).getTypeId() + "?lang=" + Common.lang;
                        // Only spaces are encoded: for example, a type id of A B is requested as
                        // A%20B.
                        url = url.replaceAll(" ", "%20");
                        URL object = new URL(url);
                        URLConnection connection = object.openConnection();
                        connection.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
                        connection.setRequestProperty("Authorization", Common.userDetail.getToken());
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        InputStream inputStream = Common.validateHeaderFields((HttpURLConnection) connection);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        // The 400-byte buffer is only a starting capacity and grows as the body is
                        // read one byte at a time. The bytes are then decoded with the platform's
                        // default charset.
                        ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(400);
                        int current = 0;
                        while ((current = bufferedInputStream.read()) != -1) {
                            byteArrayBuffer.append((byte) current);
                        }
                        bufferedInputStream.close();
                        ((HttpURLConnection) connection).disconnect();
                        String json = new String(byteArrayBuffer.toByteArray());
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // An error body is recognised by its "code" key, and its status 401 or
                            // 500 sets the matching flag. Any other status, such as 404, leaves
                            // no permit type to use and counts as a parsing error.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("status") == 401) {//Token expired
                                    errorReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                } else {
                                    errorReport.parsingError = true;
                                }
                            } else {
                                JSONObject row = jsonObject.getJSONObject("recordType");
                                permitType = new PermitType();
                                permitType.setPermitTypeModule(row.getString("module"));
                                permitType.setPermitTypeGroup(row.getString("group"));
                                permitType.setPermitTypeSubGroup(row.getString("subGroup"));

                                // Only the first inspection group is kept. With an empty array the
                                // type is created but that value is never set.
                                JSONArray array = row.getJSONArray("inspectionGroups");
                                if (array.length() > 0) {
                                    permitType.setPermitTypeInspectionGroups(array.getString(0));
                                }
                            }

                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException e) {
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }
                // The result is posted only when this instance's string form contains the class
                // name.
                if (ActivityValidate.this != null && ActivityValidate.this.toString().contains("ActivityValidate")) {
                    handler.post(runnable);
                }
            }
        };
        thread.start();
    }

    /**
     * The message goes into a horizontally centred TextView set as the dialog's view, rather than
     * into the dialog's standard message.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setView(textView);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * TASK_LOGIN repeats validateAndLogin now that a login has finished. TASK_PERMIT_RECORD leads
     * to the same next step as a successful search response.
     */
    @Override
    public void onTaskComplete(int requestId) {
        if (requestId == Constants.TASK_LOGIN) {
            validateAndLogin();
        } else if (requestId == Constants.TASK_PERMIT_RECORD) {
            isValidate = true;
            validationOn = false;
            loadPermitTypeById();
        } else if (requestId == Constants.TASK_ADDRESS_RECORDID) {

        }
    }

}
