/*
 * Shows the permit of the inspection held in the static inspection field and lets the user change
 * its contact name and phone number. onCreate binds the views, fills them from that inspection and
 * builds the right-hand drawer menu. The submit button checks both fields, opens a blocking
 * progress dialog and calls submitUpdateContactDetail. That method PUTs the two values as JSON
 * through the shared AccelaApis client and, on success, copies the values the server echoes back
 * into the same inspection object. The progress dialog field is shared between the click handler
 * and the request callbacks, which close it when the request ends.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpdateContactDetail extends Activity implements Task {

    private DrawerLayout drawer;
    private RelativeLayout relaitveLayout_rightDrawer;

    /**
     * Must be assigned before this activity is created, because onCreate reads it straight away to
     * fill the views, and a confirmed update writes the new contact values back into this same
     * object.
     */
    public static Inspection inspection;

    private TextView textViewPermitRecordNo;
    private TextView textViewPermitType;
    private TextView textViewPermitAddress;

    private EditText editTextContactName;
    private EditText editTextPhoneNumber;

    private ProgressDialog progressDialog;

    /**
     * Both the up button and the drawer toggle still fall through to the superclass, whose return
     * value is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_slideMenu) {
            // The burger item toggles the right drawer: it closes when open and opens when closed.
            if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                drawer.closeDrawers();
            } else {
                drawer.openDrawer(relaitveLayout_rightDrawer);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuburger, menu);
        return true;
    }

    /**
     * The action bar is set up before setContentView, and initialization must run before
     * displayInspectionDetail because it binds the view fields that the display step writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_update_contactdetail));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_update_contact_detail);
        initialization();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView right_drawer = (ListView) findViewById(R.id.right_drawer);
        relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

        // If the version lookup or the view cast fails, the label keeps its layout text and the
        // screen still opens.
        try {
            TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
            textViewVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }

        // The environment box is hidden only when the environment name equals PROD ignoring case,
        // so any other environment stays visible on screen.
        if (Constants.ACCELA_ENVIRONMENT.equalsIgnoreCase("PROD")) {
            findViewById(R.id.environment_box).setVisibility(View.GONE);
        }

        RightDrawer _rightDrawer = new RightDrawer(this, this, R.layout.row_drawer, relaitveLayout_rightDrawer, right_drawer, drawer);
        _rightDrawer.displayMenuList();

        TextView textView = (TextView) findViewById(R.id.environment);
        textView.setText(Constants.ACCELA_ENVIRONMENT);

        displayInspectionDetail();
    }

    private void initialization() {
        textViewPermitRecordNo = (TextView) findViewById(R.id.textViewPermitRecordNo);
        textViewPermitType = (TextView) findViewById(R.id.textViewPermitType);
        textViewPermitAddress = (TextView) findViewById(R.id.textViewPermitAddress);

        Button buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);

        editTextContactName = (EditText) findViewById(R.id.editTextContactName);
        editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonSubmit) {
                if (!isDataValid())
                    return;
                // The dialog cannot be cancelled by the user; onFinish of the request closes it,
                // or submitUpdateContactDetail at once when offline.
                progressDialog = ProgressDialog.show(ActivityUpdateContactDetail.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
                submitUpdateContactDetail();
            }
        }
    };

    /**
     * Fills the form from the shared inspection, so the edit fields start out with the current
     * contact name and phone number.
     */
    private void displayInspectionDetail() {
        textViewPermitRecordNo.setText(inspection.getCustomId());
        textViewPermitType.setText(inspection.getTypeDisplay());
        textViewPermitAddress.setText(inspection.getAddress());
        editTextContactName.setText(inspection.getContactFirstName());
        editTextPhoneNumber.setText(inspection.getContactPhoneNumber());
    }

    /**
     * Text is measured as typed, with no trimming, so a single space counts as a name. The phone
     * number must be 1 to 13 characters long: for example, 14 digits are rejected with the phone
     * message.
     */
    private boolean isDataValid() {
        if (editTextContactName.getText().toString().length() <= 0) {
            displayAlert(getString(R.string.txt_msg_specifycontactname));
            return false;
        }
        if (editTextPhoneNumber.getText().toString().length() <= 0 || editTextPhoneNumber.getText().toString().length() > 13) {
            displayAlert(getString(R.string.txt_msg_specifyphonenumber));
            return false;
        }
        return true;
    }

    private void displayAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    @Override
    public void onTaskComplete(int requestId) {

        if (requestId == Constants.TASK_LOGIN) {

        }
    }

    /**
     * The request is sent only when a connection is available; offline the dialog closes and an
     * alert says so. Success and failure both end in a dialog whose OK finishes the activity.
     */
    public void submitUpdateContactDetail() {
        // One report is created per submission and captured by the callbacks, so its flags
        // describe only this request.
        final ErrorReport errorReport = new ErrorReport();
        if (Common.isInternetConnectionAvailable(this)) {
            String url = Constants.URL + Constants.URL_UPDATE_INSPECTION_INFO;
            // Every occurrence of the five-underscore placeholder in the endpoint is replaced by
            // the inspection id.
            url = url.replace("_____", inspection.getId());
            // Both values pass through JSONObject.quote, which adds the surrounding quotes and
            // escapes the text, so a name such as O"Neil is sent as "O\"Neil" and the body stays
            // valid JSON.
            String js = "{\"requestorFirstName\" : "
                    + JSONObject.quote(editTextContactName.getText().toString())
                    + ",\"requestorPhone\" : "
                    + JSONObject.quote(editTextPhoneNumber.getText().toString())
                    + "}";
            StringEntity entity = new StringEntity(js, "UTF-8");
            // The update is sent as a PUT with a UTF-8 body, using the content type kept in
            // AccelaApis.
            AccelaApis.client.put(this, url, entity, AccelaApis.contentType, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A response without a result object throws here. The catch then skips the
                        // flag assignment, and the alert below relies on whatever value
                        // postedSuccessfully already holds.
                        JSONObject result = response.getJSONObject("result");
                        if (result.has("requestorFirstName") && result.has("requestorPhone")) {
                            // The values the server returned are stored rather than the typed
                            // ones. RESULT_OK tells the caller started for result that the
                            // inspection changed.
                            inspection.setContactFirstName(result.getString("requestorFirstName"));
                            inspection.setContactPhoneNumber(result.getString("requestorPhone"));
                            errorReport.postedSuccessfully = true;
                            setResult(Activity.RESULT_OK);
                        } else {
                            errorReport.postedSuccessfully = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Confirmed only when the result echoed both fields; otherwise the failure
                    // message is shown.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityUpdateContactDetail.this);
                    alertDialog.setMessage(getString(errorReport.postedSuccessfully ? R.string.txt_msg_contactdetailupdated : R.string.txt_msg_contact_detail_update_failed));
                    alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            finish();
                        }
                    });
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Whatever the status, the user sees the same failure message, and OK closes
                    // the screen.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    try {
                        // No response body, e.g. on timeout
                        if (errorResponse != null) {
                            // 401 sets tokenExpired and 500 sets unAuthorized. A body without an
                            // integer status sets neither.
                            if (errorResponse.optInt("status") == 401) {
                                errorReport.tokenExpired = true;
                            } else if (errorResponse.optInt("status") == 500) {
                                errorReport.unAuthorized = true;
                            }
                        }

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityUpdateContactDetail.this);
                        alertDialog.setMessage(getString(R.string.txt_msg_contact_detail_update_failed));
                        alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success or failure, so this single dismiss covers both
                    // outcomes.
                    progressDialog.dismiss();
                }
            });
        } else {
            // Offline, no request is made; the dialog opened by the click is closed here before
            // the alert is shown.
            progressDialog.dismiss();
            displayAlert(getString(R.string.txt_error_internet));
        }
    }


}
