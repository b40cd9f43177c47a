// Stand-in (stubs/): part of the small working replacement for the city's records API and mail web service.
package standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The records and inspections the stand-in serves (part of the records-API stand-in, see
 * RecordsApiStandIn). Loads standin/records.json, resolves its relative dates against today,
 * keeps the inspections as mutable state and renders everything in the API's answer shapes.
 */
class StandInData {

	private static final Pattern WHOLE_DATE = Pattern.compile("^([+-]\\d+)(w?)d( \\d{2}:\\d{2}:\\d{2})?$");
	private static final Pattern EMBEDDED_DATE = Pattern.compile("\\{([+-]\\d+)(w?)d\\}");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final String agency;
	private final JSONObject constructionTypes, groups;
	private final Map<String, JSONObject> professionals = new LinkedHashMap<>();
	private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
	private final Map<String, JSONObject> parcels = new LinkedHashMap<>();
	private final Map<String, JSONObject> recordTypes = new LinkedHashMap<>();
	private final List<JSONObject> records = new ArrayList<>();
	private final Map<String, JSONObject> inspections = new LinkedHashMap<>();
	private int nextInspectionId = 40001;

	StandInData() throws Exception {
		JSONObject root;
		try (InputStream in = StandInData.class.getResourceAsStream("/standin/records.json")) {
			root = (JSONObject) resolveDates(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), LocalDate.now());
		}
		agency = root.getString("agency");
		constructionTypes = root.getJSONObject("constructionTypes");
		groups = root.getJSONObject("inspectionGroups");
		index(root.getJSONArray("professionals"), "licenseNumber", professionals);
		index(root.getJSONArray("addresses"), "refAddressId", addresses);
		index(root.getJSONArray("parcels"), "parcelNumber", parcels);
		index(root.getJSONArray("recordTypes"), "id", recordTypes);
		JSONArray r = root.getJSONArray("records");
		for (int i = 0; i < r.length(); i++)
			records.add(r.getJSONObject(i));
		index(root.getJSONArray("inspections"), "id", inspections);
	}

	private static void index(JSONArray array, String key, Map<String, JSONObject> into) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			into.put(array.getJSONObject(i).getString(key), array.getJSONObject(i));
	}

	/** "+10d", "-30d 09:00:00", "+2wd" (working days) and "{+6wd}" inside a text become dates. */
	private static Object resolveDates(Object value, LocalDate today) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String k = keys.next();
				o.put(k, resolveDates(o.get(k), today));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++)
				a.put(i, resolveDates(a.get(i), today));
		} else if (value instanceof String) {
			Matcher m = WHOLE_DATE.matcher((String) value);
			if (m.matches())
				return offset(today, m.group(1), m.group(2)).format(DAY) + (m.group(3) == null ? "" : m.group(3));
			m = EMBEDDED_DATE.matcher((String) value);
			StringBuffer sb = new StringBuffer();
			while (m.find())
				m.appendReplacement(sb, offset(today, m.group(1), m.group(2)).format(DAY));
			m.appendTail(sb);
			return sb.toString();
		}
		return value;
	}

	private static LocalDate offset(LocalDate today, String amount, String working) {
		int n = Integer.parseInt(amount.replace("+", ""));
		if (working.isEmpty())
			return today.plusDays(n);
		LocalDate d = today;
		for (int done = 0; done < Math.abs(n); ) {
			d = d.plusDays(Integer.signum(n));
			if (isWorkingDay(d))
				done++;
		}
		return d;
	}

	static boolean isWorkingDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				if (keysAndValues[i + 1] != null)
					o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONObject textValue(String value, String text) {
		return obj("value", value, "text", text);
	}

	static boolean given(String s) {
		return s != null && !s.trim().isEmpty();
	}

	// ---- records ----

	/** A record by its id, with or without the agency prefix. */
	JSONObject record(String id) {
		if (id == null)
			return null;
		String plain = id.regionMatches(true, 0, agency + "-", 0, agency.length() + 1) ? id.substring(agency.length() + 1) : id;
		for (JSONObject r : records)
			if (r.optString("value").equalsIgnoreCase(plain))
				return r;
		return null;
	}

	String fullId(JSONObject r) {
		return agency + "-" + r.optString("value");
	}

	private JSONObject typeOf(JSONObject r) {
		return recordTypes.get(r.optString("type"));
	}

	private JSONObject addressOf(JSONObject r) {
		return addresses.get(r.optString("address"));
	}

	/** v4 search body filters; an empty string does not filter. */
	boolean matches(JSONObject r, JSONObject filter) {
		JSONObject type = typeOf(r), address = addressOf(r);
		JSONObject professional = professionals.get(r.optString("professional"));
		JSONObject t = filter.optJSONObject("type");
		if (t != null && (!same(t.optString("group"), type.optString("group")) || !same(t.optString("type"), type.optString("type"))))
			return false;
		if (!same(filter.optString("module"), type.optString("module")))
			return false;
		JSONObject status = filter.optJSONObject("status");
		if (status != null && !same(status.optString("value"), r.optString("status")))
			return false;
		if (!same(filter.optString("customId"), r.optString("customId")))
			return false;
		JSONObject p = filter.optJSONObject("professional");
		if (p != null && (!same(p.optString("licenseNumber"), professional == null ? "" : professional.optString("licenseNumber"))
				|| !same(p.optString("businessName"), professional == null ? "" : professional.optString("businessName"))))
			return false;
		JSONObject a = filter.optJSONObject("address");
		if (a != null) {
			Object suffix = a.opt("streetSuffix");
			String wanted = suffix instanceof JSONObject ? ((JSONObject) suffix).optString("value") : suffix == null ? "" : suffix.toString();
			if (!same(a.optString("streetStart"), address.optString("streetStart")) || !same(a.optString("streetName"), address.optString("streetName")))
				return false;
			if (given(wanted) && !same(wanted, address.optString("streetSuffix")) && !same(wanted, address.optString("suffixText")))
				return false;
		}
		return true;
	}

	private static boolean same(String wanted, String actual) {
		return !given(wanted) || wanted.trim().equalsIgnoreCase(actual.trim());
	}

	JSONObject searchRecords(JSONObject filter, int offset, int limit, String expand) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : records)
			if (matches(r, filter))
				found.add(r);
		JSONArray result = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + limit); i++)
			result.put(renderRecord(found.get(i), expand));
		return obj("status", 200, "result", result, "page", obj("offset", offset, "limit", limit, "hasmore", offset + limit < found.size()));
	}

	JSONObject renderRecord(JSONObject r, String expand) throws JSONException {
		JSONObject type = typeOf(r);
		JSONObject o = obj("id", fullId(r), "value", r.optString("value"), "customId", r.optString("customId"),
				"serviceProviderCode", agency, "module", type.optString("module"),
				"type", obj("id", type.optString("id"), "module", type.optString("module"), "group", type.optString("group"),
						"type", type.optString("type"), "subType", type.optString("subType"), "category", type.optString("category"),
						"text", type.optString("text"), "value", type.optString("id")),
				"status", textValue(r.optString("status"), r.optString("status")),
				"statusDate", r.optString("statusDate"), "openedDate", r.optString("openedDate"),
				"name", r.optString("name"), "description", r.optString("description"), "balance", r.optDouble("balance", 0),
				"constructionType", textValue(r.optString("constructionType"), constructionTypes.optString(r.optString("constructionType"))));
		List<String> parts = List.of(expand == null ? new String[0] : expand.split(","));
		if (parts.contains("addresses"))
			o.put("addresses", new JSONArray().put(renderAddressV4(addressOf(r))));
		if (parts.contains("professionals"))
			o.put("professionals", new JSONArray().put(renderProfessional(professionals.get(r.optString("professional")))));
		if (parts.contains("parcels"))
			o.put("parcels", new JSONArray().put(obj("id", r.optString("parcel"), "parcelNumber", r.optString("parcel"), "isPrimary", "Y")));
		if (parts.contains("conditions"))
			o.put("conditions", renderConditions(r.optJSONArray("conditions")));
		if (parts.contains("customForms")) {
			JSONArray forms = new JSONArray();
			if (r.has("greenBuilding"))
				forms.put(obj("id", "BUILD-BUILD.1CHOICE", "Green Building", r.optString("greenBuilding")));
			String formId = type.optString("module").equals("Fire") ? "FIRE-PERMIT.cINFO" : "BUILD-PERMIT.cEXPIRATION";
			forms.put(obj("id", formId, "Permit Expiration Date", r.optString("expires")));
			o.put("customForms", forms);
		}
		return o;
	}

	private JSONObject renderAddressV4(JSONObject a) throws JSONException {
		JSONObject o = obj("id", a.getInt("refAddressId"), "refAddressId", a.getInt("refAddressId"), "isPrimary", "Y",
				"streetStart", a.getInt("streetStart"), "streetName", a.getString("streetName"),
				"streetSuffix", textValue(a.getString("streetSuffix"), a.getString("suffixText")),
				"city", "Palo Alto", "state", textValue("CA", "CA"), "postalCode", a.getString("postalCode"),
				"country", textValue("US", "United States"), "streetAddress", streetAddress(a));
		if (a.has("unitType")) {
			o.put("unitType", textValue(a.getString("unitType"), a.getString("unitType")));
			o.put("unitStart", a.getString("unitStart"));
		}
		return o;
	}

	private static String streetAddress(JSONObject a) {
		String s = a.optString("streetStart") + " " + a.optString("streetName") + " " + a.optString("streetSuffix");
		return a.has("unitType") ? s + " " + a.optString("unitType") + " " + a.optString("unitStart") : s;
	}

	private static String display(JSONObject a) {
		return streetAddress(a) + ", Palo Alto, CA " + a.optString("postalCode");
	}

	private JSONObject renderAddressV3(JSONObject a) throws JSONException {
		// The v3 shape uses the same fixed city and state for every address, and its display text
		// is built from them, unlike the records API, which answers with each address's stored
		// values.
		JSONObject o = obj("id", a.getInt("refAddressId"), "isPrimary", "TRUE", "houseNumber", a.optString("streetStart"),
				"streetName", a.getString("streetName"), "streetSuffix", a.getString("streetSuffix"), "city", "Palo Alto",
				"state", "CA", "postalCode", a.getString("postalCode"), "display", display(a));
		if (a.has("unitType")) {
			o.put("unitType", textValue(a.getString("unitType"), a.getString("unitType")));
			o.put("unitStart", a.getString("unitStart"));
		}
		return o;
	}

	/** POST v3/search/records with filter.ids (record values or ids). */
	JSONObject searchRecordsV3(JSONObject body) throws JSONException {
		JSONObject filter = body.optJSONObject("filter");
		JSONArray ids = filter == null ? null : filter.optJSONArray("ids");
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject r = record(ids.optString(i));
			if (r != null)
				out.put(obj("id", fullId(r), "value", r.optString("value"), "display", r.optString("customId"),
						"addresses", new JSONArray().put(renderAddressV3(addressOf(r)))));
		}
		return obj("status", 200, "records", out, "page", obj("offset", 0, "limit", out.length(), "hasmore", false));
	}

	JSONObject addressesV3(JSONObject r) throws JSONException {
		return obj("addresses", new JSONArray().put(renderAddressV3(addressOf(r))));
	}

	JSONObject recordConditions(JSONObject r) throws JSONException {
		return obj("status", 200, "result", renderConditions(r.optJSONArray("conditions")));
	}

	/** Conditions of a parcel or an address; null when there is no such one. */
	JSONObject placeConditions(boolean parcel, String id) throws JSONException {
		JSONObject place = parcel ? parcels.get(id) : addresses.get(id);
		return place == null ? null : obj("status", 200, "result", renderConditions(place.optJSONArray("conditions")));
	}

	private static JSONArray renderConditions(JSONArray conditions) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; conditions != null && i < conditions.length(); i++) {
			JSONObject c = conditions.getJSONObject(i);
			String active = c.getString("active");
			out.put(obj("id", c.getInt("id"), "name", c.getString("name"), "shortComments", c.optString("comment"),
					"status", textValue(c.getString("status"), c.getString("status")),
					"severity", textValue(c.getString("severity"), c.getString("severity")),
					"activeStatus", textValue(active.substring(0, 1), active),
					"type", textValue(c.getString("type"), c.getString("type")),
					"group", textValue(c.getString("group"), c.getString("group"))));
		}
		return out;
	}

	JSONObject professionals(String licenseNumber) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : professionals.values())
			if (p.getString("licenseNumber").equalsIgnoreCase(licenseNumber == null ? "" : licenseNumber.trim()))
				out.put(renderProfessional(p));
		return obj("status", 200, "result", out, "page", obj("offset", 0, "limit", 100, "hasmore", false));
	}

	private static JSONObject renderProfessional(JSONObject p) throws JSONException {
		return obj("id", "LP-" + p.getString("licenseNumber"), "licenseNumber", p.getString("licenseNumber"),
				"licenseType", textValue(p.getString("licenseType"), p.getString("licenseType")),
				"businessName", p.getString("businessName"), "firstName", p.getString("firstName"), "lastName", p.getString("lastName"),
				"fullName", p.getString("firstName") + " " + p.getString("lastName"), "phone1", p.getString("phone1"),
				"email", p.getString("email"), "isPrimary", "Y");
	}

	// ---- record types, inspection types, additional info, dates ----

	JSONObject recordTypeV3(String id) throws JSONException {
		JSONObject t = recordTypes.get(id);
		if (t == null)
			return null;
		return obj("recordType", obj("id", t.getString("id"), "module", t.getString("module"), "group", t.getString("group"),
				"type", t.getString("type"), "subGroup", t.getString("subType"), "category", t.getString("category"),
				"text", t.getString("text"), "inspectionGroups", new JSONArray(t.getJSONArray("inspectionGroups").toString())));
	}

	JSONObject groupTypes(String group) throws JSONException {
		JSONArray types = groups.optJSONArray(group);
		if (types == null)
			return null;
		JSONArray out = new JSONArray();
		for (int i = 0; i < types.length(); i++)
			out.put(obj("id", types.getJSONObject(i).getLong("id"), "text", types.getJSONObject(i).getString("text"), "group", group));
		return obj("status", 200, "result", out);
	}

	/** The inspection types of all inspection groups of the record's type, each type once. */
	JSONArray recordInspectionTypes(JSONObject r) throws JSONException {
		JSONArray groupNames = typeOf(r).getJSONArray("inspectionGroups");
		Map<Long, JSONObject> byId = new LinkedHashMap<>();
		for (int g = 0; g < groupNames.length(); g++) {
			JSONArray types = groupTypes(groupNames.getString(g)).getJSONArray("result");
			for (int i = 0; i < types.length(); i++)
				byId.putIfAbsent(types.getJSONObject(i).getLong("id"), types.getJSONObject(i));
		}
		JSONArray out = new JSONArray();
		byId.values().forEach(out::put);
		return out;
	}

	private JSONObject recordInspectionType(JSONObject r, String typeId) throws JSONException {
		JSONArray types = recordInspectionTypes(r);
		for (int i = 0; i < types.length(); i++)
			if (types.getJSONObject(i).getString("id").equals(typeId == null ? "" : typeId.trim()))
				return types.getJSONObject(i);
		return null;
	}

	private String typeText(String typeId) throws JSONException {
		for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
			JSONArray types = groups.getJSONArray(it.next());
			for (int i = 0; i < types.length(); i++)
				if (types.getJSONObject(i).getString("id").equals(typeId))
					return types.getJSONObject(i).getString("text");
		}
		return "";
	}

	JSONObject additional(JSONObject r) throws JSONException {
		return obj("status", 200, "result", new JSONArray().put(obj("id", fullId(r), "estimatedTotalJobCost", r.optDouble("estimatedValue", 0))));
	}

	/** Working days after today within the range; none when the type is not one of the record's. */
	JSONObject availableDates(JSONObject r, String typeId, String start, String end) throws JSONException {
		JSONArray out = new JSONArray();
		LocalDate today = LocalDate.now();
		LocalDate from = given(start) ? LocalDate.parse(start.trim(), DAY) : today;
		LocalDate to = given(end) ? LocalDate.parse(end.trim(), DAY) : today.plusDays(60);
		if (!given(typeId) || recordInspectionType(r, typeId) != null)
			for (LocalDate d = from.isAfter(today) ? from : today.plusDays(1); !d.isAfter(to) && d.isBefore(today.plusDays(367)); d = d.plusDays(1))
				if (isWorkingDay(d))
					out.put(obj("date", d.format(DAY)));
		return obj("status", 200, "result", out);
	}

	// ---- inspections ----

	JSONObject inspection(String id) throws JSONException {
		JSONObject i = inspections.get(id == null ? "" : id.trim());
		return i == null ? null : renderInspection(i);
	}

	JSONObject searchInspections(JSONObject filter, int offset, int limit) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject i : inspections.values())
			if (matchesInspection(i, filter))
				found.add(i);
		JSONArray result = new JSONArray();
		for (int k = offset; k < Math.min(found.size(), offset + limit); k++)
			result.put(renderInspection(found.get(k)));
		return obj("status", 200, "result", result, "page", obj("offset", offset, "limit", limit, "hasmore", offset + limit < found.size()));
	}

	private boolean matchesInspection(JSONObject i, JSONObject filter) throws JSONException {
		JSONObject r = record(i.getString("record")), type = typeOf(r);
		JSONObject recordId = filter.optJSONObject("recordId");
		if (recordId != null && given(recordId.optString("id")) && record(recordId.optString("id")) != r)
			return false;
		JSONArray recordTypes = filter.optJSONArray("recordTypes");
		if (recordTypes != null && recordTypes.length() > 0) {
			boolean any = false;
			for (int k = 0; k < recordTypes.length(); k++) {
				JSONObject t = recordTypes.getJSONObject(k);
				any |= same(t.optString("group"), type.optString("group")) && same(t.optString("type"), type.optString("type"));
			}
			if (!any)
				return false;
		}
		JSONObject status = filter.optJSONObject("status");
		if (status != null && !same(status.optString("value"), i.optString("status")))
			return false;
		String day = i.optString("scheduleDate");
		if (given(filter.optString("scheduleDateFrom")) && (!given(day) || day.compareTo(filter.optString("scheduleDateFrom").trim()) < 0))
			return false;
		if (given(filter.optString("scheduleDateTo")) && (!given(day) || day.compareTo(filter.optString("scheduleDateTo").trim()) > 0))
			return false;
		String completed = i.optString("completedDate");
		return !given(filter.optString("completedDateTo")) || !given(completed)
				|| completed.substring(0, 10).compareTo(filter.optString("completedDateTo").trim()) <= 0;
	}

	private JSONObject renderInspection(JSONObject i) throws JSONException {
		JSONObject r = record(i.getString("record")), type = typeOf(r), address = addressOf(r);
		String text = typeText(i.getString("type"));
		JSONObject o = obj("id", i.getLong("id"), "serviceProviderCode", agency,
				"type", obj("id", i.getLong("type"), "text", text, "value", text),
				"status", textValue(i.getString("status"), i.getString("status")),
				"recordId", obj("id", fullId(r), "value", r.optString("value"), "customId", r.optString("customId"), "serviceProviderCode", agency),
				"recordType", obj("id", type.optString("id"), "module", type.optString("module"), "group", type.optString("group"),
						"type", type.optString("type"), "subType", type.optString("subType"), "category", type.optString("category"),
						"text", type.optString("text"), "value", type.optString("id")),
				"submitDate", i.optString("submitDate"), "resultComment", i.optString("comment"),
				"address", obj("streetAddress", streetAddress(address), "city", "Palo Alto", "state", textValue("CA", "CA"),
						"postalCode", address.optString("postalCode")));
		if (given(i.optString("scheduleDate"))) {
			o.put("scheduleDate", i.getString("scheduleDate") + " 00:00:00");
			o.put("scheduleStartAMPM", i.optString("ampm"));
			o.put("desiredAMPM", i.optString("desiredAMPM", i.optString("ampm")));
		}
		// Fields without a value are left out of the answer.
		if (given(i.optString("completedDate")))
			o.put("completedDate", i.getString("completedDate"));
		if (given(i.optString("inspector")))
			o.put("inspectorFullName", i.getString("inspector"));
		if (i.has("priority"))
			o.put("priority", i.getInt("priority"));
		if (i.has("requestor") || i.has("phone")) {
			o.put("requestorFirstName", i.optString("requestor"));
			o.put("requestorPhone", i.optString("phone"));
			o.put("contact", obj("fullName", i.optString("requestor"), "phone1", i.optString("phone")));
		}
		if (given(i.optString("comment")))
			o.put("comments", new JSONArray().put(obj("content", i.getString("comment"))));
		if (i.has("requestComment"))
			o.put("requestComment", i.getString("requestComment"));
		return o;
	}

	/** Adds an inspection from a schedule request body; returns an error text, or null with the new id in out[0]. */
	String schedule(JSONObject body, String[] out) throws JSONException {
		JSONObject recordId = body.optJSONObject("recordId"), typeObj = body.optJSONObject("type");
		JSONObject r = record(recordId == null ? null : recordId.optString("id"));
		if (r == null)
			return "404 record not found";
		String typeId = typeObj == null ? "" : typeObj.optString("id");
		if (recordInspectionType(r, typeId) == null)
			return "400 inspection type " + typeId + " is not available for record " + fullId(r);
		String day = body.optString("scheduleDate").trim();
		String error = checkDay(day);
		if (error != null)
			return error;
		JSONObject status = body.optJSONObject("status");
		JSONObject i = obj("id", nextInspectionId++, "record", r.getString("value"), "type", Long.parseLong(typeId),
				"status", status != null && given(status.optString("value")) ? status.optString("value") : given(day) ? "Scheduled" : "Pending",
				"inspector", "Casey Whitmore", "submitDate", LocalDateTime.now().format(STAMP));
		if (given(day)) {
			i.put("scheduleDate", day);
			i.put("ampm", body.optString("scheduleStartAMPM", "AM"));
			i.put("desiredAMPM", body.optString("desiredAMPM", i.getString("ampm")));
		}
		JSONObject contact = body.optJSONObject("contact");
		i.put("requestor", body.optString("requestorFirstName", contact == null ? "" : contact.optString("fullName")));
		i.put("phone", body.optString("requestorPhone", contact == null ? "" : contact.optString("phone1")));
		if (body.has("requestComment"))
			i.put("requestComment", body.getString("requestComment"));
		inspections.put(i.getString("id"), i);
		out[0] = i.getString("id");
		return null;
	}

	private static String checkDay(String day) {
		if (!given(day))
			return null;
		try {
			if (LocalDate.parse(day.length() > 10 ? day.substring(0, 10) : day, DAY).isBefore(LocalDate.now()))
				return "400 schedule date " + day + " is in the past";
		} catch (Exception e) {
			return "400 schedule date " + day + " is not yyyy-MM-dd";
		}
		return null;
	}

	/** PUT v4/inspections/{id}: status and requestor name and phone; returns an error text or null. */
	String update(String id, JSONObject body) throws JSONException {
		JSONObject i = inspections.get(id);
		if (i == null)
			return "404 inspection " + id + " not found";
		JSONObject status = body.optJSONObject("status");
		if (status != null && given(status.optString("value")))
			i.put("status", status.getString("value"));
		if (body.has("requestorFirstName"))
			i.put("requestor", body.getString("requestorFirstName"));
		if (body.has("requestorPhone"))
			i.put("phone", body.getString("requestorPhone"));
		return null;
	}

	String reschedule(String id, JSONObject body) throws JSONException {
		JSONObject i = inspections.get(id);
		if (i == null)
			return "404 inspection " + id + " not found";
		if (given(i.optString("completedDate")))
			return "400 inspection " + id + " is already completed";
		String day = body.optString("scheduleDate").trim();
		String error = given(day) ? checkDay(day) : "400 scheduleDate is required";
		if (error != null)
			return error;
		i.put("scheduleDate", day.substring(0, 10));
		i.put("ampm", body.optString("scheduleStartAMPM", i.optString("ampm", "AM")));
		i.put("desiredAMPM", body.optString("desiredAMPM", i.getString("ampm")));
		if (body.has("requestorFirstName"))
			i.put("requestor", body.getString("requestorFirstName"));
		if (body.has("requestorPhone"))
			i.put("phone", body.getString("requestorPhone"));
		if (body.has("requestComment"))
			i.put("requestComment", body.getString("requestComment"));
		return null;
	}

	String cancel(String id) {
		JSONObject i = inspections.get(id);
		if (i == null)
			return "404 inspection " + id + " not found";
		if (given(i.optString("completedDate")))
			return "400 inspection " + id + " is already completed";
		inspections.remove(id);
		return null;
	}
}
