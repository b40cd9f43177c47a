// Stand-in (stubs/): part of the small working replacement for the city's records API and mail web service.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the form the mail service receives (part of the records-API stand-in, see
 * RecordsApiStandIn): multipart/form-data as a client sends it with a file, or a plain
 * url-encoded form when no file was added. Text fields map to String, files to FilePart.
 */
class Multipart {

	static class FilePart {
		final String name;
		final byte[] bytes;

		FilePart(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	static Map<String, Object> parse(String contentType, byte[] body) {
		Map<String, Object> fields = new LinkedHashMap<>();
		Matcher b = BOUNDARY.matcher(contentType);
		if (!contentType.toLowerCase().startsWith("multipart/") || !b.find()) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&"))
				if (pair.contains("="))
					fields.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
			return fields;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
			Matcher name = NAME.matcher(headers), filename = FILENAME.matcher(headers);
			if (name.find())
				fields.put(name.group(1), filename.find()
						? new FilePart(filename.group(1).isEmpty() ? "attachment" : new java.io.File(filename.group(1)).getName(), content)
						: new String(content, StandardCharsets.UTF_8));
			at = next + 2;
		}
		return fields;
	}

	/** The fields as text for the request log; files by name and size. */
	static String describe(Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			Object v = e.getValue();
			sb.append(e.getKey()).append('=').append(v instanceof FilePart
					? ((FilePart) v).name + " (" + ((FilePart) v).bytes.length + " bytes)" : v).append('\n');
		}
		return sb.toString();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
