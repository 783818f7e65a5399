// Stand-in for a slideshow archive (e.g. NC/diaporama.swf): a JSON text holding its key and the slideshow
// parameters ({"key":..,"imageFlash":[..],"legends":[..],"nPauseImage":n}), or a JSON array of such entries.
package app.core.engine.data.archive;

import app.core.engine.data.archive.param.IntParameter;
import app.core.engine.data.archive.param.LegendListParameter;
import app.core.engine.data.archive.param.ListParameterImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ArchiveFile {
	private final File file;
	private JSONObject entry;

	public ArchiveFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** Opens the archive entry whose key is key; false when the file is missing, unreadable or holds no such key. */
	public boolean decode(String key) {
		entry = null;
		if (key == null || file == null || !file.isFile())
			return false;
		try {
			Object v = new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue();
			JSONArray all = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
			for (int i = 0; i < all.length(); i++) {
				JSONObject e = all.optJSONObject(i);
				if (e != null && key.equals(e.optString("key", null))) {
					entry = e;
					return true;
				}
			}
		} catch (IOException | JSONException e) {
			// unreadable archive
		}
		return false;
	}

	/** A parameter of the decoded entry (ListParameterImpl, LegendListParameter, IntParameter or String), or null. */
	public Object getParameter(String name) {
		Object v = entry == null || "key".equals(name) ? null : entry.opt(name);
		if (v instanceof JSONArray) {
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				values.add(((JSONArray) v).optString(i));
			return "legends".equals(name) ? new LegendListParameter(values) : new ListParameterImpl(values);
		}
		if (v instanceof Number)
			return new IntParameter(((Number) v).intValue());
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}
}
