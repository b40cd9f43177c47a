package com.cytario.paloaltoinspectionrequest;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.RecordsApiStandIn;

/**
 * Shared test support: starts the records-API and mail stand-in, points the app at it, resets the
 * static state the screens share, and idles the main looper while loopj's callbacks arrive.
 */
public class TestSupport {

	/** Starts a fresh stand-in, points Constants.URL and URL_SEND_MAIL at it and resets shared state. */
	static RecordsApiStandIn startStandIn() {
		RecordsApiStandIn standIn = RecordsApiStandIn.start();
		Common.initialize(RuntimeEnvironment.getApplication());
		Common.initializeLanguageURL();
		reset();
		Constants.URL = standIn.url();
		Constants.URL_SEND_MAIL = standIn.mailUrl();
		return standIn;
	}

	/** The statics the screens share, back to their start values; the saved login is removed. */
	static void reset() {
		Common.userDetail = null;
		Common.serializeUserDetails();
		Common.buttonTypeText = "Building";
		Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
		Common.ampm = -1;
		Common.PAGE_OFFSET = 0;
		Common.scheduledDate = "";
		Common.recordId = "";
		Common.recordTypeId = new ArrayList<String>();
		Common.hashMapAddress = new HashMap<>();
		Constants.strErrorParse = "An error occurred scheduling inspection. Try again later.";
		FragmentPermit.permitManager = new PermitManager();
		FragmentPermit.selectedPermitItemId = -1;
		FragmentPermit.hasMore = false;
		FragmentPermit.loadMoreCalled = false;
		FragmentInspection.inspectionManagerDisplay = new InspectionManager();
		FragmentInspection.inspectionCounter = 0;
		FragmentInspection.relativeLayoutRefresh = null;
		ActivityHome.strBusinessName = "";
		ActivityHome.strPermitNumber = "";
		ActivityHome.strStreetNo = "";
		ActivityHome.strStreetName = "";
		ActivityHome.strStreetSuffix = "";
		ActivityHome.strLicenseNumber = "";
		ActivityHome.strValue = "";
		ActivityValidate.validationOn = false;
		ActivityValidate.isValidate = false;
		ActivityValidate.customId = "";
		ActivityValidate.strValue = "";
		ActivityGroupCode.selectedPermit = null;
		ActivityGroupCode.selectedID = "";
		ActivityAvailableInspectionDate.inspectionTypeId = "";
		ActivityAvailableInspectionDate.recordId = "";
		ActivityAvailableInspectionDate.inspectionId = "";
		ActivityAvailableInspectionDate.strDateToMatch = "";
		ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.PERMIT;
		ActivitySubmitPermitInspection.rescheduled = false;
		ActivitySubmitPermitInspection.strName = "";
		ActivitySubmitPermitInspection.strPhoneNumber = "";
		ActivityPermitInspection.fragmentInspection = null;
		ActivityUpdateContactDetail.inspection = null;
		ActivityInspectionHistory.permit = new Permit();
		new AccelaApis();
	}

	/** The device loses its connection: no active network. */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/**
	 * A server on 127.0.0.1 that answers as the test says, for answers the stand-in never gives;
	 * Constants.URL points at it.
	 */
	static HttpServer answering(HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		Constants.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return server;
	}

	/** Sends one answer from a server that answering() started. */
	static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Idles the main looper until done holds; fails after timeoutMillis. */
	static void idleMainLooperUntil(BooleanSupplier done, long timeoutMillis) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
		while (true) {
			main.idle();
			if (done.getAsBoolean())
				return;
			if (System.nanoTime() > deadline)
				throw new AssertionError("not done in " + timeoutMillis + " ms");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Idles the main looper a few rounds with short sleeps, so pending HTTP callbacks land. */
	static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 10; i++) {
			main.idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		main.idle();
	}
}
