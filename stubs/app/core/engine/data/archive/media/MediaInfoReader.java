// Stand-in for the media info reader: parses a video slot's parameter string "w=640&h=360&autoplay=1&delay=5&label=..".
package app.core.engine.data.archive.media;

import java.util.HashMap;
import java.util.Map;

public class MediaInfoReader {
	private final Map<String, String> values = new HashMap<String, String>();

	public void setSource(String info) {
		values.clear();
		for (String part : info == null ? new String[0] : info.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
	}

	/** {width, height}, or null when either is missing or not a number. */
	public int[] getSizes() {
		int w = getInt("w", -1), h = getInt("h", -1);
		return w < 0 || h < 0 ? null : new int[] { w, h };
	}

	/** The autoplay flag ("autoplay=1" or "autoplay=true"). */
	public boolean hasFlag() {
		String v = values.get("autoplay");
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/** The delay ("delay=", seconds or milliseconds), 0 when absent. */
	public int getCount() {
		return getInt("delay", 0);
	}

	/** The label, or null. */
	public String getLabel() {
		return values.get("label");
	}

	private int getInt(String name, int def) {
		try {
			return Integer.parseInt(values.get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
