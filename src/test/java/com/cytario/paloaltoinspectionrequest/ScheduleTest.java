/*
 * Walks inspection scheduling through the app's screens under Robolectric. permitScreen searches a
 * licence and opens the permit screen, schedule and chooseType step through the type list, and
 * open builds each next screen from the intent the previous one started for a result. Dates are
 * ticked on the date screen or, for Fire, picked in the submit screen's dialog. submitContact taps
 * Submit and returns the alert that answers it, and returnResult feeds results back down the
 * chain. Several tests set statics on Common and the activities, then build a screen with no
 * intent. Clock tests change the JVM's default time zone, which stop restores.
 */
package com.cytario.paloaltoinspectionrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.RecordsApiStandIn;

/** Jobs 9, 10 and 11: schedule, request (Fire) and reschedule, through the date and submit screens. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	private RecordsApiStandIn standIn;
	/**
	 * Captured when each test instance is created, before any setClock, and put back in stop.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void stop() {
		standIn.stop();
		TimeZone.setDefault(zone);
	}

	/** Job 9: the chosen date and half-day reach the stand-in and the Inspections tab. */
	@Test
	public void newInspectionIsScheduledAndListed() throws Exception {
		standIn = TestSupport.startStandIn();
		// This licence's permit screen lists four inspections before this test adds one.
		ActivityPermitInspection permits = permitScreen("945812", 4);
		ActivityGroupCode groupCode = schedule(permits, 0);
		ActivityAvailableInspectionDate dates = chooseType(groupCode, "110 ", ActivityAvailableInspectionDate.class);
		ListView list = waitForDates(dates);
		assertTrue(standIn.requests().stream().anyMatch(r -> r.startsWith(
				"GET /v4/inspections/availableDates?recordId=PALOALTO-24BLD-00101&inspectionTypeId=84001110&startDate=")));
		// Tapping row 2 after row 1 leaves only row 2 ticked, so the date list keeps a single
		// choice.
		tapRow(list, 1);
		tapRow(list, 2);
		assertFalse(item(list, 1).isSelected());
		String day = item(list, 2).getDateValue();
		// PM is chosen for the half-day before Next; standIn later holds it as scheduleStartAMPM.
		dates.findViewById(R.id.buttonPM).performClick();
		dates.findViewById(R.id.buttonNext).performClick();

		ActivitySubmitPermitInspection submit = open(dates, ActivitySubmitPermitInspection.class);
		assertEquals("Inspection(s) scheduled successfully.", submitContact(submit, "Maria Lopez", "6505550142"));
		confirm();
		// The new inspection is read back from standIn under id 40001, with the chosen day stored
		// at midnight.
		JSONObject added = standIn.inspection("40001");
		assertEquals(day + " 00:00:00", added.getString("scheduleDate"));
		assertEquals("PM", added.getString("scheduleStartAMPM"));
		assertEquals("Maria Lopez", added.getString("requestorFirstName"));

		// Each screen closes on the result, and the permit screen reloads its Inspections tab
		returnResult(dates, submit);
		assertTrue(dates.isFinishing());
		returnResult(groupCode, dates);
		assertTrue(groupCode.isFinishing());
		returnResult(permits, groupCode);
		ListView inspections = (ListView) permits.findViewById(R.id.listViewInspections);
		// The reload is asynchronous, so the list is polled until the fifth inspection appears.
		TestSupport.idleMainLooperUntil(() -> inspections.getAdapter() != null && inspections.getAdapter().getCount() == 5, 5000);
		Inspection listed = row(inspections, "40001");
		assertEquals(day, listed.getScheduleDate());
		assertEquals("PM", listed.getAmpm());
	}

	/** Job 10: Fire asks for two date choices, posts them as Pending, then sets the status. */
	@Test
	public void fireRequestPostsBothChoicesAsPending() throws Exception {
		standIn = TestSupport.startStandIn();
		// Setting buttonTypeText to "Fire" before the search puts the whole flow in the Fire
		// module, where the type list leads straight to the submit screen with no date screen.
		Common.buttonTypeText = "Fire";
		ActivityPermitInspection permits = permitScreen("602118", 1);
		ActivitySubmitPermitInspection submit = chooseType(schedule(permits, 0), "410 ", ActivitySubmitPermitInspection.class);
		assertEquals(View.VISIBLE, submit.findViewById(R.id.textViewFirstChoice).getVisibility());
		// DatePicker months are zero-based, so month 2 is March. The two choices become 2031-03-03
		// PM and 2031-03-04 AM, because pm false keeps the dialog's AM.
		chooseDate(submit, R.id.textViewFirstChoice, 2031, 2, 3, true);
		chooseDate(submit, R.id.textViewSecondChoice, 2031, 2, 4, false);
		assertEquals("Inspection(s) requested", submitContact(submit, "Angela Chu", "4085550119"));
		// The status update follows the post, so the test polls until standIn has seen the PUT for
		// 40001.
		TestSupport.idleMainLooperUntil(() -> standIn.requests().stream().anyMatch(r -> r.startsWith("PUT /v4/inspections/40001?")), 5000);

		JSONObject requested = standIn.inspection("40001");
		// A Fire request carries no scheduled date: both choices travel only in requestComment,
		// and the status ends as Pending.
		assertEquals("Pending", requested.getJSONObject("status").getString("value"));
		assertFalse(requested.has("scheduleDate"));
		assertTrue(requested.getString("requestComment").contains("--First Choice:2031-03-03 PM--Second Choice:2031-03-04 AM--"));
		assertTrue(standIn.requests().stream().anyMatch(r -> r.startsWith("PUT /v4/inspections/40001?") && r.contains("\"Pending\"")));
	}

	/** Job 11: current date ticked, the inspection's contact prefilled, the new date listed. */
	@Test
	public void rescheduleMovesTheInspection() throws Exception {
		standIn = TestSupport.startStandIn();
		ActivityPermitInspection permits = permitScreen("945812", 4);
		ListView inspections = (ListView) permits.findViewById(R.id.listViewInspections);
		// The inspection's date before the move, kept for comparison with the ticked row.
		Inspection moved = row(inspections, "31021");
		reschedule(inspections, "31021");

		ActivityAvailableInspectionDate dates = open(permits, ActivityAvailableInspectionDate.class);
		ListView list = waitForDates(dates);
		// Finds the ticked row: the date screen opened for a reschedule ticks the inspection's
		// current date and shows the tick image on that row.
		int current = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item(list, i).isSelected())
				current = i;
		assertEquals(moved.getScheduleDate(), item(list, current).getDateValue());
		View tick = list.getAdapter().getView(current, null, list).findViewById(R.id.imageViewSelect);
		assertEquals(View.VISIBLE, tick.getVisibility());
		// Ticking the next row moves the single selection off the current date.
		tapRow(list, current + 1);
		assertFalse(item(list, current).isSelected());
		String day = item(list, current + 1).getDateValue();
		dates.findViewById(R.id.buttonNext).performClick();

		ActivitySubmitPermitInspection submit = open(dates, ActivitySubmitPermitInspection.class);
		// The submit screen is prefilled with the inspection's contact, so submitContact is given
		// null and submits it unchanged.
		assertEquals("Tom Becker", text(submit, R.id.editTextContactName));
		assertEquals("6505550187", text(submit, R.id.editTextPhoneNumber));
		assertEquals(submit.getString(R.string.txt_msg_inspectionrescheduled), submitContact(submit, null, null));
		// Once the answer alert shows, no progress dialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		confirm();
		assertEquals(day + " 00:00:00", standIn.inspection("31021").getString("scheduleDate"));
		// No half-day was chosen on the date screen, so AM is sent.
		assertEquals("AM", standIn.inspection("31021").getString("scheduleStartAMPM"));

		returnResult(dates, submit);
		assertTrue(dates.isFinishing());
		returnResult(permits, dates);
		TestSupport.idleMainLooperUntil(() -> row(inspections, "31021") != null && day.equals(row(inspections, "31021").getScheduleDate()), 5000);
		// The count stays at four because a reschedule changes the date in place instead of adding
		// a row.
		assertEquals(4, inspections.getAdapter().getCount());
	}

	/** Offline, the submit and the reschedule close their dialog and say so. */
	@Test
	public void offlineSubmitAndRescheduleCloseTheDialogAndSaySo() {
		standIn = TestSupport.startStandIn();
		// The submit screen is built without an intent, so the record type and date it submits
		// come from these statics.
		Common.recordTypeId.add("84001110");
		Common.scheduledDate = "2031-03-03";
		TestSupport.offline();
		// Each INSP_TYPE_DATE value selects a different submit path, so each one is checked
		// offline with a fresh screen.
		for (Common.INSP_TYPE_DATE type : Common.INSP_TYPE_DATE.values()) {
			ActivityAvailableInspectionDate.inspType = type;
			ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class).setup().get();
			assertEquals(submit.getString(R.string.txt_error_internet), submitContact(submit, "Maria Lopez", "6505550142"));
			assertFalse(TestSupport.progressShowing());
		}
		// No request of any kind reached standIn, login included.
		assertTrue(standIn.requests().isEmpty());
	}

	/**
	 * Two Fire types: the first one's status update is refused with status 500 in its body while
	 * the second type's submit is still under way. Each type is posted once.
	 */
	@Test
	public void aRefusedStatusUpdateRepostsNoType() throws Exception {
		standIn = TestSupport.startStandIn();
		Common.buttonTypeText = "Fire";
		// Record and types are set on Common for the submit screen built below with no intent;
		// with buttonTypeText "Fire", submitting posts one request per type.
		Common.recordId = "24FIR-00202";
		Common.recordTypeId.addAll(Arrays.asList("84009410", "84009420"));
		// posted holds every POST body in arrival order; updates counts all other requests.
		List<String> posted = Collections.synchronizedList(new ArrayList<>());
		AtomicInteger updates = new AtomicInteger();
		CountDownLatch released = new CountDownLatch(1);
		// Every request in this test is answered by this handler, which sets each answer's body.
		HttpServer city = TestSupport.answering(exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = "{\"status\": 200}";
			if (exchange.getRequestMethod().equals("POST")) {
				int n;
				// The add and the size read share one lock, so each POST gets its own index n even
				// if two arrive together; the synchronized list alone only guards single calls.
				synchronized (posted) {
					posted.add(body);
					n = posted.size();
				}
				try {
					// The second POST is held until released is counted down, for up to 10 s, so
					// the first type's refused update is handled while the second submit is still
					// open.
					if (n == 2)
						released.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// Ids follow arrival order: the first POST gets 40001, the second 40002.
				answer = "{\"status\": 200, \"result\": {\"id\": \"" + (40000 + n) + "\"}}";
			} else if (updates.incrementAndGet() == 1) {
				answer = "{\"status\": 500, \"code\": \"emse_error\", \"message\": \"Not released\"}";
			}
			TestSupport.reply(exchange, 200, "application/json", answer);
		});
		try {
			ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class).setup().get();
			// The refusal's message is what the first answer alert shows.
			assertEquals("Not released", submitContact(submit, "Angela Chu", "4085550119"));
			// Lets the second POST finish; the test then waits for the final requested alert
			// before checking that no type was posted again after the refusal.
			released.countDown();
			TestSupport.idleMainLooperUntil(() -> "Inspection(s) requested".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
			TestSupport.idle();
			// Exactly two posts, one per type with none repeated, and the second carries the
			// second type id.
			assertEquals(2, posted.size());
			assertTrue(posted.get(1).contains("84009420"));
		} finally {
			// The server is stopped even when an assert fails.
			city.stop(0);
		}
	}

	/** Next with no date ticked shows an alert and opens nothing. */
	@Test
	public void nextWithoutDateShowsAlert() {
		standIn = TestSupport.startStandIn();
		// The date screen is built with no intent, so the permit and type it reads are set on
		// these statics.
		Permit permit = new Permit();
		permit.setId("PALOALTO-24BLD-00102");
		ActivityGroupCode.selectedPermit = permit;
		Common.recordTypeId.add("84001501");
		ActivityAvailableInspectionDate dates = Robolectric.buildActivity(ActivityAvailableInspectionDate.class).setup().get();
		// Waits for the dates to load, so Next is tapped with rows present but none ticked.
		waitForDates(dates);
		dates.findViewById(R.id.buttonNext).performClick();
		assertEquals(dates.getString(R.string.txt_msg_selectdate), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(dates).getNextStartedActivity());
	}

	/** Same-day cut-offs of the submit screen: 7:30 for a new inspection, 8:30 for a reschedule. */
	@Test
	public void submitScreenSameDayCutOffs() throws Exception {
		standIn = TestSupport.startStandIn();
		ActivityPermitInspection permits = permitScreen("945812", 4);
		// Statics read by each submit screen that submitToday builds; inspectionId names the
		// inspection a reschedule moves.
		Common.recordId = "24BLD-00101";
		Common.recordTypeId.add("84001110");
		ActivityAvailableInspectionDate.inspectionId = "31011";
		ActivityAvailableInspectionDate.recordId = "PALOALTO-24BLD-00101";
		ActivityAvailableInspectionDate.inspectionTypeId = "84001110";
		String late = permits.getString(R.string.txt_msg_timeelapsed);

		// At 7:45 a new inspection for today is refused with the time-elapsed alert, and at 7:15
		// it goes through. The cut-off therefore lies between the two.
		assertEquals(late, submitToday(7, 45, Common.INSP_TYPE_DATE.PERMIT));
		assertEquals("Inspection(s) scheduled successfully.", submitToday(7, 15, Common.INSP_TYPE_DATE.PERMIT));
		// Common.scheduledDate still holds today's date as submitToday set it.
		assertEquals(Common.scheduledDate + " 00:00:00", standIn.inspection("40001").getString("scheduleDate"));
		// The same pair for rescheduling 31011, at 8:45 and 8:15.
		assertEquals(late, submitToday(8, 45, Common.INSP_TYPE_DATE.INSPECTION));
		assertEquals(permits.getString(R.string.txt_msg_inspectionrescheduled), submitToday(8, 15, Common.INSP_TYPE_DATE.INSPECTION));
		assertEquals(Common.scheduledDate + " 00:00:00", standIn.inspection("31011").getString("scheduleDate"));
	}

	/** An inspection of today cannot be rescheduled from the list after 5:00 am. */
	@Test
	public void todaysInspectionReschedulesOnlyBefore5am() {
		// The clock is set before standIn starts, so any date standIn derives from LocalDate.now()
		// already follows the shifted zone, as the app's does.
		setClock(4, 45);
		standIn = TestSupport.startStandIn();
		ActivityPermitInspection permits = permitScreen("945812", 4);
		ListView inspections = (ListView) permits.findViewById(R.id.listViewInspections);
		// At 4:45 the reschedule of today's inspection 31041 starts the date screen for a result.
		reschedule(inspections, "31041");
		ShadowActivity.IntentForResult started = shadowOf(permits).getNextStartedActivityForResult();
		assertEquals(ActivityAvailableInspectionDate.class.getName(), started.intent.getComponent().getClassName());

		// After 5:00 the same tap starts nothing, and an alert states the limit.
		setClock(5, 15);
		reschedule(inspections, "31041");
		assertNull(shadowOf(permits).getNextStartedActivityForResult());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("after 5:00am"));
	}

	/**
	 * The app reads the clock through Calendar.getInstance() and new Date(), which Robolectric does
	 * not move; the default time zone is set so the local clock reads h:m now (and so does the
	 * stand-in's LocalDate.now()).
	 */
	private static void setClock(int h, int m) {
		// Minutes since UTC midnight, since epoch milliseconds count from a UTC midnight.
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		// The UTC offset in minutes that makes local time read h:m, folded into -720..719. For
		// example, at 14:00 UTC (840) and target 4:45 (285): 285-840+720=165, floorMod keeps 165,
		// and 165-720=-555, that is GMT-09:15; 14:00 less 9:15 is 4:45.
		long offset = Math.floorMod(h * 60 + m - utcMinute + 720, 1440) - 720;
		long a = Math.abs(offset);
		// Builds a custom GMT±hh:mm id, taking the sign from offset and the hours and minutes from
		// its absolute value.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", a / 60, a % 60)));
	}

	/** At h:m, submits for today on a new submit screen; returns the alert it shows. */
	private String submitToday(int h, int m, Common.INSP_TYPE_DATE type) {
		setClock(h, m);
		// SimpleDateFormat uses the default zone just set, so this is today on the shifted clock,
		// which can differ from the UTC date.
		Common.scheduledDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// inspType selects a new inspection or a reschedule for the screen built next.
		ActivityAvailableInspectionDate.inspType = type;
		ActivitySubmitPermitInspection submit = Robolectric.buildActivity(ActivitySubmitPermitInspection.class).setup().get();
		return submitContact(submit, "Maria Lopez", "6505550142");
	}

	/** Searches the licence on the search screen, opens the permit screen, waits for its inspections. */
	private ActivityPermitInspection permitScreen(String licence, int inspections) {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		((EditText) search.findViewById(R.id.editTextLicenseNumber)).setText(licence);
		search.findViewById(R.id.buttonSearchLicense).performClick();
		// Peeks so the start stays queued for the getNextStartedActivity call that builds the
		// permit screen.
		TestSupport.idleMainLooperUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 5000);
		ActivityPermitInspection permits = Robolectric.buildActivity(ActivityPermitInspection.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView list = (ListView) permits.findViewById(R.id.listViewInspections);
		// The inspections load asynchronously; the given count confirms the screen holds this
		// licence's data.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == inspections, 5000);
		// open takes the next start-for-result, so all starts recorded so far are drained here; a
		// leftover one would make open build the wrong screen.
		while (shadowOf(permits).getNextStartedActivityForResult() != null)
			; // the search's own start, recorded app-wide
		return permits;
	}

	private ActivityGroupCode schedule(ActivityPermitInspection permits, int position) {
		ListView list = (ListView) permits.findViewById(R.id.listViewPermit);
		// Builds the row's view and clicks its Schedule button, which must start ActivityGroupCode
		// for a result.
		list.getAdapter().getView(position, null, list).findViewById(R.id.buttonScheduleInspection).performClick();
		return open(permits, ActivityGroupCode.class);
	}

	/** Ticks the inspection type whose text starts with code and continues to the next screen. */
	private <T extends Activity> T chooseType(ActivityGroupCode groupCode, String code, Class<T> next) {
		ListView list = (ListView) groupCode.findViewById(R.id.listViewGroupCode);
		TestSupport.idleMainLooperUntil(() -> list.getAdapter().getCount() > 0, 5000);
		// Every row whose name starts with code is ticked, so one code can tick several rows. The
		// trailing space in codes such as "110 " keeps longer codes with the same leading digits
		// out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Category) list.getAdapter().getItem(i)).getDisplayName().startsWith(code))
				tapRow(list, i);
		groupCode.findViewById(R.id.buttonContinue).performClick();
		// Peek leaves the start in place for open to take.
		TestSupport.idleMainLooperUntil(() -> shadowOf(groupCode).peekNextStartedActivityForResult() != null, 5000);
		return open(groupCode, next);
	}

	private void reschedule(ListView inspections, String id) {
		// Clicks Reschedule on the row whose item is the very object row returns for id; nothing
		// happens if no row has that id.
		for (int i = 0; i < inspections.getAdapter().getCount(); i++)
			if (row(inspections, id) == inspections.getAdapter().getItem(i))
				inspections.getAdapter().getView(i, null, inspections).findViewById(R.id.buttonReschedule).performClick();
	}

	private static Inspection row(ListView inspections, String id) {
		// Linear search by id, returning null when the id is absent;
		// rescheduleMovesTheInspection's poll relies on that while the list reloads.
		for (int i = 0; i < inspections.getAdapter().getCount(); i++)
			if (((Inspection) inspections.getAdapter().getItem(i)).getId().equals(id))
				return (Inspection) inspections.getAdapter().getItem(i);
		return null;
	}

	private static ListView waitForDates(ActivityAvailableInspectionDate dates) {
		ListView list = (ListView) dates.findViewById(R.id.listViewDate);
		// Dates arrive asynchronously; more than three rows must be present before tests index
		// into them.
		TestSupport.idleMainLooperUntil(() -> list.getAdapter().getCount() > 3, 5000);
		return list;
	}

	private static SelectDate item(ListView list, int position) {
		return (SelectDate) list.getAdapter().getItem(position);
	}

	private static void tapRow(ListView list, int position) {
		// Passes a fresh row view, with the position as both position and id, so the list's
		// item-click listener runs as it would for a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks a day and half-day in the submit screen's date-choice dialog. */
	private static void chooseDate(Activity submit, int choice, int year, int month, int day, boolean pm) {
		// Tapping a choice field opens the date dialog, taken as the latest dialog; updateDate
		// months are zero-based.
		submit.findViewById(choice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month, day);
		if (pm)
			dialog.findViewById(R.id.buttonPM).performClick();
		dialog.findViewById(R.id.buttonOK).performClick();
	}

	/** Fills the contact (when given), taps Submit and returns the message of the alert that follows. */
	private static String submitContact(Activity submit, String name, String phone) {
		if (name != null) {
			((EditText) submit.findViewById(R.id.editTextContactName)).setText(name);
			((EditText) submit.findViewById(R.id.editTextPhoneNumber)).setText(phone);
		}
		// The alert already showing before the tap is kept, so an older alert is never taken for
		// the answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		submit.findViewById(R.id.relativeLayoutSearch).performClick();
		// ProgressDialog is also an AlertDialog, so the wait skips it and ends on the first other
		// alert.
		TestSupport.idleMainLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 5000);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirm() {
		// Taps the positive button of the answer alert, then runs what that queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	private static String text(Activity activity, int id) {
		// Also reads EditText fields, since EditText is a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks the screen the last tap started for a result and starts it. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Pops the next start-for-result the activity recorded, so each call consumes exactly one
		// start.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The closed screen's result reaches the one that started it, as Android delivers it. */
	private static void returnResult(Activity to, Activity closed) {
		// ShadowActivity matches the closed screen's intent to the start that made it and calls
		// onActivityResult with that start's request code, a cancelled result and no data. idle
		// then runs whatever the result queued.
		shadowOf(to).receiveResult(closed.getIntent(), Activity.RESULT_CANCELED, null);
		TestSupport.idle();
	}
}
