/*
 * Collects a contact name, phone, email and comments, then schedules, requests or reschedules
 * inspections through AccelaApis, loading and saving the contact as Gson JSON in the activity's
 * preferences. A tap on the search area validates the fields, shows a blocking progress dialog and
 * routes by ActivityAvailableInspectionDate.inspType: an existing inspection goes through the 8:30
 * same-day check to reScheduleInspection, anything else through the 7:30 check to
 * submitInspection. submitInspection posts one request per entry of Common.recordTypeId, starting
 * the next post from each success callback. For Fire or the two listed type ids it also puts each
 * new inspection to Pending. Shared values come from Common and Constants, while submitIndex and
 * progressDialog tie the asynchronous callbacks together; the success, error and offline branches
 * dismiss the dialog and show an alert.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.text.HtmlCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubmitPermitInspection extends Activity implements Task {
	
	/**
	 * Shown by the search tap before any validation or request, then dismissed by the callbacks
	 * and validators. The submit, reschedule and validate methods expect it to be set already.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Index into Common.recordTypeId of the next type to post. It is reset to 0 when the batch
	 * finishes or a submit fails, so the next tap starts again from the first type.
	 */
	private int submitIndex=0;
	
	private DrawerLayout drawer;
	private RelativeLayout relativeLayout_rightDrawer;
	
	private EditText editTextContactName;
	private EditText editTextPhoneNumber;
	private EditText editTextComments;
	private EditText editTextEmail;
	
	private TextView textViewFirstChoice;
	private TextView textViewSecondChoice;
	
	/**
	 * One shared yyyy-MM-dd format, used both to write the choice texts and to parse them back
	 * when a choice dialog reopens.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DatePicker datePicker;
		
	/**
	 * The date dialog currently open. It is rebuilt on each choice tap and dismissed by its OK or
	 * Cancel button.
	 */
	private Dialog dateDialog=null;
	
	/**
	 * Bound to the AM/PM buttons of the most recently built date dialog. The OK branch reads only
	 * the PM button.
	 */
	private ToggleButton toggleButtonAM;
	private ToggleButton toggleButtonPM;
	/**
	 * The choice view that the open date dialog writes into on OK. It is set when that dialog is
	 * built.
	 */
	private TextView selectedTextView;
	
	/**
	 * Set to true when the user taps OK on a success alert, just before the activity finishes.
	 */
	public static boolean rescheduled;
	
	/**
	 * Static, so values set before this activity starts are still there when onCreate copies them
	 * into the fields.
	 */
	public static String strName="";
	public static String strPhoneNumber="";
	private Contact contactInfo = null;
	/**
	 * Assigned in loadContactDetails, which onCreate runs; saveContactDetails needs that to have
	 * happened first.
	 */
	SharedPreferences mPrefs;
	private String keyContactSharePrefrenced = "PaloAlto-IR-Contact";
	
	boolean testForHardCodeResponse = false;
	/**
	 * A fixed body in the same shape as a server status-500 reply. Only displayEmseErrorDialoge
	 * parses it.
	 */
	String emseErrorResponse="{\n" +
			"  \"status\" : 500,\n" +
			"  \"message\" : \"<font color=red><b>Action Cancelled<\\/b><\\/font><br><br><font color='red'><b>COVID-19 Alert-Residential only inspections until further notice. Please contact Development Center with any questions at 555-010-0100<\\/b><\\/font><BR>\",\n" +
			"  \"code\" : \"emse_error\"\n" +
			"}";

	@Override
	public void onBackPressed() {
		// The base call finishes the activity, but the views can still be read, so the contact is
		// saved from the fields after it.
		super.onBackPressed();
		saveContactDetails();
		finish();
	}
	//Menu Burger
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		//Inflate the menu; this adds items to the action bar
		getMenuInflater().inflate(R.menu.menuburger, menu);
		
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
								
		// The up arrow enabled in onCreate closes the screen like back, but without saving the
		// contact.
		if (item.getItemId() ==android.R.id.home) {
			finish();
		}
		
		if (item.getItemId() == R.id.action_slideMenu) {
			
			//If the right Drawer is open, close it, if not open it
			if (drawer.isDrawerOpen(relativeLayout_rightDrawer)) {
				drawer.closeDrawers();
			}
			
			else {
				drawer.openDrawer(relativeLayout_rightDrawer);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_submit));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout must be inflated before initialization, whose findViewById calls need these
		// views to exist.
		setContentView(R.layout.activity_submit_permitinspection);
		
		// Runs before loadContactDetails so the edit texts exist when saved values are written
		// into them.
		initialization();
		
		//Right Menu Drawer (Burger Menu)
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView listView_rightDrawer = (ListView) findViewById(R.id.right_drawer);
		relativeLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);
		
		//Show App Version in Drawer
		try {
			TextView tv = (TextView) findViewById(R.id.textViewVersion);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    String version = pInfo.versionName;
		    tv.setText("Version: " + version);
		}
		catch (Exception e) { }

		// The environment box stays visible for any environment except PROD, compared
		// case-insensitively, while its label always shows the name.
		if(Constants.ACCELA_ENVIRONMENT.equalsIgnoreCase("PROD")){
			findViewById(R.id.environment_box).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.environment)).setText(Constants.ACCELA_ENVIRONMENT);

		//Obtain the Menu List from RightDrawer Class
		RightDrawer objRightDrawer = new RightDrawer(this, this/*Listener*/, R.layout.row_drawer, relativeLayout_rightDrawer, listView_rightDrawer, drawer);
		// The activity is passed as the listener argument; onTaskComplete below is this class's
		// Task callback.
		objRightDrawer.displayMenuList();
		
		// Fills name, email and phone from the saved contact. For an existing inspection the name
		// and phone are then replaced, while the saved email stays.
		loadContactDetails();
		// A reschedule starts with the inspection's contact, set by FragmentInspection
		if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
			editTextContactName.setText(strName);
			editTextPhoneNumber.setText(strPhoneNumber);
		}
	}
	
	/**
	 * Looks up the form views and wires the search area and both choice views to clickListener.
	 * The requested-date views are shown only for the Fire button type or when
	 * is990or995InspectionSelected matches. submitInspection tests the same condition to decide
	 * whether the choices go into the comment.
	 */
	private void initialization() {
		editTextContactName = (EditText) findViewById(R.id.editTextContactName);
		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		editTextComments = (EditText) findViewById(R.id.editTextComments);
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		
		TextView textViewRequestedTime=(TextView)findViewById(R.id.textViewRequestedDateTime);
		textViewFirstChoice=(TextView)findViewById(R.id.textViewFirstChoice);
		textViewSecondChoice=(TextView)findViewById(R.id.textViewSecondChoice);
		RelativeLayout relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		
		relativeLayoutSearch.setOnClickListener(clickListener);
		textViewFirstChoice.setOnClickListener(clickListener);
		textViewSecondChoice.setOnClickListener(clickListener);
		
		//Fire and 990/995 inspections get requested date choices
		if(Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected())
		{
			textViewRequestedTime.setVisibility(View.VISIBLE);
			textViewFirstChoice.setVisibility(View.VISIBLE);
			textViewSecondChoice.setVisibility(View.VISIBLE);
		}
		else {
			textViewRequestedTime.setVisibility(View.GONE);
			textViewFirstChoice.setVisibility(View.GONE);
			textViewSecondChoice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens a date picker on the given calendar's date. On confirm it sets that same calendar to
	 * the picked day, so the caller's object changes, and writes the date to the view in
	 * yyyy-MM-dd form.
	 */
	public void showDatePicker(final Calendar c,final TextView textView){
	    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	            c.set(year,monthOfYear,dayOfMonth);
	            textView.setText(""+dateFormat.format(c.getTime()));

	        }
	    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Shows a cancelable alert whose one OK button only dismisses it. It does not block, so code
	 * after the call keeps running.
	 */
	private void displayAlert(String message) {
        AlertDialog.Builder alert=new AlertDialog.Builder(this);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.txt_msg_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
        alert.setCancelable(true);
        alert.show();
	}
	
	/**
	 * Only swaps the toggle drawings: the button that fired is drawn filled and the other
	 * outlined. The choice depends on which id changed, not on isChecked.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangedListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId()==R.id.buttonAM){
				toggleButtonAM.setBackgroundResource(R.drawable.shape_toggle_left_fill);
				toggleButtonPM.setBackgroundResource(R.drawable.shape_toggle_right);
			}
			if(buttonView.getId()==R.id.buttonPM){
				toggleButtonAM.setBackgroundResource(R.drawable.shape_toggle_left);
				toggleButtonPM.setBackgroundResource(R.drawable.shape_toggle_right_fill);
			}
		}
	};
	
	/**
	 * One listener serves five views: the search area, the two choice texts, and the OK and Cancel
	 * buttons of whichever date dialog is open. Each branch tests the clicked id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.relativeLayoutSearch){
				// The name must be non-empty and the phone between 1 and 13 characters. For
				// example, a 14-character phone gets the specify-phone alert and no request is
				// sent.
				if(editTextContactName.getText().toString().length()>0)
				{
					if(editTextPhoneNumber.getText().toString().length()>0 && editTextPhoneNumber.getText().toString().length() <= 13)
					{
						// Saved before any request, so the entered contact persists even if the
						// request fails.
						saveContactDetails();
						// Indeterminate and not cancelable, so the user waits until a callback or
						// validator dismisses it.
						progressDialog = ProgressDialog.show(ActivitySubmitPermitInspection.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
						// An existing inspection is rescheduled under the 8:30 rule; anything else
						// is a new submit under the 7:30 rule.
						if(ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION){
							validateTimeToCancelOrReschedule(Common.scheduledDate);
                    	}
						else {
							validateCurrentDate(Common.scheduledDate);
						}
					}
					else{
						displayAlert(getString(R.string.txt_msg_specifyphonenumber));
					}
				}
				else{
					displayAlert(getString(R.string.txt_msg_specifycontactname));
				}
			}

			if (v.getId() == R.id.textViewFirstChoice) {
				// A fresh dialog is built on each tap, so the toggle, picker and selected-view
				// fields always point to the latest one.
				dateDialog = new Dialog(ActivitySubmitPermitInspection.this);
				dateDialog.setTitle("Select Date (First Choice)");
				dateDialog.setContentView(R.layout.dialog_customdatetime);
				
				toggleButtonAM = (ToggleButton) dateDialog.findViewById(R.id.buttonAM);
				toggleButtonAM.setOnCheckedChangeListener(checkedChangedListener);
				
				toggleButtonPM = (ToggleButton) dateDialog.findViewById(R.id.buttonPM);
				toggleButtonPM.setOnCheckedChangeListener(checkedChangedListener);

				Button dialogButtonOK = (Button) dateDialog.findViewById(R.id.buttonOK);
				// The dialog's OK and Cancel buttons come back into this same listener and are
				// handled by the branches below.
				dialogButtonOK.setOnClickListener(clickListener);

				Button dialogButtonCancel = (Button) dateDialog.findViewById(R.id.buttonCancel);
				dialogButtonCancel.setOnClickListener(clickListener);
				
				datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker);
								
				// Tells the OK branch which choice to write into.
				selectedTextView = textViewFirstChoice;
				
				try {
					Calendar c1 = Calendar.getInstance();
					// Prefills the picker from a previous choice. The text holds yyyy-MM-dd
					// followed by AM or PM; parse reads the date from the start and ignores the
					// rest, so only the day is restored, not the AM/PM toggle. An empty text skips
					// the prefill.
					if(!selectedTextView.getText().toString().equals("")) {
						c1.setTime(dateFormat.parse(selectedTextView.getText().toString()));
						datePicker.updateDate(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
						dateDialog.show();
					}
				} catch (Exception e) {
                    Log.d("SomeError", e.toString());
				}

				dateDialog.show();
			}
			if (v.getId()==R.id.textViewSecondChoice) {
				// Built the same way as the first choice, but it writes into the second choice
				// view.
				dateDialog = new Dialog(ActivitySubmitPermitInspection.this);
				dateDialog.setTitle("Select Date (Second Choice)");
				dateDialog.setContentView(R.layout.dialog_customdatetime);

				toggleButtonAM = (ToggleButton) dateDialog.findViewById(R.id.buttonAM);
				toggleButtonAM.setOnCheckedChangeListener(checkedChangedListener);
				
				toggleButtonPM = (ToggleButton) dateDialog.findViewById(R.id.buttonPM);
				toggleButtonPM.setOnCheckedChangeListener(checkedChangedListener);

				Button dialogButtonOK = (Button) dateDialog.findViewById(R.id.buttonOK);
				dialogButtonOK.setOnClickListener(clickListener);

				Button dialogButtonCancel = (Button) dateDialog.findViewById(R.id.buttonCancel);
				dialogButtonCancel.setOnClickListener(clickListener);
				
				datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker);
				
				selectedTextView = textViewSecondChoice;
				
				try {
					Calendar c1 = Calendar.getInstance();
					if(!selectedTextView.getText().toString().equals("")) {
						c1.setTime(dateFormat.parse(selectedTextView.getText().toString()));
						datePicker.updateDate(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
						dateDialog.show();
					}
				} catch (Exception e) {
				}

				dateDialog.show();
			}
			
			if (v.getId()==R.id.buttonOK) {
				// Takes the picker's year, month and day. The time of day stays at now, but only
				// the date is formatted.
				Calendar c = Calendar.getInstance();
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

				String AMPM="AM";
				// AM unless the PM button is checked, so with neither button checked the choice
				// reads AM. For example, a day picked with PM on is written as yyyy-MM-dd, a space
				// and PM.
				if(toggleButtonPM.isChecked())
					AMPM="PM";


				selectedTextView.setText(dateFormat.format(c.getTime()) + " " + AMPM);
												
				dateDialog.dismiss();
			}

			if (v.getId()==R.id.buttonCancel) {
				dateDialog.dismiss();
			}
		}
	};

	/**
	 * Posts one inspection for Common.recordTypeId.get(submitIndex). On success it calls itself for
	 * the next index until all are posted, so requests go out strictly in sequence.
	 */
	public void submitInspection()
	{
		// Each call, including each chained call, gets its own report.
		ErrorReport objErrorReport = new ErrorReport();

		if (Common.isInternetConnectionAvailable(this))
		{
			try
			{
				// The endpoint is the base URL plus the v4 path, then schedule, with the language
				// as a query parameter.
				String url = Constants.URL + Constants.URL_SUBMIT_PERMIT_INSPECTION_V4 +"schedule?lang=" + Common.lang;

				// The request and submit date and time are the device's current moment, not the
				// chosen schedule date.
				Calendar c = Calendar.getInstance();

				SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat fullTimeFormat = new SimpleDateFormat("HH:mm:ss");

				String fullDate = fullDateFormat.format(c.getTime());
				String time = fullTimeFormat.format(c.getTime());

				String strAMPM="AM";
				// Common.ampm equal to 1 means PM; any other value is sent as AM.
				if(Common.ampm==1)
					strAMPM="PM";

				JSONObject jsonAllData = new JSONObject();

				// Request Date
				jsonAllData.put("requestDate", fullDate);
				jsonAllData.put("submitDate", fullDate);
				jsonAllData.put("submitTime", time);
				jsonAllData.put("vehicleId", "iRequest Android");
				JSONObject jsonObjectContact = new JSONObject();
				jsonObjectContact.put("fullName", editTextContactName.getText().toString());
				jsonObjectContact.put("phone1", editTextPhoneNumber.getText().toString());
				jsonAllData.put("contact", jsonObjectContact);
				jsonAllData.put("requestorFirstName", editTextContactName.getText().toString());
				jsonAllData.put("requestorPhone", editTextPhoneNumber.getText().toString());

				JSONObject jsonObjectType = new JSONObject();
				// The only field that changes between chained calls. The others are read again
				// from the form on each call.
				jsonObjectType.put("id", Common.recordTypeId.get(submitIndex));
				jsonAllData.put("type", jsonObjectType);

				JSONObject jsonObjectRecord = new JSONObject();
				jsonObjectRecord.put("id", Common.recordId);
				jsonAllData.put("recordId", jsonObjectRecord);

				String comment = "";

				// Requests without a fixed date carry both choices in the comment and a Pending
				// status, and set Common.scheduledDate to a single space. Scheduled requests send
				// Common.scheduledDate and the AM/PM instead. Because a single space never equals
				// today's yyyy-MM-dd string, a later validateCurrentDate call with it skips the
				// cutoff.
				if(Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected()) {
					comment = "Comments: " + editTextComments.getText().toString() + "--Email:" + editTextEmail.getText().toString() + "--First Choice:" + textViewFirstChoice.getText().toString() + "--Second Choice:" + textViewSecondChoice.getText().toString() + "--";
					Common.scheduledDate = " ";
					JSONObject jsonObjStatus = new JSONObject();
					jsonObjStatus.put("value", "Pending");
					jsonObjStatus.put("text", "Pending");
					jsonAllData.put("status", jsonObjStatus);
				} else {
					comment = "Comments: " + editTextComments.getText().toString() + "--Email:" + editTextEmail.getText().toString()  +"--";
					jsonAllData.put("scheduleDate", Common.scheduledDate);
					jsonAllData.put("scheduleStartAMPM", strAMPM);
					jsonAllData.put("desiredAMPM", strAMPM);
				}

				jsonAllData.put("requestComment", comment);

				// The body is sent as UTF-8 JSON. The callback below either continues the chain or
				// ends it.
				AccelaApis.client.post(this, url, new StringEntity(jsonAllData.toString(), "UTF-8"), AccelaApis.contentType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject responses) {
						super.onSuccess(statusCode, headers, responses);
						String inspectionId = "";

						try {
							// An HTTP success can still carry status 500 in the body. That path
							// stops the chain before submitIndex is incremented.
							if (responses.getInt("status") == 500) {
								objErrorReport.unAuthorized = true;
								if (responses.has("code")) {
									objErrorReport.errorMessage = responses.getString("code") + ". ";
								}

								// The server message comes escaped once. The first fromHtml turns
								// it back into markup, the second parses that markup, and
								// String.valueOf keeps only the text for the alert.
								if (objErrorReport.errorMessage.contains("emse_error")) {
									String sResponse = responses.optString("message");
									Log.e("emse_error:_ ", sResponse + "");
									objErrorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(sResponse).toString()));
								} else {
									objErrorReport.errorMessage += getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
								}

								progressDialog.dismiss();
								submitIndex = 0;
								displayAlert(objErrorReport.errorMessage);
								return;
							}
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) {
							}
						}


						// Increment only after a non-error body, so the comparison below counts
						// posted types. For example, with 3 type ids, calls run for indexes 0, 1
						// and 2, and the completion dialog shows when submitIndex reaches 3.
						submitIndex++;

						// Submit the remaining inspection types one after another
						if (submitIndex != Common.recordTypeId.size()) {
							// The post is asynchronous, so this call returns once the request is
							// queued. The next type is handled from its own callback, and the
							// stack does not grow per type.
							submitInspection();
						} else {
							// All types are posted. The index is reset so a later tap starts from
							// the first type, then the completion alert is shown; its OK marks
							// rescheduled and closes the screen.
							progressDialog.dismiss();
							submitIndex = 0;

							AlertDialog.Builder alert = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
							if (Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected())
								alert.setMessage("Inspection(s) requested");
							else
								alert.setMessage("Inspection(s) scheduled successfully.");

							alert.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									rescheduled = true;
									finish();
								}
							});
							alert.setCancelable(true);
							alert.show();
						}

						try {
							// Read after the next request or completion dialog has already
							// started. If "result.id" is missing, inspectionId stays "".
							inspectionId = responses.getJSONObject("result").getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// An empty id means the result id was missing, so no status update is
						// sent.
						objErrorReport.postedSuccessfully = !inspectionId.equals("");

						// Only request-type submits are moved to Pending afterwards, with one
						// update per posted type.
						if (objErrorReport.postedSuccessfully && (Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected())) {
							submitUpdateStatus(inspectionId);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// An HTTP failure ends the chain. Types already posted stay posted.
						progressDialog.dismiss();

						submitIndex = 0;

						try {
							// Only an emse_error code refreshes Constants.strErrorParse, using
							// HtmlCompat compact mode on Android N and later. If errorResponse is
							// null the catch is taken; with another code the branch is skipped. In
							// both cases the alert shows whatever Constants.strErrorParse already
							// held.
							if (!errorResponse.isNull("code") && errorResponse.optString("code").contains("emse_error")) {
								String strErrorMsg = errorResponse.optString("message");

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									objErrorReport.errorMessage = String.valueOf(HtmlCompat.fromHtml(strErrorMsg, HtmlCompat.FROM_HTML_MODE_COMPACT));
								} else {
									objErrorReport.errorMessage = String.valueOf(Html.fromHtml(strErrorMsg));
								}

								Constants.strErrorParse = objErrorReport.errorMessage;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						displayAlert(Constants.strErrorParse);
					}
				});
			}
			catch (Exception e)
			{
				// A JSON or encoding exception while building the body only sets this flag on the
				// local report.
				objErrorReport.parsingError = true;
			}
		}
		else
		{
			// Offline, the chain stops: the dialog is dismissed, the index is reset and an alert
			// explains why.
			progressDialog.dismiss();
			submitIndex = 0;
			displayAlert(getString(R.string.txt_error_internet));
		}
	}

	/**
	 * Sets the inspection with the given id to Pending. The id replaces the "_____" placeholder in
	 * URL_UPDATE_INSPECTION_INFO. Failures are ignored, and a body status 500 shows its message as
	 * the submit response does, but leaves submitIndex alone: the next type's submit may still be
	 * under way.
	 */
	public void submitUpdateStatus(String inspectionId){

		ErrorReport objErrorReport = new ErrorReport();

		// Without a connection nothing is sent and no alert appears.
		if(Common.isInternetConnectionAvailable(this)){

			String url="";
			url=Constants.URL + Constants.URL_UPDATE_INSPECTION_INFO;
			url=url.replace("_____", inspectionId);


			JSONObject jObj = new JSONObject();

			JSONObject obj = new JSONObject();

			try {
				// The body carries only the status, given as both value and text.
				obj.put("value", "Pending");
				obj.put("text","Pending");
				jObj.put("status",obj);

				AccelaApis.client.put(this, url,new StringEntity(jObj.toString(),"UTF-8"),AccelaApis.contentType,new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							if(response.getInt("status") == 500){
								objErrorReport.unAuthorized = true;
								if(response.has("code")){
									objErrorReport.errorMessage = response.getString("code") + ". ";
								}

								if(objErrorReport.errorMessage.contains("emse_error")){
									String sResponse = response.optString("message");
									Log.e("emse_error:_ ", sResponse + "");
									objErrorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(sResponse).toString()));
								} else {
									objErrorReport.errorMessage += getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
								}

								progressDialog.dismiss();
								displayAlert(objErrorReport.errorMessage);
								return;
							}
						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e1) { }
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// An HTTP failure here shows nothing, and the submit chain goes on
						// regardless.
						super.onFailure(statusCode, headers, throwable, errorResponse);


					}

				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts a reschedule of the inspection identified by ActivityAvailableInspectionDate, with the
	 * same AM/PM and contact rules as a new submit, and reports a single result. It resets
	 * submitIndex only on a body status 500.
	 */
	@SuppressWarnings("deprecation")
	public void reScheduleInspection()
	{
		ErrorReport objErrorReport = new ErrorReport();

		if(Common.isInternetConnectionAvailable(this)){
			// The inspection id goes in the path, before /reschedule.
			String url = Constants.URL + Constants.URL_SUBMIT_PERMIT_INSPECTION_V4 + ActivityAvailableInspectionDate.inspectionId + "/reschedule?lang=" + Common.lang;

			Calendar c = Calendar.getInstance();
			SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String fullDate = fullDateFormat.format(c.getTime());

			String strAMPM = "AM";

			if(Common.ampm ==1)
				strAMPM="PM";

			String comment = "";

			// Request-type inspections send an empty comment; others send the comments and email
			// in the same format as a submit.
			if(Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected()) {
				comment = "";
			} else {
				comment = "Comments: " + editTextComments.getText().toString() + "--Email:" + editTextEmail.getText().toString() + "--";
			}


			// User-entered values are quoted and escaped as JSON strings
			String jsonData = "{\"requestDate\" : \""+fullDate +"\",\"InspectionID\":\"" + ActivityAvailableInspectionDate.inspectionId + "\",\"desiredAMPM\":\""+strAMPM+"\",\"recordId\":{\"id\":\""+ActivityAvailableInspectionDate.recordId+"\"},\"requestComment\":"+JSONObject.quote(comment)+",\"requestorFirstName\":"+JSONObject.quote(editTextContactName.getText().toString())+",\"requestorPhone\":"+JSONObject.quote(editTextPhoneNumber.getText().toString())+",\"scheduleDate\":"+"\""+Common.scheduledDate+"\",\"scheduleStartAMPM\":\""+strAMPM+"\",\"type\":{\"id\":\""+ActivityAvailableInspectionDate.inspectionTypeId+"\"}}";

			AccelaApis.client.put(this, url, new StringEntity(jsonData,"UTF-8"), AccelaApis.contentType, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					try {
                        // A body status 500 shows the decoded server message and returns, so the
                        // success alert is not shown.
                        if (response.getInt("status") == 500) {
                            objErrorReport.unAuthorized = true;
                            if (response.has("code")) {
                                objErrorReport.errorMessage = response.getString("code") + ". ";
                            }

                            if (objErrorReport.errorMessage.contains("emse_error")) {
                                String sResponse = response.optString("message");
                                Log.e("emse_error:_ ", sResponse + "");
                                objErrorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(sResponse).toString()));
                            } else {
                                objErrorReport.errorMessage += getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
                            }

                            progressDialog.dismiss();
                            submitIndex = 0;
                            displayAlert(objErrorReport.errorMessage);
                            return;
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) { }
                    }

					// Otherwise the reschedule succeeded. OK on the alert marks rescheduled and
					// closes the screen.
					progressDialog.dismiss();
					AlertDialog.Builder alert=new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
					alert.setMessage(getString(R.string.txt_msg_inspectionrescheduled));

					alert.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							rescheduled = true;
							finish();
						}
					});
					alert.setCancelable(true);
					alert.show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,errorResponse);
					progressDialog.dismiss();

					try {
						// Shows the server message when the body has one, otherwise a fixed text.
						if(errorResponse != null && errorResponse.has("message")){
							displayAlert(errorResponse.getString("message"));
						}
						else {
							displayAlert("Error rescheduling");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		else {
			progressDialog.dismiss();
			displayAlert(getString(R.string.txt_error_internet));
		}
	}

	/**
	 * Checks the 7:30 cutoff for same-day requests, then submits. dateInput is compared as a
	 * string with today's yyyy-MM-dd text, so it must use that exact form to count as today. Any
	 * other value, including a blank or one with extra text, is treated as another day and
	 * submitted without the check.
	 */
	@SuppressWarnings("deprecation")
	private void validateCurrentDate(String  dateInput){
		boolean isTimeElapsed = false;

		Calendar c = Calendar.getInstance();
		SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String fullDate = fullDateFormat.format(c.getTime());

		if(dateInput.compareTo(fullDate) == 0)
		{
			Calendar c1 = Calendar.getInstance();

			SimpleDateFormat fullTimeFormat = new SimpleDateFormat("HH:mm:ss");

			// Same-day requests are only accepted until 7:30
			if(c1.get(Calendar.HOUR_OF_DAY) == 7 && c1.get(Calendar.MINUTE) >30 || c1.get(Calendar.HOUR_OF_DAY) > 7)
				isTimeElapsed = true;

			// Because && binds before ||, the test is hour 7 with minute over 30, or any hour
			// after 7. At 7:30 the submit goes ahead; at 7:31 or 8:05 the alert shows. The dialog
			// is dismissed here because no request will run.
			if(isTimeElapsed)
			{
				progressDialog.dismiss();
				displayAlert(getString(R.string.txt_msg_timeelapsed));
			}
			else
			{
				submitInspection();
			}
		}
		else//If Day is in future, then allow to schedule
		{
			submitInspection();
		}

	}


	/**
	 * Same flow for rescheduling, with an 8:30 cutoff. At 8:30 the reschedule runs; at 8:31 or
	 * 9:00 the time-elapsed alert shows. Any dateInput not equal to today's yyyy-MM-dd string
	 * skips the check.
	 */
	@SuppressWarnings("deprecation")
	private void validateTimeToCancelOrReschedule(String dateInput){
		boolean isTimeAllowed = true;

		Calendar c = Calendar.getInstance();
		SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String fullDate = fullDateFormat.format(c.getTime());

		if(dateInput.compareTo(fullDate) == 0)
		{
			// Same-day inspections can only be rescheduled until 8:30
			if(c.get(Calendar.HOUR_OF_DAY) == 8 && c.get(Calendar.MINUTE) >30 || c.get(Calendar.HOUR_OF_DAY) > 8)
				isTimeAllowed = false;

			if(!isTimeAllowed)
			{
				progressDialog.dismiss();
				displayAlert(getString(R.string.txt_msg_timeelapsed));
			}
			else
			{
				reScheduleInspection();
			}
		}
		else//If Day is not today, then allow to reschedule
		{
			reScheduleInspection();
		}

	}


	/**
	 * After TASK_LOGIN completes, this repeats the same dispatch as the search tap; other tags are
	 * ignored. The validators expect progressDialog to be set, since their blocked branches
	 * dismiss it.
	 */
	@Override
	public void onTaskComplete(int tag) {
		if(tag == Constants.TASK_LOGIN){			
			if (ActivityAvailableInspectionDate.inspType == Common.INSP_TYPE_DATE.INSPECTION) {
				validateTimeToCancelOrReschedule(Common.scheduledDate);
        	}else {
				validateCurrentDate(Common.scheduledDate);
			}
			
		}		
	}

	/**
	 * Serializes the three fields into a new Contact as JSON under keyContactSharePrefrenced, and
	 * apply writes it in the background. mPrefs must already be set by loadContactDetails.
	 */
	public void saveContactDetails() {
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		contactInfo = new Contact();

		contactInfo.setContactName(editTextContactName.getText().toString());
		contactInfo.setEmail(editTextEmail.getText().toString());
		contactInfo.setPhoneNumber(editTextPhoneNumber.getText().toString());

		String json = gson.toJson(contactInfo);
		prefsEditor.putString(keyContactSharePrefrenced, json);
		prefsEditor.apply();
	}

	/**
	 * Sets mPrefs to this activity's private preferences and fills the fields from the stored
	 * Contact. With nothing stored the default is an empty string, and the null check leaves the
	 * fields untouched when no Contact is produced.
	 */
	public void loadContactDetails(){
		mPrefs = getPreferences(MODE_PRIVATE);
		Gson gson = new Gson();
		String json = mPrefs.getString(keyContactSharePrefrenced, "");
		contactInfo = gson.fromJson(json, Contact.class);
		if ( contactInfo != null) {
			editTextContactName.setText(contactInfo.getContactName());
			editTextEmail.setText(contactInfo.getEmail());
			editTextPhoneNumber.setText(contactInfo.getPhoneNumber());
		}
	}

	/**
	 * True when any entry of Common.recordTypeId equals one of the two listed ids; an empty list
	 * gives false. Static, so it reads only shared state.
	 */
	public static boolean is990or995InspectionSelected(){
		for (String recId : Common.recordTypeId) {
			if (recId.equals("84007760") || recId.equals("84008927")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the body-status-500 handling on the fixed emseErrorResponse text: it decodes the
	 * message, dismisses the progress dialog, resets submitIndex and shows the alert. Exceptions
	 * are swallowed.
	 */
	private void displayEmseErrorDialoge(JSONObject response, ErrorReport objErrorReport)
	{
		try
		{
			JSONObject responses = new JSONObject(emseErrorResponse);
			try {
				if(responses.getInt("status") == 500){
					objErrorReport.unAuthorized = true;
					if(responses.has("code")){
						objErrorReport.errorMessage = responses.getString("code") + ". ";
					}

					if(objErrorReport.errorMessage.contains("emse_error")){
						String sResponse = responses.optString("message");
						Log.e("emse_error:_ ", sResponse + "");
						objErrorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(sResponse).toString()));
					} else {
						objErrorReport.errorMessage += getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
					}

					progressDialog.dismiss();
					submitIndex = 0;
					displayAlert(objErrorReport.errorMessage);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception ex){ }
	}
}
