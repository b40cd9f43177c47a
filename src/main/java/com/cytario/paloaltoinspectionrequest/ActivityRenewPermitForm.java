/*
 * Collects a permit renewal or extension request for the permit held in
 * ActivityGroupCode.selectedPermit, fills a bundled PDF form with the answers and posts that PDF
 * with an HTML body to a mail endpoint. The submit button runs validateFormOnce, which starts
 * PDFFormTask. Its background step, generateReport, writes the flattened PDF and stores its
 * location in path. Its UI step then calls submitForm, which passes path to sendEmail. The role
 * chosen in the radio group is kept in myRoleOption and strMyRole, which the listener, validation
 * and PDF filling all share.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.itextpdf.forms.PdfAcroForm;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is Activity class used to create permit renewal form pdf, submit data to server for processing. 
 */
public class ActivityRenewPermitForm extends Activity{

	/**
	 * Read once, when the activity object is constructed, before onCreate. The selected permit
	 * must already be set by then, because intiViews, the request titles and the email body all
	 * dereference it.
	 */
	public Permit permit = ActivityGroupCode.selectedPermit;
	private EditText edt_permit_number ,edt_project_address ,edt_contact_name ,edt_company_name ,edt_email_address 
	,edt_phone ,edt_permit_justification ,edt_permit_timelie, edt_desc_your_role;
	private Button buttonSubmit;
	private RadioGroup rgroup_myrole;
	private LinearLayout lnDesc_your_role;
	/**<b>strMyRole</b> to store the selected role.*/
	private String strMyRole="",path;
	/**<b>myRoleOption</b> to store selceted role code*/
	private int myRoleOption=1;
	private ProgressBar progressBar;

	
	/**
	 * The layout must be set before intiViews, because every findViewById there searches this
	 * content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renew_permit);
		getActionBar().setTitle(R.string.title_permit_renewal);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		intiViews();
	}

	/**
	 * Looks up every form view and prefills the permit number, project address and company name
	 * from the permit. The remaining fields start empty. It also sets the default role and wires
	 * the radio group and submit button.
	 */
	private void intiViews() {

		edt_permit_number = (EditText)findViewById(R.id.edt_permit_number);
		edt_permit_number.setText(permit.getCustomId());
		edt_project_address = (EditText)findViewById(R.id.edt_project_address);
		edt_project_address.setText(permit.getAddress());
		edt_contact_name = (EditText)findViewById(R.id.edt_contact_name);
		edt_company_name = (EditText)findViewById(R.id.edt_company_name);
		edt_company_name.setText(permit.getBusinessName());
		edt_email_address = (EditText)findViewById(R.id.edt_email_address);
		edt_phone = (EditText)findViewById(R.id.edt_phone);
		edt_permit_justification = (EditText)findViewById(R.id.edt_permit_justification);
		edt_permit_timelie = (EditText)findViewById(R.id.edt_permit_timelie);
		
		//Description of your role in the project.
		edt_desc_your_role = (EditText)findViewById(R.id.edt_desc_your_role);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		buttonSubmit = (Button)findViewById(R.id.buttonSubmit);
		
		rgroup_myrole = (RadioGroup)findViewById(R.id.rgroup_myrole);
		
		//layout for Description of your role in the project.
		lnDesc_your_role = (LinearLayout)findViewById(R.id.lnDesc_your_role);	
		
		//Initial the deafault role value.
		myRoleOption=1;
		// The checked-change listener runs only when the selection changes. Setting option one
		// here means a user who never touches the group still submits the option-one role text
		// instead of an empty role.
		strMyRole=getResources().getString(R.string.txt_my_role_option_one);
		setRGroupCheckedChangeListener();
		buttonSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				validateFormOnce();
			}
		});
	}
	/**
	 * Keeps myRoleOption, strMyRole and the description layout in step with the radio choice.
	 * Options one and two hide the description and use a fixed resource string. Option three shows
	 * the description and clears strMyRole, so validateFormOnce must copy the typed text in at
	 * submit time. An id not matched by any case leaves the state unchanged.
	 */
	private void setRGroupCheckedChangeListener()
	{

		rgroup_myrole.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				switch (checkedId) {
				case R.id.rbtnOption_one:
					lnDesc_your_role.setVisibility(View.GONE);
					myRoleOption=1;
					strMyRole=getResources().getString(R.string.txt_my_role_option_one);
					break;
				case R.id.rbtnOption_two:
					lnDesc_your_role.setVisibility(View.GONE);
					myRoleOption=2;
					strMyRole=getResources().getString(R.string.txt_my_role_option_two);
					break;
				case R.id.rbtnOption_three:
					lnDesc_your_role.setVisibility(View.VISIBLE);
					myRoleOption=3;
					strMyRole="";
					break;

				}
			}
		});
	}

	/**
	 * This is email validation method.
	 * @param target this is email string.
	 * @return boolean value based on validation.
	 */
	public final static boolean isValidEmail(CharSequence target) 
	{
		// Null returns false. Otherwise the whole text must match Android's
		// Patterns.EMAIL_ADDRESS, so an empty string also fails.
		if (target == null) 
			return false;
		else 
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	private void submitForm()
	{
		String strRequestTitle="Permit "+permit.getCustomId()+"Request -";

		// Both branches replace the initial title. For example, customId "P-123" with an expiry
		// equal to EXPIRE_IN_MONTH gives the subject "Permit P-123 Request - Extension". Any other
		// expiry gives "... Request - Renewal".
		if(permit.getPermitExpiry().equals(Permit.EXPIRE_IN_MONTH))
		{
			//request for Extension
			strRequestTitle="Permit "+permit.getCustomId()+" Request - Extension";
		}else
			strRequestTitle="Permit "+permit.getCustomId()+" Request - Renewal";
		// path is the PDF that generateReport wrote. PDFFormTask calls this method only once path
		// is non-empty.
		sendEmail( path , strRequestTitle, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressBar.setVisibility(View.GONE);
				// The thank-you dialog appears only when the response's success array has at least
				// one element. With an empty array, only the progress bar is hidden and the form
				// stays open.
				JSONArray array = response.optJSONArray("success");
				if(array.length()>0){
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRenewPermitForm.this);
					builder.setMessage(getResources().getString(R.string.txt_title_thankyou_msg))
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						// The dialog is not cancelable, so the form closes only through this OK
						// button, which dismisses the dialog and then finishes the activity.
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.setTitle(getResources().getString(R.string.txt_title_thankyou));
					alert.show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String res,Throwable t) {
				// A failed post only hides the progress bar. The entered values stay in place, so
				// the user can press submit again.
				progressBar.setVisibility(View.GONE);
			}
		});	
	}
	private void validateForm()
	{
		if(edt_permit_number.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();			
			edt_permit_number.setError("required");
			return;
		}
		else 	if(edt_project_address.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_contact_name.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_company_name.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_email_address.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(!isValidEmail(edt_email_address.getText().toString()))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_phone.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_permit_justification.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();
			return;
		}
		else 	if(edt_permit_timelie.getText().toString().equals(""))
		{
			Toast.makeText(ActivityRenewPermitForm.this, "", Toast.LENGTH_SHORT).show();			
		}

	}
	
	
	/**
	 * For role option three, the description text is copied into strMyRole first, so the
	 * empty-role check below sees what the user typed. The fields are checked in form order. The
	 * first empty field gets focus, the soft keyboard is forced open and the generic validation
	 * dialog is shown, then the method returns. Only text exactly equal to "" counts as empty, so
	 * whitespace passes. Email format is checked after the emptiness and role checks. An empty
	 * email therefore gets the generic message, and a malformed one gets validate_email.
	 */
	private void validateFormOnce()
	{
		if(myRoleOption==3){
			//Description of your role in the project.
			strMyRole=edt_desc_your_role.getText().toString();
		}
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		if(edt_permit_number.getText().toString().equals(""))
		{
			edt_permit_number.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_project_address.getText().toString().equals(""))
		{
			edt_project_address.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_contact_name.getText().toString().equals(""))
		{
			edt_contact_name.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_company_name.getText().toString().equals(""))
		{
			edt_company_name.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_email_address.getText().toString().equals(""))
		{
			edt_email_address.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_phone.getText().toString().equals(""))
		{
			edt_phone.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_permit_justification.getText().toString().equals(""))
		{
			edt_permit_justification.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}
		else 	if(edt_permit_timelie.getText().toString().equals(""))
		{
			edt_permit_timelie.requestFocus();
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
			return;
		}else
			if(strMyRole.equals("")){
				// Focus moves only for option three, the one case where the role comes from a text
				// field the user can fill.
				if(myRoleOption==3)
					edt_desc_your_role.requestFocus();
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				showSimpleMessageDialog(getResources().getString(R.string.permit_form_validation_msg), "", ActivityRenewPermitForm.this);
				return;
			}else 	if(!isValidEmail(edt_email_address.getText().toString()))
			{
				edt_email_address.requestFocus();
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				showSimpleMessageDialog(getResources().getString(R.string.validate_email), "", ActivityRenewPermitForm.this);			
				return;
			}
			else 
				new PDFFormTask().execute();
	}
	/**
	 * AsyncTask to genrate the pdf file.
	 */
	class PDFFormTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Runs on the UI thread before the background work starts, so the progress bar is visible
		 * while the PDF is built and the mail is sent.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		/**
		 * generateReport runs off the main thread because it reads the template and writes the PDF
		 * file.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			generateReport();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Submission happens only after the PDF step has set path. Without a PDF the progress
			// bar is hidden and the form stays filled for another try, as after a failed send.
			if(path!=null && !path.equals(""))
				submitForm();
			else
				progressBar.setVisibility(View.GONE);
		}

	}
	/**
	 * The output file comes from FileUtils.fileFromAsset, and PdfWriter writes there. The template
	 * itself is read straight from the asset stream. If the first step throws, the method returns
	 * before path is touched, so onPostExecute sees no PDF.
	 */
	public void generateReport()
	{
		File file_itextforms = null;
		PdfDocument pdfDocumentitextforms;
		PdfAcroForm pdfAcroForm;


		try {
			file_itextforms = FileUtils.fileFromAsset(getApplicationContext(), "permit_renew_request_form.pdf");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			PdfReader reader = new PdfReader(getApplicationContext().getAssets().open("permit_renew_request_form.pdf"));
			pdfDocumentitextforms = new PdfDocument(reader, new PdfWriter(file_itextforms.getAbsolutePath()));
			// The true argument makes iText create an AcroForm if the document has none. Each
			// getField name below must match a field in the template.
			pdfAcroForm = PdfAcroForm.getAcroForm(pdfDocumentitextforms, true);
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
			pdfAcroForm.getField("permitnumber").setValue(edt_permit_number.getText().toString());
			pdfAcroForm.getField("projectaddress").setValue(edt_project_address.getText().toString());
			pdfAcroForm.getField("contactname").setValue(edt_contact_name.getText().toString());
			pdfAcroForm.getField("companyname").setValue(edt_company_name.getText().toString());
			pdfAcroForm.getField("emailaddress").setValue(edt_email_address.getText().toString());
			pdfAcroForm.getField("phone").setValue(edt_phone.getText().toString());
			pdfAcroForm.getField("justification").setValue(edt_permit_justification.getText().toString());
			pdfAcroForm.getField("timeline").setValue(edt_permit_timelie.getText().toString());
			// The submit date is the current time's Date.toString text, not a SimpleDateFormat
			// pattern.
			pdfAcroForm.getField("submitdate").setValue(Calendar.getInstance().getTime().toString());
			pdfAcroForm.getField("role").setValue(strMyRole);
			// Appearances are generated before flattening, so the entered values are drawn into
			// the page content. After flattenFields the PDF no longer has editable fields.
			pdfAcroForm.setGenerateAppearance(true);
			pdfAcroForm.flattenFields();

			String strRequestTitle="";
			// The file name follows the same expiry rule as the mail subject, but without spaces
			// around the hyphen. For example, "P-123" renewing becomes "Permit P-123
			// Request-Renewal.pdf".
			if(permit.getPermitExpiry().equals(Permit.EXPIRE_IN_MONTH))
			{
				//request for Extension
				strRequestTitle="Permit "+permit.getCustomId()+" Request"+"-Extension.pdf";
			}else
				strRequestTitle="Permit "+permit.getCustomId()+" Request"+"-Renewal.pdf";
			// The rename expects the written form under the cache directory with the asset's name,
			// and moves it to the titled name that gets attached.
			File oldfile = new File(getCacheDir(), "permit_renew_request_form.pdf");
			File newfile = new File(getCacheDir(), strRequestTitle);
			oldfile.renameTo(newfile);
			pdfDocumentitextforms.close();
			// Set only after the document closes without an IOException. Any failure above leaves
			// path as it was.
			path=newfile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a multipart request. file1 is the PDF, subject and body carry the text, and from_name
	 * is the user's typed email address. If the file is not found, the exception is printed and
	 * the request is still posted without file1. client.post returns at once, and the outcome
	 * arrives through handler.
	 */
	public void sendEmail(String path, String subjetct,JsonHttpResponseHandler handler) {
		String emailBody=getEmailBody();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		try {
			params.put("file1", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("subject", subjetct);
		params.put("body", emailBody);
		params.put("to", "permits@city.example");
		params.put("from_name", edt_email_address.getText().toString());
		params.put("from", "support@vendor.example");
		client.post(Constants.URL_SEND_MAIL, params, handler);
	}
	/**
	 * Returning false means the inflated menuburger items are not displayed. The up arrow still
	 * works through onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuburger, menu);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action-bar up button closes this form. The superclass still receives the item
		// afterwards.
		if(item.getItemId() == android.R.id.home)
			finish();


		return super.onOptionsItemSelected(item);	
	}
	
	/**
	 * Shows a non-cancelable message dialog with one OK button. The empty listener adds no action,
	 * and pressing the positive button dismisses the dialog. Every call in this class passes an
	 * empty title.
	 */
	public static void showSimpleMessageDialog(String messageText,String title,Activity activity){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messageText)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();

	}
	
/**
 * Returns an HTML fragment of one labelled paragraph per item, used as the mail body. The date
 * uses weekday, month abbreviation, day and year in US locale, and the time is 12-hour with AM/PM.
 * The typed contact name, phone and email are HTML-escaped with TextUtils.htmlEncode. The permit
 * id and address come from the permit object and are appended as they are. Justification, timeline
 * and role appear only in the attached PDF.
 */
private String getEmailBody() {
		
		SimpleDateFormat sdf_date = new SimpleDateFormat("EEE, MMM dd yyyy",Locale.US);
		SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm aa",Locale.US);
		StringBuilder strBuilder=new StringBuilder();
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Date:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(" ");strBuilder.append(sdf_date.format(Calendar.getInstance().getTime()));
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Time:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(" ");strBuilder.append(sdf_time.format(Calendar.getInstance().getTime()));
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Permit Number:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(permit.getCustomId());
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Project Address:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(permit.getAddress());
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Contact Name:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(" ");strBuilder.append(TextUtils.htmlEncode(edt_contact_name.getText().toString()));
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Phone:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(" ");strBuilder.append(TextUtils.htmlEncode(edt_phone.getText().toString()));
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");strBuilder.append("<strong>");
		strBuilder.append("Email:&nbsp; &nbsp;");strBuilder.append("</strong>");
		strBuilder.append(" ");strBuilder.append(TextUtils.htmlEncode(edt_email_address.getText().toString()));
		strBuilder.append("</p>");
		// An empty paragraph holding a non-breaking space puts a blank line between the details
		// and the closing line.
		strBuilder.append("\n");strBuilder.append("<p>");strBuilder.append("&nbsp;");
		strBuilder.append("</p>");
		strBuilder.append("\n");
		strBuilder.append("<p>");
		strBuilder.append("Sent from my Palo Alto iRequest app.");
		strBuilder.append("</p>");
		strBuilder.append("\n");
		return strBuilder.toString();
	}
}
