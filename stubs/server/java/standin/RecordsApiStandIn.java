// Stand-in (stubs/): part of the small working replacement for the city's records API and mail web service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement for the city's records API and for the mail web service, for the
 * tests and the start command. It runs in-process on 127.0.0.1 (port 0 = any free port) with
 * com.sun.net.httpserver, serves the data of standin/records.json (see StandInData) in the shapes
 * the app parses, keeps what the app changes (scheduled, rescheduled, updated and cancelled
 * inspections) and stores every mail it receives in an outbox folder.
 */
public class RecordsApiStandIn {

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final StandInData data;
	private final Set<String> tokens = new HashSet<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final File outbox;
	private int mails;

	private RecordsApiStandIn() throws Exception {
		data = new StandInData();
		outbox = Files.createTempDirectory("standin-outbox").toFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a stand-in with fresh state from the data file on 127.0.0.1 and a free port. */
	public static RecordsApiStandIn start() {
		try {
			return new RecordsApiStandIn();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in did not start", e);
		}
	}

	/** Base URL ending in "/", for Constants.URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The mail service address, for Constants.URL_SEND_MAIL. */
	public String mailUrl() {
		return url() + "mail/sendmail.htm";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Every request received: "METHOD /path?query" + "\n" + body. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** The current state of one inspection, null when cancelled or absent. */
	public synchronized JSONObject inspection(String id) {
		try {
			return data.inspection(id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Folder of received mails: 1/, 2/, ... each with message.json and the attached file. */
	public File outbox() {
		return outbox;
	}

	/** Every token issued so far stops being valid, so the next call answers 401. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject answer;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			synchronized (this) {
				if (path.equals("/mail/sendmail.htm") && method.equals("POST")) {
					Map<String, Object> fields = Multipart.parse(contentType, body);
					log(method, path, query, Multipart.describe(fields));
					answer = mail(fields);
					status = answer.optJSONArray("success").length() > 0 ? 200 : 400;
				} else {
					String text = new String(body, StandardCharsets.UTF_8);
					log(method, path, query, text);
					String auth = exchange.getRequestHeaders().getFirst("Authorization");
					String token = auth == null ? null : auth.replaceFirst("(?i)^bearer\\s+", "").trim();
					if (path.equals("/oauth2/token") && method.equals("POST")) {
						answer = login(params(text));
					} else if (token == null || token.isEmpty()) {
						answer = error(401, "invalid_token", "The access token is missing.");
					} else if (!tokens.contains(token)) {
						answer = error(401, "invalid_token", "The access token is invalid or has expired.");
					} else {
						answer = route(method, path, query, text);
					}
					status = answer.optInt("status", 200);
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = StandInData.obj("status", 500, "code", "internal_error", "message", String.valueOf(e));
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private void log(String method, String path, String query, String body) {
		requests.add(method + " " + path + (query == null ? "" : "?" + query) + "\n" + body);
	}

	private static JSONObject error(int status, String code, String message) {
		return StandInData.obj("status", status, "code", code, "message", message);
	}

	/** An error text from StandInData starts with the HTTP status. */
	private static JSONObject error(String text) {
		int status = Integer.parseInt(text.substring(0, 3));
		return error(status, status == 404 ? "not_found" : "bad_request", text.substring(4));
	}

	private static Map<String, String> params(String form) {
		Map<String, String> map = new LinkedHashMap<>();
		if (form != null)
			for (String pair : form.split("&"))
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
		return map;
	}

	private static int number(Map<String, String> query, String name, int otherwise) {
		try {
			return Integer.parseInt(query.get(name).trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** Password grant: any non-empty client id and user name get a new bearer token. */
	private JSONObject login(Map<String, String> form) {
		if (!"password".equals(form.get("grant_type")) || !StandInData.given(form.get("client_id")) || !StandInData.given(form.get("username")))
			return error(401, "invalid_grant", "grant_type=password with client_id and username is required.");
		// Tokens live only in the in-memory set, so they are never checked against the password.
		// Under the OAuth 2.0 password grant, a real server checks the user's password before it
		// issues a token, but the password field is never read here.
		String token = "standin-" + UUID.randomUUID();
		tokens.add(token);
		return StandInData.obj("access_token", token, "token_type", "bearer", "expires_in", "86400",
				"refresh_token", "refresh-" + UUID.randomUUID(), "scope", form.get("scope"));
	}

	/** The API routes; batch sub-requests come through here too. */
	private JSONObject route(String method, String path, String rawQuery, String body) throws JSONException {
		String[] p = path.replaceAll("^/+|/+$", "").split("/");
		String route = method + " " + String.join("/", p);
		Map<String, String> q = params(rawQuery);
		JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
		int offset = number(q, "offset", 0), limit = number(q, "limit", 25);
		if (route.equals("POST v4/batch"))
			return batch(new JSONArray(body));
		if (route.equals("POST v4/search/records"))
			return data.searchRecords(json, offset, limit, q.get("expand"));
		if (route.equals("POST v3/search/records"))
			return data.searchRecordsV3(json);
		if (route.equals("POST v4/search/inspections"))
			return data.searchInspections(json, offset, limit);
		if (route.equals("GET v4/professionals"))
			return data.professionals(q.get("licenseNumber"));
		if (route.equals("GET v4/inspections/availableDates")) {
			JSONObject r = data.record(q.get("recordId"));
			return r == null ? error(404, "not_found", "Record " + q.get("recordId") + " not found.")
					: data.availableDates(r, q.get("inspectionTypeId"), q.get("startDate"), q.get("endDate"));
		}
		if (route.equals("POST v4/inspections/schedule")) {
			String[] id = new String[1];
			String failed = data.schedule(json, id);
			return failed != null ? error(failed) : StandInData.obj("status", 200, "result", data.inspection(id[0]));
		}
		if (p.length == 3 && route.startsWith("PUT v4/inspections/"))
			return changed(p[2], data.update(p[2], json));
		if (p.length == 4 && route.startsWith("PUT v4/inspections/") && p[3].equals("reschedule"))
			return changed(p[2], data.reschedule(p[2], json));
		if (p.length == 4 && route.startsWith("DELETE v4/inspections/") && p[3].equals("cancel")) {
			String failed = data.cancel(p[2]);
			return failed != null ? error(failed)
					: StandInData.obj("status", 200, "result", new JSONArray().put(StandInData.obj("id", Long.parseLong(p[2]), "isSuccess", true)));
		}
		if (p.length == 4 && method.equals("GET") && p[0].equals("v4") && (p[1].equals("parcels") || p[1].equals("addresses")) && p[3].equals("conditions")) {
			JSONObject found = data.placeConditions(p[1].equals("parcels"), p[2]);
			return found != null ? found : error(404, "not_found", p[1] + " " + p[2] + " not found.");
		}
		if (p.length == 4 && method.equals("GET") && p[1].equals("records")) {
			JSONObject r = data.record(p[2]);
			if (r == null)
				return error(404, "not_found", "Record " + p[2] + " not found.");
			String what = p[0] + "/" + p[3];
			if (what.equals("v4/conditions"))
				return data.recordConditions(r);
			if (what.equals("v4/inspectionTypes"))
				return StandInData.obj("status", 200, "result", data.recordInspectionTypes(r));
			if (what.equals("v4/additional"))
				return data.additional(r);
			if (what.equals("v3/addresses"))
				return data.addressesV3(r);
		}
		if (p.length == 5 && route.startsWith("GET v3/system/record/types/")) {
			JSONObject found = data.recordTypeV3(p[4]);
			return found != null ? found : error(404, "not_found", "Record type " + p[4] + " not found.");
		}
		if (p.length == 5 && route.startsWith("GET v3/system/inspection/groups/")) {
			JSONObject found = data.groupTypes(p[4]);
			return found != null ? found : error(404, "not_found", "Inspection group " + p[4] + " not found.");
		}
		return error(404, "not_found", "No route for " + method + " " + path + ".");
	}

	private JSONObject changed(String id, String failed) throws JSONException {
		return failed != null ? error(failed) : StandInData.obj("status", 200, "result", data.inspection(id));
	}

	/** Runs each sub-request (method, relativeUrl, body) through the same routes. */
	private JSONObject batch(JSONArray subRequests) throws JSONException {
		JSONArray results = new JSONArray();
		for (int i = 0; i < subRequests.length(); i++) {
			JSONObject sub = subRequests.getJSONObject(i);
			String url = sub.getString("relativeUrl");
			int question = url.indexOf('?');
			Object body = sub.opt("body");
			results.put(route(sub.optString("method", "GET").toUpperCase(), question < 0 ? url : url.substring(0, question),
					question < 0 ? null : url.substring(question + 1), body == null ? "" : body.toString()));
		}
		return StandInData.obj("status", 200, "result", results);
	}

	/** Stores one mail as outbox/n/message.json plus its attachment. */
	private JSONObject mail(Map<String, Object> fields) throws IOException, JSONException {
		String to = String.valueOf(fields.getOrDefault("to", "")).trim();
		if (to.isEmpty() || !StandInData.given((String) fields.get("subject")))
			return StandInData.obj("success", new JSONArray(), "errors", new JSONArray().put("to and subject are required"));
		File folder = new File(outbox, String.valueOf(++mails));
		folder.mkdirs();
		JSONObject message = new JSONObject();
		for (String name : new String[]{"subject", "body", "to", "from_name", "from"})
			message.put(name, fields.getOrDefault(name, ""));
		Object file = fields.get("file1");
		if (file instanceof Multipart.FilePart) {
			Multipart.FilePart part = (Multipart.FilePart) file;
			Files.write(new File(folder, part.name).toPath(), part.bytes);
			message.put("attachment", part.name);
		}
		Files.write(new File(folder, "message.json").toPath(), message.toString(2).getBytes(StandardCharsets.UTF_8));
		return StandInData.obj("success", new JSONArray().put(to));
	}
}
