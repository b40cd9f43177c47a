/*
 * Checks how searches reach the permit screen under Robolectric. Each test types into the search
 * screen or ActivityHome and triggers a search. permitScreenFrom then builds the permit screen
 * from the intent that search started, and permitRows reads the Permits tab's rows. Requests are
 * checked through the strings standIn records, and logins counts the token posts among them. One
 * test calls AccelaApis directly with a Task callback that collects the reported task codes.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RecordsApiStandIn;

/** Jobs 3-6 and 19: the search screen, ActivityHome's licence search, and Load more on the Permits tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Ten permits followed by the load-more row: the first page for licence 945812.
	 */
	private static final List<String> LICENCE_PAGE_1 = Arrays.asList("24000-00101", "24000-00102", "24000-00103",
			"24000-00104", "24000-00105", "24000-00106", "24000-00107", "24000-00108", "24000-00109", "24000-00110", "Load more");

	private RecordsApiStandIn standIn;

	@Before
	public void startStandIn() {
		standIn = TestSupport.startStandIn();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	@Test
	public void licenceSearchLogsInAndListsThatLicencesPermits() {
		ActivitySearch search = searchScreen();
		// The licence is typed with a space; after the search the field reads it back without the
		// space, and a single token post shows the search logged in once.
		type(search, R.id.editTextLicenseNumber, "945 812");
		search.findViewById(R.id.buttonSearchLicense).performClick();

		assertEquals(LICENCE_PAGE_1, permitRows(permitScreenFrom(search)));
		assertEquals("945812", ((EditText) search.findViewById(R.id.editTextLicenseNumber)).getText().toString());
		assertEquals(1, logins());
	}

	@Test
	public void addressSearchListsThePermitsAtThatAddress() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextStreetNo, "250");
		type(search, R.id.editTextStreetName, "Hamilton");
		type(search, R.id.editTextStreetSuffix, "Ave");
		search.findViewById(R.id.buttonSearchAddress).performClick();

		assertEquals(Arrays.asList("24000-00101", "24000-00120"), permitRows(permitScreenFrom(search)));
		// Searching by address also records ADDRESS in Common.permitType.
		assertEquals(Common.PERMIT_TYPE.ADDRESS, Common.permitType);
	}

	@Test
	public void permitNumberSearchListsThatPermitOnly() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextPermitNumber, "24000-00111");
		search.findViewById(R.id.buttonSearchPermit).performClick();

		assertEquals(Arrays.asList("24000-00111"), permitRows(permitScreenFrom(search)));
	}

	@Test
	public void fireToggleSearchesTheFireModule() {
		ActivitySearch search = searchScreen();
		Button fire = (Button) search.findViewById(R.id.buttonPlanning);
		// The Fire toggle sets buttonTypeText and turns its own text white as the chosen module.
		fire.performClick();
		assertEquals("Fire", Common.buttonTypeText);
		assertEquals(search.getResources().getColor(R.color.buttonWhite), fire.getCurrentTextColor());

		type(search, R.id.editTextLicenseNumber, "602118");
		search.findViewById(R.id.buttonSearchLicense).performClick();
		assertEquals(Arrays.asList("24FIRE-00201", "24FIRE-00202", "24FIRE-00203"), permitRows(permitScreenFrom(search)));
	}

	@Test
	public void emptyFieldsShowTheirAlertAndSendNothing() {
		ActivitySearch search = searchScreen();
		search.findViewById(R.id.buttonSearchLicense).performClick();
		assertEquals(search.getString(R.string.txt_msg_pleaseenterlicensenumber), latestAlertMessage());
		search.findViewById(R.id.buttonSearchAddress).performClick();
		assertEquals(search.getString(R.string.txt_msg_pleaseenteraddress), latestAlertMessage());
		search.findViewById(R.id.buttonSearchPermit).performClick();
		assertEquals(search.getString(R.string.txt_msg_pleaseenterpermitnumber), latestAlertMessage());

		// Each empty search showed its own alert; idling lets any queued request go out before
		// standIn is checked.
		TestSupport.idle();
		assertTrue(standIn.requests().isEmpty());
	}

	@Test
	public void noMatchShowsTheNoRecordMessageAndStays() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextLicenseNumber, "000000");
		search.findViewById(R.id.buttonSearchLicense).performClick();

		String noRecords = search.getString(R.string.txt_msg_norecordsfound);
		// Polls for the no-records alert, as the search completes asynchronously.
		TestSupport.idleMainLooperUntil(() -> noRecords.equals(latestAlertMessage()), 10000);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// A search with no match starts no screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void savedLoginIsRestoredAtTheNextStart() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextPermitNumber, "24000-00101");
		search.findViewById(R.id.buttonSearchPermit).performClick();
		permitScreenFrom(search);

		// The app starts again: the login comes back from the file, and no second login is asked for.
		Common.userDetail = null;
		// Clearing userDetail and re-running the application's onCreate acts as a restart;
		// onCreate must bring userDetail back.
		RuntimeEnvironment.getApplication().onCreate();
		assertNotNull(Common.userDetail);
		search = searchScreen();
		type(search, R.id.editTextPermitNumber, "24000-00102");
		search.findViewById(R.id.buttonSearchPermit).performClick();
		assertEquals(Arrays.asList("24000-00102"), permitRows(permitScreenFrom(search)));
		// Still one token post across both searches.
		assertEquals(1, logins());
	}

	@Test
	public void homeTogglesThroughTheSearchScreenAndSearchesByLicence() {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.relativeLayoutSearch).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivitySearch.class.getName(), started.intent.getComponent().getClassName());
		// Home starts the search screen for a result under the ACTIVITY_SEARCH request code.
		assertEquals(Constants.ACTIVITY_SEARCH, started.requestCode);
		// Robolectric records a start-for-result in the plain started queue as well; this drops
		// it, so permitScreenFrom does not pick it up later.
		shadowOf(home).getNextStartedActivity();
		// Fire chosen on the search screen shows on the home toggle on return.
		Robolectric.buildActivity(ActivitySearch.class, started.intent).setup().get().findViewById(R.id.buttonPlanning).performClick();
		// Returning the result makes home show the module chosen on the search screen on its own
		// toggle.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		Button planning = (Button) home.findViewById(R.id.buttonPlanning);
		assertEquals(home.getResources().getColor(R.color.buttonWhite), planning.getCurrentTextColor());

		// Building is chosen again on home, so the licence search returns the same page as the
		// search screen's.
		home.findViewById(R.id.buttonBuilding).performClick();
		EditText licence = (EditText) home.findViewById(R.id.editTextLicenseNumber);
		licence.setText("945 812");
		// Enter in the licence field starts the search as a button tap would.
		licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(LICENCE_PAGE_1, permitRows(permitScreenFrom(home)));
		// The stored licence loses its space, like the search screen's field.
		assertEquals("945812", ActivityHome.strLicenseNumber);
	}

	@Test
	public void loadMoreAppendsTheNextPageOfTheSameLicence() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextLicenseNumber, "945812");
		search.findViewById(R.id.buttonSearchLicense).performClick();
		ActivityPermitInspection permits = permitScreenFrom(search);

		ListView list = (ListView) permits.findViewById(R.id.listViewPermit);
		// Row 10 is the load-more row after the first ten permits.
		list.getAdapter().getView(10, null, list).findViewById(R.id.buttonLoadMore).performClick();
		TestSupport.idleMainLooperUntil(() -> permitRows(permits).contains("23000-00118"), 10000);

		// The batch asks from offset 5 for both statuses: 00106-00110 come again (the app's arithmetic),
		// then the expired 23000-00118; Building still has more, so Load more stays.
		List<String> rows = permitRows(permits);
		// 17 rows: the first 10, five repeated, the one expired permit and the load-more row.
		assertEquals(17, rows.size());
		assertEquals(Arrays.asList("23000-00118", "Load more"), rows.subList(15, 17));
		// The next page is fetched through a batch POST for the same licence.
		assertTrue(standIn.requests().stream().anyMatch(r -> r.startsWith("POST /v4/batch") && r.contains("\"licenseNumber\":\"945812\"")));
	}

	/** A permit with an empty description and an empty expiry date is listed all the same. */
	@Test
	public void aPermitWithoutDescriptionOrExpiryDateIsListed() {
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextLicenseNumber, "771203");
		search.findViewById(R.id.buttonSearchLicense).performClick();
		assertEquals(Arrays.asList("24000-00120", "24000-00121"), permitRows(permitScreenFrom(search)));
	}

	/** Load more's batch: paging ends on the last page, and an answer it cannot read is still reported. */
	@Test
	public void batchPagingEndsOnTheLastPageAndAnUnreadableAnswerIsReported() throws Exception {
		ActivitySearch search = searchScreen();
		List<Integer> told = new ArrayList<>();
		// Task adds each code AccelaApis reports back to told, which the waits below poll.
		Task task = told::add;
		// Logs in through AccelaApis first and waits for the TASK_LOGIN callback before any batch
		// call.
		new AccelaApis().loadAgencyLogin(search, task, Constants.TASK_LOGIN);
		TestSupport.idleMainLooperUntil(() -> told.contains(Constants.TASK_LOGIN), 10000);

		// An earlier page had more; from offset 10 the licence's last two issued permits come.
		FragmentPermit.hasMore = true;
		Common.PAGE_OFFSET = 10;
		String[] issued = {"Permit Issued"};
		new AccelaApis().loadPermitRecordsFromBatch(search, task, Constants.TASK_PERMIT_RECORD, "", "945812", "", "", "", "", "Building", issued);
		TestSupport.idleMainLooperUntil(() -> told.contains(Constants.TASK_PERMIT_RECORD), 10000);
		assertEquals(2, FragmentPermit.permitManager.getSize());
		// The page holding the licence's last permits ends paging: hasMore turns false.
		assertFalse(FragmentPermit.hasMore);

		told.clear();
		// From here every request is answered with an empty result array; the wait below passes
		// only if the batch still reports TASK_PERMIT_RECORD.
		HttpServer city = TestSupport.answering(exchange -> TestSupport.reply(exchange, 200, "application/json", "{\"result\": []}"));
		try {
			new AccelaApis().loadPermitRecordsFromBatch(search, task, Constants.TASK_PERMIT_RECORD, "", "945812", "", "", "", "", "Building", issued);
			TestSupport.idleMainLooperUntil(() -> told.contains(Constants.TASK_PERMIT_RECORD), 10000);
		} finally {
			city.stop(0);
		}
	}

	/** Offline, the licence searches of the search screen and of ActivityHome close their dialog and say so. */
	@Test
	public void offlineLicenceSearchClosesTheDialogAndSaysSo() {
		TestSupport.offline();
		ActivitySearch search = searchScreen();
		type(search, R.id.editTextLicenseNumber, "945812");
		search.findViewById(R.id.buttonSearchLicense).performClick();
		// Offline, the progress dialog is gone at once and the internet alert shows.
		assertFalse(TestSupport.progressShowing());
		assertEquals(search.getString(R.string.txt_error_internet), latestAlertMessage());

		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		EditText licence = (EditText) home.findViewById(R.id.editTextLicenseNumber);
		licence.setText("945812");
		licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(TestSupport.progressShowing());
		assertEquals(home.getString(R.string.txt_error_internet), latestAlertMessage());
		// Neither screen sent any request.
		assertTrue(standIn.requests().isEmpty());
	}

	private static ActivitySearch searchScreen() {
		return Robolectric.buildActivity(ActivitySearch.class).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the permit screen the search starts, opens it and waits for its conditions to load. */
	private static ActivityPermitInspection permitScreenFrom(Activity from) {
		// Polls with peek and then takes the start, so the search's asynchronous start is caught
		// and consumed once.
		TestSupport.idleMainLooperUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ActivityPermitInspection.class.getName(), next.getComponent().getClassName());
		ActivityPermitInspection screen = Robolectric.buildActivity(ActivityPermitInspection.class, next).setup().get();
		// Waits for the latest dialog, the loading one, to close before rows are read.
		TestSupport.idleMainLooperUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
		return screen;
	}

	/** The permit numbers on the Permits tab, "Load more" for the load-more row. */
	private static List<String> permitRows(ActivityPermitInspection screen) {
		ListView list = (ListView) screen.findViewById(R.id.listViewPermit);
		List<String> rows = new ArrayList<>();
		// A null adapter yields an empty list instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView number = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewPermitRecordNo);
			// Only permit rows have the record number view; any other row is counted as the
			// load-more row.
			rows.add(number != null ? number.getText().toString() : "Load more");
		}
		return rows;
	}

	private static String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert has shown, which lets the no-match poll run before the alert exists.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	private long logins() {
		// Counts the token posts standIn recorded, that is, the number of logins.
		return standIn.requests().stream().filter(r -> r.startsWith("POST /oauth2/token")).count();
	}
}
