/*
 * Drives the permit screen's Inspections tab under Robolectric against a RecordsApiStandIn server
 * that each test starts in setUp and drains and stops in tearDown. Each test reaches the tab
 * through PermitListTest.openPermitScreen, then builds rows from the list adapter, taps their
 * buttons, and checks the rows, dialogs, started intents and the requests and data the server
 * recorded. The ids and position helpers read the app's static inspection list, so a row's
 * position is looked up by inspection id after every reload rather than fixed. Expired tokens and
 * offline mode cover the login-again and no-network paths.
 */
package com.cytario.paloaltoinspectionrequest;

import static com.cytario.paloaltoinspectionrequest.PermitListTest.latestMessage;
import static com.cytario.paloaltoinspectionrequest.PermitListTest.openPermitScreen;
import static com.cytario.paloaltoinspectionrequest.PermitListTest.row;
import static com.cytario.paloaltoinspectionrequest.PermitListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RecordsApiStandIn;

/**
 * The Inspections tab and its row actions (cancel, share, contact update), and an expired token,
 * run against the records-API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionListTest {

	/**
	 * Each test gets its own instance from startStandIn; its requests() lines begin with method
	 * and path, which searches and logins count by prefix.
	 */
	private RecordsApiStandIn standIn;
	/**
	 * Set by openInspectionsTab, or directly by tests that open the permit screen themselves.
	 */
	private ActivityPermitInspection screen;
	/**
	 * Only set by openInspectionsTab, so helpers that use it, such as clickYesOnCancel and share,
	 * must run after that call.
	 */
	private ListView list;

	@Before
	public void setUp() {
		// Answers still under way from an earlier test land before the shared state is reset.
		TestSupport.idle();
		// Starting the server only after the idle keeps a late answer from the previous test away
		// from the new server's state.
		standIn = TestSupport.startStandIn();
	}

	@After
	public void tearDown() {
		// Waits until no new requests arrive, so the server is not stopped while the app still has
		// a request under way.
		PermitListTest.settle(standIn);
		standIn.stop();
	}

	/** Licence 945812's permit screen, on its Inspections tab. */
	private void openInspectionsTab() {
		// Licence 945812's permits carry the four scheduled inspections, 31011, 31021, 31041 and
		// 31081, that the tests expect.
		screen = openPermitScreen("945812");
		// Selecting tab index 1 switches the screen to the Inspections tab.
		screen.getActionBar().selectTab(screen.getActionBar().getTabAt(1));
		// The idle comes before findViewById, so the tab's views exist when the list is looked up.
		TestSupport.idle();
		list = (ListView) screen.findViewById(R.id.listViewInspections);
	}

	/**
	 * Returns the ids in display order from FragmentInspection.inspectionManagerDisplay; the list
	 * is empty while a refresh is reloading.
	 */
	private static List<String> ids() {
		List<String> ids = new ArrayList<>();
		for (Inspection inspection : FragmentInspection.inspectionManagerDisplay.getInspectionList())
			ids.add(inspection.getId());
		return ids;
	}

	/**
	 * Returns -1 when the id is not listed, as after a cancel has removed it.
	 */
	private static int position(String id) {
		return ids().indexOf(id);
	}

	/**
	 * Taps the row's cancel button, checks the confirmation text, and confirms; the request it
	 * starts is left for the caller to await.
	 */
	private void clickYesOnCancel(String id) {
		row(list, position(id)).findViewById(R.id.buttonCancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message makes sure the confirm tap goes to the cancel dialog and not to an
		// older alert.
		assertEquals(screen.getString(R.string.txt_msg_cancelinspection), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/**
	 * Waits, with 10000 as the limit passed to idleMainLooperUntil, until the list has the
	 * expected size, every permit has loaded and the refresh overlay is hidden; the list can reach
	 * its size before the other loads end.
	 */
	private void reloaded(int size) {
		TestSupport.idleMainLooperUntil(() -> ids().size() == size && PermitListTest.loaded()
				&& FragmentInspection.relativeLayoutRefresh.getVisibility() != View.VISIBLE, 10000);
	}

	@Test
	public void inspectionsTabListsTheScheduledInspectionsSortedAndRefreshReloadsThem() {
		openInspectionsTab();
		// 31041 is today, then 31011, 31021 and 31081 on later working days.
		assertEquals(Arrays.asList("31041", "31011", "31021", "31081"), ids());
		// The adapter count equals the id count, so this tab adds no load-more row.
		assertEquals(4, list.getAdapter().getCount());
		// The row text joins the start and end times with an en dash.
		assertEquals("8:00 AM \u2013 10:00 AM", text(row(list, 0), R.id.textViewExpectedTime));
		assertEquals("MORNING", text(row(list, 1), R.id.textViewAMPM));
		assertEquals("7:30 AM \u2013 9:00 AM", text(row(list, 1), R.id.textViewExpectedTime));
		assertEquals("24000-00101", text(row(list, 1), R.id.textViewPermitRecordNo));
		// Contact is the name and the phone, joined by a comma with no space.
		assertEquals("Maria Lopez,6505550142", text(row(list, 1), R.id.textViewContact));
		assertEquals("AFTERNOON", text(row(list, 2), R.id.textViewAMPM));
		assertEquals("12:00 PM \u2013 2:00 PM", text(row(list, 2), R.id.textViewExpectedTime));
		assertEquals("Tom Becker,6505550187", text(row(list, 2), R.id.textViewContact));
		// 31081 has no phone, so the placeholder shows; its inspector name is empty.
		assertEquals("(No contact number)", text(row(list, 3), R.id.textViewContact));
		assertEquals("", text(row(list, 3), R.id.textViewPermitInspectorName));

		// The count is taken before the refresh, so the comparison below counts only the searches
		// that the refresh starts.
		int searches = searches();
		ListAdapter before = list.getAdapter();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menuRefresh));
		// The refresh empties the list at once, before any reload answer arrives.
		assertEquals(0, ids().size());
		reloaded(4);
		assertEquals(Arrays.asList("31041", "31011", "31021", "31081"), ids());
		// The reload sets a new adapter object instead of updating the old one.
		assertNotSame(before, list.getAdapter());
		// One search per listed permit.
		assertEquals(searches + 10, searches());
	}

	@Test
	public void refreshAfterLoadMoreReloadsTheTab() {
		screen = openPermitScreen("945812");
		ListView permits = (ListView) screen.findViewById(R.id.listViewPermit);
		int size = FragmentPermit.permitManager.getSize();
		// permitManager's size includes the load-more entry, so index size - 1 is that row: with
		// ten permits the size is 11 and row 10 is tapped.
		row(permits, size - 1).findViewById(R.id.buttonLoadMore).performClick();
		// The manager grows past its old size once the next page has arrived.
		TestSupport.idleMainLooperUntil(() -> FragmentPermit.permitManager.getSize() > size, 10000);
		// The new page's follow-up requests end before the tab switch.
		PermitListTest.settle(standIn);
		screen.getActionBar().selectTab(screen.getActionBar().getTabAt(1));
		TestSupport.idle();

		// Only the tab's list and overlay are awaited; loaded() would wait on the load-more rows
		// as well.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menuRefresh));
		// The rows Load more repeats never get their conditions, so only the tab's own state is awaited.
		TestSupport.idleMainLooperUntil(() -> !ids().isEmpty()
				&& FragmentInspection.relativeLayoutRefresh.getVisibility() != View.VISIBLE, 10000);
	}

	/**
	 * Counts the inspection-search POSTs recorded so far; the refresh test compares the counts
	 * from before and after the refresh.
	 */
	private int searches() {
		int n = 0;
		for (String request : standIn.requests())
			if (request.startsWith("POST /v4/search/inspections"))
				n++;
		return n;
	}

	@Test
	public void cancelDeletesAtTheStandInAndRemovesTheRowAndAnErrorIsShown() throws Exception {
		openInspectionsTab();
		clickYesOnCancel("31011");
		reloaded(3);
		// The app's cancel reached the server as a DELETE on that inspection's cancel path.
		assertTrue(standIn.requests().stream().anyMatch(r -> r.startsWith("DELETE /v4/inspections/31011/cancel")));
		// After the cancel the server no longer holds 31011.
		assertEquals(null, standIn.inspection("31011"));
		assertEquals(-1, position("31011"));

		// 31021 was cancelled elsewhere meanwhile: the stand-in answers 404.
		HttpURLConnection other = (HttpURLConnection) new URL(standIn.url() + "v4/inspections/31021/cancel").openConnection();
		// Cancelling 31021 here with the app's own token removes it at the server, so the app's
		// later cancel of it gets the 404.
		other.setRequestMethod("DELETE");
		other.setRequestProperty("Authorization", Common.userDetail.getToken());
		// A 200 confirms this cancel went through before the app tries its own.
		assertEquals(200, other.getResponseCode());
		// The row is still listed because the app has not reloaded since then.
		row(list, position("31021")).findViewById(R.id.buttonCancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the latest alert shows the cancel-error text.
		TestSupport.idleMainLooperUntil(() -> screen.getString(R.string.txt_msg_errorcancellingscheduledinsp).equals(latestMessage()), 10000);
		TestSupport.idle();
		// After the failed cancel, no progress dialog may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		// A failed cancel leaves the row in the list.
		assertTrue(position("31021") >= 0);
	}

	@Test
	public void shareSetsTheAlarmWhoseReceiverPostsTheNotificationAndStartsEmailAndCalendar() throws Exception {
		openInspectionsTab();
		// The position is looked up by id because the list is ordered by date.
		int position = position("31011");
		Inspection inspection = FragmentInspection.inspectionManagerDisplay.getInspectionAt(position);

		// Share option 0 sets an alarm for the inspection.
		share(position, 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Activity.ALARM_SERVICE));
		// The alarm is a wake-up alarm set to the inspection's date in milliseconds.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(inspection.getDate().getTime(), alarm.triggerAtTime);
		// Sending the alarm's PendingIntent runs its receiver, and the receiver posts the
		// notification.
		alarm.operation.send();
		TestSupport.idle();
		List<Notification> posted = shadowOf((NotificationManager) screen.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(inspection.getTypeDisplay() + "-Inspection Today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The body is a "Scheduled Date:" line built from the day name, day, month and year,
		// followed by the type, permit number and address lines; the email uses both parts, and
		// the calendar title uses only the details.
		String texts = "Scheduled Date: " + inspection.getScheduleDateDayString() + " " + inspection.getScheduleDateDay() + ", "
				+ inspection.getScheduleDateMonth() + " " + inspection.getScheduleDateYear() + "\n";
		String details = "Inspection Type: " + inspection.getTypeDisplay() + "\nPermit No.: 24000-00101\nAddress: " + inspection.getAddress() + "\n";
		assertEquals(texts + details, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		share(position, 1);
		// Option 1 starts an intent that carries the email intent in its EXTRA_INTENT, as a
		// chooser does.
		Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Inspection Scheduled", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(texts + details, email.getStringExtra(Intent.EXTRA_TEXT));

		share(position, 2);
		// Option 2 starts the calendar edit intent directly, with its start time at the
		// inspection's date.
		Intent calendar = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals(details, calendar.getStringExtra("title"));
		assertEquals(inspection.getDate().getTime(), calendar.getLongExtra("beginTime", 0));
	}

	/**
	 * Opens the row's share menu and taps item option of the latest dialog: 0 alarm, 1 email, 2
	 * calendar, as the share test shows.
	 */
	private void share(int position, int option) {
		row(list, position).findViewById(R.id.imageViewShare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		TestSupport.idle();
	}

	@Test
	public void tappingAnInspectionUpdatesItsContact() throws Exception {
		openInspectionsTab();
		int position = position("31011");
		// Robolectric only records the started intent, so the test builds
		// ActivityUpdateContactDetail from it by hand.
		list.performItemClick(row(list, position), position, position);
		Intent next = shadowOf(screen).getNextStartedActivity();
		ActivityUpdateContactDetail edit = Robolectric.buildActivity(ActivityUpdateContactDetail.class, next).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.editTextContactName);
		EditText phone = (EditText) edit.findViewById(R.id.editTextPhoneNumber);
		// The form is filled in from the tapped inspection.
		assertEquals("24000-00101", ((TextView) edit.findViewById(R.id.textViewPermitRecordNo)).getText().toString());
		assertEquals("Maria Lopez", name.getText().toString());
		assertEquals("6505550142", phone.getText().toString());

		// An empty name is refused with the specify-name message.
		name.setText("");
		edit.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(edit.getString(R.string.txt_msg_specifycontactname), latestMessage());
		name.setText("Ann Lee");
		// A phone of 14 digits is refused; the ten-digit number below is accepted.
		phone.setText("65055501001234");
		edit.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(edit.getString(R.string.txt_msg_specifyphonenumber), latestMessage());

		phone.setText("6505550100");
		edit.findViewById(R.id.buttonSubmit).performClick();
		// The update answers in the background; the success alert marks its end.
		TestSupport.idleMainLooperUntil(() -> edit.getString(R.string.txt_msg_contactdetailupdated).equals(latestMessage()), 10000);
		assertEquals("Ann Lee", standIn.inspection("31011").getString("requestorFirstName"));
		assertEquals("6505550100", standIn.inspection("31011").getString("requestorPhone"));
		// Dismissing the success alert finishes the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(edit.isFinishing());

		ListAdapter before = list.getAdapter();
		// Delivering RESULT_OK to the permit screen by hand makes it reload, with a new adapter.
		shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
		assertNotSame(before, list.getAdapter());
		// The same position now shows the new name and phone.
		assertEquals("Ann Lee,6505550100", text(row(list, position), R.id.textViewContact));
	}

	/** Offline, the cancel and the contact update close their dialogs and say so. */
	@Test
	public void offlineCancelAndContactUpdateCloseTheirDialogsAndSaySo() {
		openInspectionsTab();
		// Going offline only after the tab has loaded means that only the actions below meet no
		// network.
		TestSupport.offline();
		clickYesOnCancel("31011");
		// The cancel's progress dialog is closed, a no-internet toast shows, and the row stays in
		// the list.
		assertFalse(TestSupport.progressShowing());
		assertEquals(screen.getString(R.string.txt_error_internet), ShadowToast.getTextOfLatestToast());
		int position = position("31011");
		assertTrue(position >= 0);

		list.performItemClick(row(list, position), position, position);
		ActivityUpdateContactDetail edit = Robolectric.buildActivity(ActivityUpdateContactDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// Submitting offline shows the no-internet alert, and the editor stays open.
		edit.findViewById(R.id.buttonSubmit).performClick();
		assertFalse(TestSupport.progressShowing());
		assertEquals(edit.getString(R.string.txt_error_internet), latestMessage());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void anExpiredTokenMakesTheLoadersLogInAgainAndTheJobsComplete() {
		// Licence search: the 401 logs in again and the search runs once more.
		openPermitScreen("771203");
		// The first screen has already logged in, so the second licence search meets a 401.
		standIn.expireTokens();
		openInspectionsTab();
		// getSize counts the load-more entry, so 11 means the retried search brought a full page
		// of ten permits.
		assertEquals(10, FragmentPermit.permitManager.getSize() - 1);
		// One login for the first screen and one after the 401.
		assertEquals(2, logins());

		// Cancel: the 401 logs in again and the cancel is sent once more.
		standIn.expireTokens();
		clickYesOnCancel("31021");
		reloaded(3);
		assertEquals(null, standIn.inspection("31021"));
		assertEquals(-1, position("31021"));
		// The cancel's 401 adds the third login.
		assertEquals(3, logins());

		// Load more: the 401 logs in again, and the next tap brings the page.
		standIn.expireTokens();
		ListView permits = (ListView) screen.findViewById(R.id.listViewPermit);
		int size = FragmentPermit.permitManager.getSize();
		row(permits, size - 1).findViewById(R.id.buttonLoadMore).performClick();
		TestSupport.idleMainLooperUntil(() -> logins() == 4, 10000);
		// The idle lets the login's follow-up work end before the second tap.
		TestSupport.idle();
		row(permits, size - 1).findViewById(R.id.buttonLoadMore).performClick();
		TestSupport.idleMainLooperUntil(() -> FragmentPermit.permitManager.getSize() > size, 10000);
	}

	/**
	 * Counts the token requests; each login the app makes is one POST to /oauth2/token.
	 */
	private long logins() {
		return standIn.requests().stream().filter(r -> r.startsWith("POST /oauth2/token")).count();
	}
}
