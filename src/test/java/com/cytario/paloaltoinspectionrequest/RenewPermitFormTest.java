/*
 * Drives a permit renewal request from start to finish under Robolectric. openForm searches a
 * permit number, opens the permit screen and taps the row's Schedule button and then the expiry
 * dialog. It builds the renewal form from the intent that this starts. Each test fills the form
 * with fill and submits it, and awaitMail waits for the thank-you dialog and reads the first
 * message standIn wrote to its outbox. That message's PDF attachment is opened with PDFBox, and a
 * fresh standIn is started and stopped around each test.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.RecordsApiStandIn;

/**
 * Job 16: the expiry dialog of a permit row opens the renew form, which fills and flattens the
 * form PDF and mails it through the mail stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewPermitFormTest {

	/**
	 * Started anew in setUp for each test; the first message sent in a test is read from the "1"
	 * subfolder of its outbox().
	 */
	private RecordsApiStandIn standIn;

	@Before
	public void setUp() {
		standIn = TestSupport.startStandIn();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void reactivateExpiredPermitMailsRenewalPdfAndThanks() throws Exception {
		// The permit here is expired, so the expiry dialog's positive button offers reactivation.
		// The form arrives with the permit number, project address and company already filled from
		// the permit.
		ActivityRenewPermitForm form = openForm("24000-00103", "Reactivate Permit");
		assertEquals("24000-00103", text(form, R.id.edt_permit_number));
		assertTrue(text(form, R.id.edt_project_address).contains("3301 Alma"));
		assertEquals("Bayview Construction Inc", text(form, R.id.edt_company_name));

		// fill leaves the prefilled permit fields alone and types only the contact details,
		// justification and timeline.
		fill(form, "ann@example.com");
		form.findViewById(R.id.buttonSubmit).performClick();
		// The mail subject and the attachment name both carry the kind of request, "Renewal" here
		// against "Extension" in the next test.
		JSONObject mail = awaitMail(form);
		assertEquals("Permit 24000-00103 Request - Renewal", mail.getString("subject"));
		assertEquals("ann@example.com", mail.getString("from_name"));
		assertEquals("Permit 24000-00103 Request-Renewal.pdf", mail.getString("attachment"));
		// The attachment sits beside message.json in the message's folder, under the file name the
		// mail records.
		try (PDDocument pdf = PDDocument.load(new File(new File(standIn.outbox(), "1"), mail.getString("attachment")))) {
			String shown = new PDFTextStripper().getText(pdf);
			// PDFTextStripper only sees text drawn on the page, so finding every value proves the
			// form was filled. "Property owner" is not typed by fill, so it comes from the role
			// choice this test leaves untouched.
			for (String typed : new String[]{"24000-00103", "3301 Alma", "Bayview Construction Inc", "Ann Lee",
					"ann@example.com", "6505550100", "Work paused for funding", "Six weeks", "Property owner"})
				assertTrue(typed + " in " + shown, shown.contains(typed));
			// Flattened means no fields remain in the AcroForm (or there is no AcroForm at all)
			// and the first page has no widget annotations, so the values survive only as page
			// content.
			PDAcroForm acroForm = pdf.getDocumentCatalog().getAcroForm();
			assertTrue(acroForm == null || acroForm.getFields().isEmpty());
			assertTrue(pdf.getPage(0).getAnnotations().isEmpty());
		}

		// Confirming the thank-you dialog is what closes the form.
		thanks(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void permitExpiringWithinMonthIsSentAsExtension() throws Exception {
		// This permit expires within a month, so the dialog offers an extension, and the request
		// kind changes in both the subject and the file name.
		ActivityRenewPermitForm form = openForm("24000-00102", "Request Extension");
		fill(form, "ann@example.com");
		form.findViewById(R.id.buttonSubmit).performClick();
		JSONObject mail = awaitMail(form);
		assertEquals("Permit 24000-00102 Request - Extension", mail.getString("subject"));
		assertEquals("Permit 24000-00102 Request-Extension.pdf", mail.getString("attachment"));
	}

	/** When the form PDF cannot be made, the form stays open and filled and nothing is sent. */
	@Test
	public void formStaysOpenAndSendsNothingWhenItsPdfCannotBeMade() {
		ActivityRenewPermitForm form = openForm("24000-00103", "Reactivate Permit");
		// The template's copy cannot be written: a folder has its name.
		assertTrue(new File(form.getCacheDir(), "permit_renew_request_form.pdf").mkdirs());
		fill(form, "ann@example.com");
		form.findViewById(R.id.buttonSubmit).performClick();
		// The progress bar hiding marks the end of the failed attempt; idle then runs anything
		// still queued before the checks.
		TestSupport.idleMainLooperUntil(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE, 10000);
		TestSupport.idle();
		// Nothing reached the outbox, the form is still open and the typed contact is kept.
		assertEquals(0, standIn.outbox().list().length);
		assertFalse(form.isFinishing());
		assertEquals("Ann Lee", text(form, R.id.edt_contact_name));
	}

	@Test
	public void missingFieldAndBadEmailShowTheirMessages() {
		ActivityRenewPermitForm form = openForm("24000-00103", "Reactivate Permit");
		// The email has no suffix after its domain and the contact name is cleared, so two checks
		// fail at once. The missing-field message wins, so required fields are checked before the
		// email format, and focus moves to the empty field.
		fill(form, "ann@example");
		((EditText) form.findViewById(R.id.edt_contact_name)).setText("");
		form.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(form.getString(R.string.permit_form_validation_msg), latestMessage());
		assertTrue(form.findViewById(R.id.edt_contact_name).hasFocus());

		((EditText) form.findViewById(R.id.edt_contact_name)).setText("Ann Lee");
		form.findViewById(R.id.buttonSubmit).performClick();
		// With the name restored, only the email check fails.
		assertEquals(form.getString(R.string.validate_email), latestMessage());

		// "Other" asks for a description of the role.
		((EditText) form.findViewById(R.id.edt_email_address)).setText("ann@example.com");
		// Choosing the third role option makes the role description required; focus lands on that
		// field.
		form.findViewById(R.id.rbtnOption_three).performClick();
		form.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(form.getString(R.string.permit_form_validation_msg), latestMessage());
		assertTrue(form.findViewById(R.id.edt_desc_your_role).hasFocus());

		// After idling, the outbox is still empty: none of the three refused submits sent mail.
		TestSupport.idle();
		assertEquals(0, standIn.outbox().list().length);
	}

	/**
	 * Searches the permit number, opens the permit screen, taps the row's Schedule button and the
	 * expiry dialog's positive button, and starts the form that asks for.
	 */
	private ActivityRenewPermitForm openForm(String permitNumber, String dialogButton) {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		((EditText) search.findViewById(R.id.editTextPermitNumber)).setText(permitNumber);
		search.findViewById(R.id.buttonSearchPermit).performClick();
		// The lambda can only assign into an array slot, so the started intent is captured there
		// while idleMainLooperUntil polls.
		Intent[] started = new Intent[1];
		TestSupport.idleMainLooperUntil(() -> (started[0] = shadowOf(search).getNextStartedActivity()) != null, 10000);

		ActivityPermitInspection screen = Robolectric.buildActivity(ActivityPermitInspection.class, started[0]).setup().get();
		// Polls the static FragmentPermit.permitManager until the first permit reports its
		// conditions received, before its row is used.
		TestSupport.idleMainLooperUntil(() -> FragmentPermit.permitManager.getPermitAt(0).isConditionsReceived(), 10000);
		ListView list = (ListView) screen.findViewById(R.id.listViewPermit);
		// getView builds the first row's view afresh, and its Schedule button is clicked directly
		// without laying out the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.buttonScheduleInspection).performClick();
		AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button's label shows which request kind the dialog offers; it is checked
		// before the click.
		assertEquals(dialogButton, expiry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		Intent formIntent = shadowOf(screen).getNextStartedActivity();
		// The intent started by the dialog's button must name ActivityRenewPermitForm, and the
		// form is built from that same intent.
		assertEquals(ActivityRenewPermitForm.class.getName(), formIntent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityRenewPermitForm.class, formIntent).setup().get();
	}

	/**
	 * Types fixed values for contact, phone, justification and timeline, plus the given email, so
	 * a malformed address can be tried.
	 */
	private static void fill(ActivityRenewPermitForm form, String email) {
		((EditText) form.findViewById(R.id.edt_contact_name)).setText("Ann Lee");
		((EditText) form.findViewById(R.id.edt_email_address)).setText(email);
		((EditText) form.findViewById(R.id.edt_phone)).setText("6505550100");
		((EditText) form.findViewById(R.id.edt_permit_justification)).setText("Work paused for funding");
		((EditText) form.findViewById(R.id.edt_permit_timelie)).setText("Six weeks");
	}

	/** Waits for the thank-you dialog, which comes with the mail service's answer. */
	private JSONObject awaitMail(ActivityRenewPermitForm form) throws Exception {
		// thanks returns null until the thank-you dialog shows; the message is then read as UTF-8
		// JSON from the first outbox folder.
		TestSupport.idleMainLooperUntil(() -> thanks(form) != null, 20000);
		File message = new File(new File(standIn.outbox(), "1"), "message.json");
		return new JSONObject(new String(Files.readAllBytes(message.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Returns the latest dialog only when it is showing and its message is the thank-you text,
	 * otherwise null. This lets awaitMail poll it, and a validation alert is never taken for it.
	 */
	private static AlertDialog thanks(ActivityRenewPermitForm form) {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		boolean isThanks = latest != null && latest.isShowing()
				&& form.getString(R.string.txt_title_thankyou_msg).equals(shadowOf(latest).getMessage().toString());
		return isThanks ? latest : null;
	}

	private static String latestMessage() {
		// Message of the most recent AlertDialog, which after a refused submit is the validation
		// alert.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(ActivityRenewPermitForm form, int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}
}
