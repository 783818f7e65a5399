// Stand-in for the web layer's request: a relative URL split into an endpoint path and decoded query parameters.
package web.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	private final String url;
	private final String path;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public Request(String url) {
		String u = url == null ? "" : url.trim();
		int scheme = u.indexOf("://");
		if (scheme >= 0) {
			int slash = u.indexOf('/', scheme + 3);
			u = slash < 0 ? "" : u.substring(slash);
		}
		int hash = u.indexOf('#');
		if (hash >= 0)
			u = u.substring(0, hash);
		while (u.startsWith("./"))
			u = u.substring(2);
		int q = u.indexOf('?');
		String p = q < 0 ? u : u.substring(0, q);
		while (p.startsWith("/"))
			p = p.substring(1);
		this.path = "/" + p;
		this.url = q < 0 ? p : p + u.substring(q);
		if (q >= 0) {
			for (String pair : u.substring(q + 1).split("&")) {
				if (pair.length() == 0)
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				parameters.put(decode(k), decode(v));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** The URL without scheme, host and leading "./" or "/", for example "getInfoFoi?id=10-homepage". */
	public String getUrl() {
		return url;
	}

	/** The endpoint path, always starting with "/", for example "/getInfoFoi". */
	public String getPath() {
		return path;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
