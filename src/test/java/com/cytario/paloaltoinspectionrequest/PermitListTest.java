/*
 * Drives the licence search into the permit screen's Permits tab, the Schedule and History
 * buttons, ActivityValidate and the professional search, against a RecordsApiStandIn server that
 * each test starts. Its static helpers are shared with InspectionListTest and read the app's
 * static FragmentPermit.permitManager, so they only work after a search has filled it. Rows come
 * from calling the adapter's getView directly, so the listeners the app binds are present without
 * laying out the list. Tests check rendered text, colours, dialogs, started intents and the
 * request lines the server recorded.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RecordsApiStandIn;

/**
 * The Permits tab, its Schedule and History buttons, ActivityValidate and the professional lookup,
 * run against the records-API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PermitListTest {

	/**
	 * Started in setUp, then drained with settle and stopped in tearDown.
	 */
	private RecordsApiStandIn standIn;

	@Before
	public void setUp() {
		// Answers still under way from an earlier test land before the shared state is reset.
		TestSupport.idle();
		standIn = TestSupport.startStandIn();
	}

	@After
	public void tearDown() {
		settle(standIn);
		standIn.stop();
	}

	/** The app's chain: ActivitySearch's licence search opens the permit screen, which then loads. */
	static ActivityPermitInspection openPermitScreen(String licence) {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		((EditText) search.findViewById(R.id.editTextLicenseNumber)).setText(licence);
		search.findViewById(R.id.buttonSearchLicense).performClick();
		// The search answers in the background; the wait ends once ActivitySearch has recorded its
		// next intent.
		TestSupport.idleMainLooperUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 10000);
		Intent next = shadowOf(search).getNextStartedActivity();
		// Robolectric only records the start, so the permit screen is built here from that intent.
		assertEquals(ActivityPermitInspection.class.getName(), next.getComponent().getClassName());
		ActivityPermitInspection screen = Robolectric.buildActivity(ActivityPermitInspection.class, next).setup().get();
		// The dialog the screen shows during setup is captured, so the wait ends only when it has
		// closed and loaded() holds.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.idleMainLooperUntil(() -> !progress.isShowing() && loaded(), 10000);
		return screen;
	}

	/** Lets the requests still under way answer, so none lands in the next test. */
	static void settle(RecordsApiStandIn standIn) {
		// Starting at -1 makes the loop run at least once; if the count is 5, becomes 7 after the
		// first idle and stays 7 after the second, the loop stops after two passes.
		int seen = -1;
		while (seen != standIn.requests().size()) {
			seen = standIn.requests().size();
			TestSupport.idle();
		}
	}

	/** Every permit has its inspections and conditions. */
	static boolean loaded() {
		// The load-more entry has no conditions, so only its downloading flag is checked; any
		// other permit must also have received its conditions.
		for (Permit p : FragmentPermit.permitManager.getPermitList())
			if (p.isDownloading() || (!p.getName().equals("loadMore") && !p.isConditionsReceived()))
				return false;
		// An empty list counts as loaded.
		return true;
	}

	/**
	 * Linear search by custom id over the manager, including the load-more entry; -1 when the id
	 * is absent.
	 */
	static int indexOf(String customId) {
		for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++)
			if (FragmentPermit.permitManager.getPermitAt(i).getCustomId().equals(customId))
				return i;
		return -1;
	}

	/** The row the list's adapter makes for that position, with the listeners the app binds. */
	static View row(ListView list, int position) {
		// getAdapter is read at call time, so after a reload the current adapter builds the row.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the latest AlertDialog, which may be one left from an earlier step, so callers reset
	 * ShadowAlertDialog or wait for an expected text.
	 */
	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void schedule(ListView list, String customId) {
		row(list, indexOf(customId)).findViewById(R.id.buttonScheduleInspection).performClick();
	}

	/**
	 * getNextStartedActivity removes the recorded intent, so each call moves on to the next one.
	 */
	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void permitRowsAreColouredByExpiryAndConditionsComeThroughTheBatch() {
		ActivityPermitInspection screen = openPermitScreen("945812");
		ListView list = (ListView) screen.findViewById(R.id.listViewPermit);
		// Ten permits of the first page and the load-more row.
		assertEquals(11, list.getAdapter().getCount());

		// 24000-00101 is far from expiry and shows green; 00102 nears expiry and shows orange;
		// 00103 has expired and shows red.
		View valid = row(list, indexOf("24000-00101"));
		assertEquals("24000-00101", text(valid, R.id.textViewPermitRecordNo));
		assertEquals("Residential Alteration/Addition", text(valid, R.id.textViewPermitType));
		assertEquals("Permit Issued", text(valid, R.id.textViewPermitInspection));
		assertEquals("Lopez kitchen remodel", text(valid, R.id.textViewPermitName));
		assertEquals("Bayview Construction Inc", text(valid, R.id.textViewApplicant));
		assertTrue(text(valid, R.id.textViewPermitAddress).startsWith("250 Hamilton Ave"));
		assertEquals("Kitchen and bath remodel with new windows", text(valid, R.id.textViewDescription));
		TextView expiry = (TextView) valid.findViewById(R.id.textViewPermitDate);
		assertTrue(expiry.getText().toString().startsWith(screen.getString(R.string.txt_Permit_Exp_Date)));
		assertEquals(screen.getResources().getColor(R.color.buttonGreen), expiry.getCurrentTextColor());
		assertEquals(screen.getResources().getColor(R.color.orange), expiryColour(list, "24000-00102"));
		assertEquals(Color.RED, expiryColour(list, "24000-00103"));

		// One batch per permit asks for its record, parcel and address conditions.
		boolean batched = false;
		// Looks for a batch POST that names the record's, a parcel's and address 1006's conditions
		// in that order, after turning JSON-escaped slashes back into plain slashes.
		for (String request : standIn.requests())
			batched |= request.startsWith("POST /v4/batch") && request.replace("\\/", "/").matches(
					"(?s).*v4/records/PALOALTO-24BLD-00106/conditions.*v4/parcels/\\d+/conditions.*v4/addresses/1006/conditions.*");
		assertTrue(batched);
		// The first address condition of 00106 is the hold.
		Permit held = FragmentPermit.permitManager.getPermitAt(indexOf("24000-00106"));
		assertEquals("Hold", held.getAddressConditions().get(0).getSeverityText());
	}

	private static int expiryColour(ListView list, String customId) {
		return ((TextView) row(list, indexOf(customId)).findViewById(R.id.textViewPermitDate)).getCurrentTextColor();
	}

	@Test
	public void scheduleRefusesBalanceHoldsAndExpiryAndOpensTheCodesOfAValidPermit() {
		ActivityPermitInspection screen = openPermitScreen("945812");
		ListView list = (ListView) screen.findViewById(R.id.listViewPermit);

		// 00104 has an outstanding balance; the check uses the message text.
		schedule(list, "24000-00104");
		assertEquals("To schedule an inspection, outstanding balance should be zero.", latestMessage());
		// Active holds on the record, the address and the parcel.
		for (String held : new String[]{"24000-00105", "24000-00106", "24000-00107"}) {
			// The reset keeps latestMessage from reading the previous permit's alert if this
			// permit shows none.
			ShadowAlertDialog.reset();
			schedule(list, held);
			assertEquals("Inspections cannot be scheduled. Please contact development center.", latestMessage());
		}

		// An expired permit asks for reactivation.
		schedule(list, "24000-00103");
		assertEquals("Reactivate Permit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Near expiry, a Request Extension dialog appears; its negative button skips the extension
		// and still opens ActivityGroupCode.
		schedule(list, "24000-00102");
		AlertDialog expiring = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Request Extension", shadowOf(expiring).getTitle().toString());
		expiring.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(ActivityGroupCode.class.getName(), startedClass(screen));

		// An inactive hold and a notice do not block.
		schedule(list, "24000-00108");
		assertEquals(ActivityGroupCode.class.getName(), startedClass(screen));
		// The permit goes to ActivityGroupCode through its static selectedPermit as the same
		// object, and Common.recordId holds the record id 24BLD-00108 rather than the custom id.
		assertSame(FragmentPermit.permitManager.getPermitAt(indexOf("24000-00108")), ActivityGroupCode.selectedPermit);
		assertEquals("24BLD-00108", Common.recordId);

		// Load more brings an "Expired" record: a status outside Common's list.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.buttonLoadMore).performClick();
		// Waits for the next page's record to appear; the idle then lets its loads finish.
		TestSupport.idleMainLooperUntil(() -> indexOf("23000-00118") >= 0, 10000);
		TestSupport.idle();
		ShadowAlertDialog.reset();
		schedule(list, "23000-00118");
		assertEquals("Reactivate Permit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void historyListsCompletedInspectionsNewestFirst() throws Exception {
		ActivityPermitInspection screen = openPermitScreen("945812");
		ListView permits = (ListView) screen.findViewById(R.id.listViewPermit);
		// The History button on 00101 records an ActivityInspectionHistory intent, which is built
		// here by hand.
		row(permits, indexOf("24000-00101")).findViewById(R.id.buttonInspectionHistory).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		ActivityInspectionHistory history = Robolectric.buildActivity(ActivityInspectionHistory.class, next).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listViewInspectionHistory);
		// The adapter is set only once the history answer arrives.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter() != null, 10000);

		// 31013 (12 days ago), 31012 (20 days), 31014 (30 days); the scheduled 31011 is left out.
		assertEquals(3, list.getAdapter().getCount());
		// The expected type and status of each row come from the server's own data.
		String[] ids = {"31013", "31012", "31014"};
		for (int i = 0; i < ids.length; i++) {
			View row = row(list, i);
			assertEquals(standIn.inspection(ids[i]).getJSONObject("type").getString("value"), text(row, R.id.textViewInspectionType));
			assertEquals(standIn.inspection(ids[i]).getJSONObject("status").getString("value"), text(row, R.id.textViewStatus));
		}
		// Row 0 is 31013; its comment text starts with the content of the first comment.
		View failed = row(list, 0);
		assertEquals(standIn.inspection("31013").getString("inspectorFullName"), text(failed, R.id.textViewInspectorName));
		assertTrue(text(failed, R.id.textViewComments).startsWith(
				standIn.inspection("31013").getJSONArray("comments").getJSONObject(0).getString("content")));
		// No comment: "N/A" hides the comment lines. No inspector: "N/A" in its place.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.textViewComments).getVisibility());
		assertEquals("N/A", text(row(list, 2), R.id.textViewInspectorName));
	}

	/** An expired token logs in again and loads the history; offline the dialog closes and says so. */
	@Test
	public void historyLogsInAgainAfterAnExpiredTokenAndSaysWhenOffline() {
		openPermitScreen("945812");
		// The activity is built with no intent; the permit is set on its static field beforehand.
		ActivityInspectionHistory.permit = FragmentPermit.permitManager.getPermitAt(indexOf("24000-00101"));
		standIn.expireTokens();
		ActivityInspectionHistory history = Robolectric.buildActivity(ActivityInspectionHistory.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listViewInspectionHistory);
		// A count of 3 shows that the history loaded after the login retry.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
		assertFalse(TestSupport.progressShowing());

		TestSupport.offline();
		ActivityInspectionHistory offline = Robolectric.buildActivity(ActivityInspectionHistory.class).setup().get();
		assertFalse(TestSupport.progressShowing());
		assertEquals(offline.getString(R.string.txt_error_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validateSearchesTheLicenceThenOpensTheSelectedPermitsInspectionGroup() {
		ActivityPermitInspection screen = openPermitScreen("945812");
		ListView permits = (ListView) screen.findViewById(R.id.listViewPermit);
		schedule(permits, "24000-00101");
		assertEquals(ActivityGroupCode.class.getName(), startedClass(screen));
		// Scheduling stores the row index in FragmentPermit.selectedPermitItemId; the next test
		// uses it to change that permit's type.
		assertEquals(indexOf("24000-00101"), FragmentPermit.selectedPermitItemId);

		ActivityValidate validate = Robolectric.buildActivity(ActivityValidate.class).setup().get();
		EditText licence = (EditText) validate.findViewById(R.id.editTextLicenseNumber);
		// The licence is typed with a space; after Enter the field holds 945812.
		licence.setText("945 812");
		licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("945812", licence.getText().toString());
		TestSupport.idleMainLooperUntil(() -> shadowOf(validate).peekNextStartedActivity() != null, 10000);

		assertEquals(ActivityGroupCode.class.getName(), startedClass(validate));
		// BLD_RES is the group id that ActivityGroupCode receives for this permit's type.
		assertEquals("BLD_RES", ActivityGroupCode.selectedID);
		assertTrue(ActivityValidate.isValidate);
		assertTrue(validate.isFinishing());
		// Both requests must appear: the search filtered to status Inspection and this licence,
		// and the read of the record type.
		boolean searched = false, typeRead = false;
		for (String request : standIn.requests()) {
			// ActivityValidate's own search, for records in inspection.
			searched |= request.startsWith("POST /v4/search/records/?offset=0&limit=10&expand=addresses")
					&& request.contains("\"value\": \"Inspection\"") && request.contains("\"licenseNumber\": \"945812\"");
			typeRead |= request.startsWith("GET /v3/system/record/types/Building-Project-Residential-Alteration");
		}
		assertTrue(searched && typeRead);
	}

	/** An expired token logs in again and searches once more; a type the city does not know opens nothing. */
	@Test
	public void validateLogsInAgainOnAnExpiredTokenAndRefusesAnUnknownType() {
		ActivityPermitInspection screen = openPermitScreen("945812");
		ListView permits = (ListView) screen.findViewById(R.id.listViewPermit);
		schedule(permits, "24000-00101");
		// Removes the ActivityGroupCode intent that the Schedule tap recorded.
		startedClass(screen);
		standIn.expireTokens();
		ActivityValidate validate = validate("945812");
		TestSupport.idleMainLooperUntil(() -> shadowOf(validate).peekNextStartedActivity() != null, 10000);
		assertEquals(ActivityGroupCode.class.getName(), startedClass(validate));
		// Two logins: the permit screen's, then one after the 401.
		assertEquals(2, standIn.requests().stream().filter(r -> r.startsWith("POST /oauth2/token")).count());

		// Giving the selected permit a type id the server does not know makes the type lookup find
		// nothing.
		FragmentPermit.permitManager.getPermitAt(FragmentPermit.selectedPermitItemId).setTypeId("Building-Project-Residential-Unknown");
		ActivityValidate unknown = validate("945812");
		// Once the progress dialog closes, no activity has started and a no-records toast shows.
		TestSupport.idleMainLooperUntil(() -> !TestSupport.progressShowing(), 10000);
		TestSupport.idle();
		assertEquals(unknown.getString(R.string.txt_msg_norecordsfound), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unknown).getNextStartedActivity());
		assertFalse(unknown.isFinishing());
	}

	/** With an answer that is not JSON, or offline, the licence search closes its dialog and says so. */
	@Test
	public void validateClosesItsDialogOnAnAnswerThatIsNotJsonAndOffline() throws Exception {
		// A token set here lets the search go out without a login first.
		Common.userDetail = new UserDetails();
		Common.userDetail.setToken("token");
		// Every request gets a 502 with an HTML body, which is not JSON.
		HttpServer gateway = TestSupport.answering(exchange -> TestSupport.reply(exchange, 502, "text/html", "<html><body>502 Bad Gateway</body></html>"));
		try {
			ActivityValidate refused = validate("945812");
			TestSupport.idleMainLooperUntil(() -> !TestSupport.progressShowing(), 10000);
			// The alert's text is in its custom TextView, so getView is read instead of
			// getMessage.
			TextView alert = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(refused.getString(R.string.txt_msg_norecordfound_license), alert.getText().toString());
			// validationOn is false again after the failure.
			assertFalse(ActivityValidate.validationOn);
		} finally {
			// Stopped in finally, so the server ends even when an assertion fails.
			gateway.stop(0);
		}

		TestSupport.offline();
		ActivityValidate offline = validate("945812");
		assertFalse(TestSupport.progressShowing());
		assertEquals(offline.getString(R.string.txt_error_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(ActivityValidate.validationOn);
	}

	/** A new ActivityValidate with the licence typed and Enter pressed. */
	private static ActivityValidate validate(String licence) {
		// Pressing Enter on the licence field starts the search; no button is tapped.
		ActivityValidate validate = Robolectric.buildActivity(ActivityValidate.class).setup().get();
		EditText field = (EditText) validate.findViewById(R.id.editTextLicenseNumber);
		field.setText(licence);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return validate;
	}

	@Test
	public void theFirstProfessionalOfALicenceBecomesAPermitEntry() {
		Activity activity = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		// Cleared so that the wait below ends only when the search builds a new manager.
		FragmentPermit.permitManager = null;
		List<Integer> told = new ArrayList<>();
		// As the app's listeners do, a finished login asks again. No login is held yet, so the
		// first answer is the stand-in's 401.
		Task[] task = new Task[1];
		// Records each reported task id, and repeats the search once when the login reports.
		task[0] = taskId -> {
			told.add(taskId);
			if (taskId == Constants.TASK_LOGIN)
				new AccelaApis().searchProfessionalsFromBackEnd(activity, task[0], Constants.TASK_PERMIT_RECORD, "771203");
		};
		new AccelaApis().searchProfessionalsFromBackEnd(activity, task[0], Constants.TASK_PERMIT_RECORD, "771203");
		TestSupport.idleMainLooperUntil(() -> FragmentPermit.permitManager != null, 10000);

		// One entry, built from the licence's first professional.
		assertEquals(1, FragmentPermit.permitManager.getSize());
		Permit entry = FragmentPermit.permitManager.getPermitAt(0);
		assertEquals("Redwood Electric Co", entry.getBusinessName());
		assertEquals("771203", entry.getCustomId());
		// Three reports in all, the second being the login that the 401 forced.
		assertEquals(Constants.TASK_LOGIN, (int) told.get(1));
		assertEquals(3, told.size());
		// The login has left Common.userDetail set.
		assertNotNull(Common.userDetail);
	}
}
