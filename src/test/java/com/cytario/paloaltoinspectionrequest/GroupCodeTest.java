/*
 * Drives the inspection-code screen against a RecordsApiStandIn server that each test starts and
 * the @After method stops. groupCode reaches the screen as a user would: it searches a permit
 * number, builds the permit screen from the recorded intent, taps Schedule on the first row and
 * waits until the list has rows. continueWith ticks rows by display-name prefix and taps Continue,
 * and assertNextScreen waits for and checks the screen started for a result. The server's request
 * log shows which calls the dependency checks made, and approve posts to the server's schedule
 * endpoint to change a record's inspections in the middle of a test.
 */
package com.cytario.paloaltoinspectionrequest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RecordsApiStandIn;

/** Job 9's inspection-code screen: the permit's types, the ticks, and the dependency rules for final inspections. */
@RunWith(RobolectricTestRunner.class)
public class GroupCodeTest {

	private RecordsApiStandIn standIn;

	@After
	public void stop() {
		// Each test starts its own server in its first line, so this stops the server of the test
		// that just ran.
		standIn.stop();
	}

	/** The permit's types sorted by code; a tap toggles the tick; nothing ticked -> alert; several ticked -> date screen. */
	@Test
	public void listsThePermitsTypesSortedWithToggledTicks() {
		standIn = TestSupport.startStandIn();
		ActivityGroupCode groupCode = groupCode("24000-00101");
		// Each logged request is its method and path ended by a newline, so contains must match
		// the whole line.
		assertTrue(standIn.requests().contains("GET /v4/records/PALOALTO-24BLD-00101/inspectionTypes\n"));
		ListView list = (ListView) groupCode.findViewById(R.id.listViewGroupCode);
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			codes.add(category(list, i).getSortingid());
		assertEquals(Arrays.asList("110", "152", "153", "224", "225", "501", "508", "802", "803", "805", "808", "973", "990", "995", "999"), codes);
		assertEquals("110 FOUNDATION/FOOTING", category(list, 0).getDisplayName());

		// Continue with nothing ticked shows the alert and starts no screen.
		groupCode.findViewById(R.id.buttonContinue).performClick();
		assertEquals(groupCode.getString(R.string.txt_msg_select_inspection_code), alertMessage());
		assertNull(shadowOf(groupCode).getNextStartedActivityForResult());

		tap(list, 0);
		// A fresh row is read after each tap: the tick is VISIBLE after the first tap and GONE
		// after the second, so a tap toggles rather than sets.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewSelect).getVisibility());
		tap(list, 0);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewSelect).getVisibility());

		// Ticked as 152 before 110, yet recordTypeId comes out 84001110 then 84001152, which is
		// list order, not tap order; the trailing space in each code stops a prefix from matching
		// a longer code.
		continueWith(groupCode, "152 ", "110 ");
		assertNextScreen(groupCode, ActivityAvailableInspectionDate.class);
		assertEquals(Arrays.asList("84001110", "84001152"), Common.recordTypeId);
		assertEquals(Common.INSP_TYPE_DATE.PERMIT, ActivityAvailableInspectionDate.inspType);
		// No request to /additional is made for these two types.
		assertFalse(standIn.requests().stream().anyMatch(r -> r.contains("/additional")));
	}

	/** 808 Roof Final is refused while 973 is not approved (value 60000), and goes on once it is. */
	@Test
	public void finalInspectionWaitsForItsRequiredInspections() throws Exception {
		standIn = TestSupport.startStandIn();
		ActivityGroupCode groupCode = groupCode("24000-00110");
		continueWith(groupCode, "808 ");
		// A ProgressDialog is the latest dialog while the check runs, so waiting until it is
		// replaced lets alertMessage read the result alert.
		TestSupport.idleMainLooperUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5000);
		// The alert puts each missing required inspection after the message on its own line; here
		// that is 973 C and D Final.
		assertEquals(groupCode.getString(R.string.txt_msg_required_inspections_missing) + "\n973 C and D Final", alertMessage());
		assertNull(shadowOf(groupCode).getNextStartedActivityForResult());
		assertTrue(standIn.requests().contains("GET /v4/records/PALOALTO-24BLD-00110/additional\n"));

		// Approving 973 on the server changes the record's inspections, so the next Continue on
		// the same screen passes without rebuilding it.
		approve("24BLD-00110", "84001973");
		groupCode.findViewById(R.id.buttonContinue).performClick();
		assertNextScreen(groupCode, ActivityAvailableInspectionDate.class);
		// Only 808 is ticked, so recordTypeId holds a single id.
		assertEquals(Arrays.asList("84001808"), Common.recordTypeId);
	}

	/** 973 is not required of a permit valued below its 25000 threshold (value 18000). */
	@Test
	public void valuationThresholdLiftsARequirement() {
		standIn = TestSupport.startStandIn();
		ActivityGroupCode groupCode = groupCode("24000-00109");
		continueWith(groupCode, "808 ");
		// The screen moves on even though the required 973 was never approved.
		assertNextScreen(groupCode, ActivityAvailableInspectionDate.class);
		// The check still fetched /additional, so the lifted requirement comes from the fetched
		// data rather than from the check being skipped.
		assertTrue(standIn.requests().contains("GET /v4/records/PALOALTO-24BLD-00109/additional\n"));
	}

	/** Construction type value 432 is the exemption of 224 Sewer/Final: no check, straight on. */
	@Test
	public void exemptionTypeSkipsTheRule() {
		standIn = TestSupport.startStandIn();
		ActivityGroupCode groupCode = groupCode("24000-00111");
		continueWith(groupCode, "224 ");
		assertNextScreen(groupCode, ActivityAvailableInspectionDate.class);
		// Unlike permit 24000-00109, this permit makes no /additional request at all.
		assertFalse(standIn.requests().stream().anyMatch(r -> r.contains("/additional")));
	}

	/** A 990/995 type of a Building permit goes straight to the submit screen with its date choices. */
	@Test
	public void type990GoesToTheSubmitScreen() {
		standIn = TestSupport.startStandIn();
		ActivityGroupCode groupCode = groupCode("24000-00101");
		continueWith(groupCode, "990 ");
		ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class,
				assertNextScreen(groupCode, ActivitySubmitPermitInspection.class)).setup().get();
		assertEquals(View.VISIBLE, submit.findViewById(R.id.textViewFirstChoice).getVisibility());
	}

	/** Opened from ActivityValidate it lists the inspection group; the refused call logs in again and retries. */
	@Test
	public void validateListsTheGroupAfterLoggingInAgain() {
		standIn = TestSupport.startStandIn();
		// Both are static fields, set before the screen is built so that its onCreate takes the
		// validate path with group FIRE_OP.
		ActivityValidate.isValidate = true;
		ActivityGroupCode.selectedID = "FIRE_OP";
		ActivityGroupCode groupCode = Robolectric.buildActivity(ActivityGroupCode.class).setup().get();
		ListView list = (ListView) groupCode.findViewById(R.id.listViewGroupCode);
		// The wait is for exactly 3 rows, since the list fills only after the retried call
		// returns.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter().getCount() == 3, 5000);
		assertEquals("410 FIRE SPRINKLER ROUGH", category(list, 0).getDisplayName());
		// The first GET is refused, a POST to /oauth2/token logs in again and the same GET is
		// repeated; only the first line of each logged request is compared.
		assertEquals(Arrays.asList("GET /v3/system/inspection/groups/FIRE_OP", "POST /oauth2/token", "GET /v3/system/inspection/groups/FIRE_OP"),
				standIn.requests().stream().map(r -> r.split("\n")[0]).toList());

		// Offline the screen closes its dialog and says so.
		TestSupport.offline();
		// TestSupport.offline is called before this screen is built, so its very first call
		// already fails.
		ActivityGroupCode offline = Robolectric.buildActivity(ActivityGroupCode.class).setup().get();
		assertFalse(TestSupport.progressShowing());
		assertEquals(offline.getString(R.string.txt_error_internet), ShadowToast.getTextOfLatestToast());
	}

	/** Searches the permit number, taps Schedule on its row and waits for the types. */
	private ActivityGroupCode groupCode(String permitNumber) {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		((EditText) search.findViewById(R.id.editTextPermitNumber)).setText(permitNumber);
		search.findViewById(R.id.buttonSearchPermit).performClick();
		// The permit screen is started without a result; peek leaves the intent queued for
		// getNextStartedActivity on the next line.
		TestSupport.idleMainLooperUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 5000);
		ActivityPermitInspection permits = Robolectric.buildActivity(ActivityPermitInspection.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) permits.findViewById(R.id.listViewPermit);
		// Only the first row's Schedule button is used, and it starts the inspection-code screen
		// for a result.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.buttonScheduleInspection).performClick();
		ActivityGroupCode groupCode = Robolectric.buildActivity(ActivityGroupCode.class, assertNextScreen(permits, ActivityGroupCode.class)).setup().get();
		// Draining the queue lets assertNextScreen in a test see only the start that Continue
		// makes.
		while (shadowOf(groupCode).getNextStartedActivityForResult() != null)
			; // the search and permit screens' starts, recorded app-wide
		ListView list = (ListView) groupCode.findViewById(R.id.listViewGroupCode);
		// Rows appear only after the inspection-types call returns on the looper, so a count above
		// 0 marks the load as done.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter().getCount() > 0, 5000);
		return groupCode;
	}

	/** Ticks the types whose text starts with the given codes and taps Continue. */
	private static void continueWith(ActivityGroupCode groupCode, String... codes) {
		ListView list = (ListView) groupCode.findViewById(R.id.listViewGroupCode);
		for (String code : codes)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (category(list, i).getDisplayName().startsWith(code))
					tap(list, i);
		groupCode.findViewById(R.id.buttonContinue).performClick();
	}

	/** Waits for the screen started for a result and checks which it is. */
	private static Intent assertNextScreen(android.app.Activity from, Class<?> screen) {
		// peek leaves the start queued, so the get on the next line returns the same one.
		TestSupport.idleMainLooperUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 5000);
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The city approves an inspection of the record: added on the stand-in through its API. */
	private void approve(String recordId, String typeId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(standIn.url() + "v4/inspections/schedule").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The token is the one the app holds in Common.userDetail, so the server accepts the call
		// as that login.
		c.setRequestProperty("Authorization", Common.userDetail.getToken());
		c.setRequestProperty("Content-Type", "application/json");
		// The body names the record, the inspection type and an Approved status, and the server
		// adds that inspection to the record.
		c.getOutputStream().write(("{\"recordId\":{\"id\":\"" + recordId + "\"},\"type\":{\"id\":\"" + typeId + "\"},\"status\":{\"value\":\"Approved\"}}").getBytes(UTF_8));
		// Only a 200 response passes; the response body is never read.
		assertEquals(200, c.getResponseCode());
	}

	private static Category category(ListView list, int position) {
		// The adapter's items are the Category objects themselves, so the cast reads their fields
		// directly.
		return (Category) list.getAdapter().getItem(position);
	}

	private static void tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The row view and its position make up a user's tap, and the position is also passed as
		// the id.
		list.performItemClick(adapter.getView(position, null, list), position, position);
	}

	private static String alertMessage() {
		// getLatestAlertDialog returns the most recent alert, so this reads whichever alert the
		// last action showed.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getMessage().toString();
	}
}
