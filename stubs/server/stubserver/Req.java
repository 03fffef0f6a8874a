// Stands in for the app's server: one request to the stub server, with its form and query parameters.
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request: method, path, and the parameters of the query string and the form body (UTF-8). */
class Req {
	final String method;
	final String path;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	Req(String method, String path, String rawQuery, String rawBody) throws UnsupportedEncodingException {
		this.method = method;
		this.path = path;
		addForm(rawQuery);
		addForm(rawBody);
	}

	private void addForm(String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** The parameter, or null when it was not sent. */
	String get(String key) {
		return params.get(key);
	}

	/** The parameter as a number, or def when it was not sent or is not a number. */
	long getLong(String key, long def) {
		try {
			return Long.parseLong(params.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
