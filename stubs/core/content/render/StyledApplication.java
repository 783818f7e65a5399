// Stand-in for the styled application: loads the JSON configuration (language, settings, strings) and serves
// the application's assets, archives and configuration files from the data folder; owns the style table.
package core.content.render;

import app.core.engine.data.archive.ArchiveFile;
import core.content.links.AssetUrlBuilder;
import core.content.links.UrlBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class StyledApplication implements ResourceLoader {
	public String defaultPushSound;

	private String language = "en";
	private final Map<String, String> settings = new HashMap<String, String>();
	private final Map<String, String> strings = new HashMap<String, String>();
	private final UrlBuilder assetUrlBuilder = new AssetUrlBuilder();
	private File assetRoot;
	private StyleTable styleTable;

	public abstract StyleTable.Entry[] createStyles();

	public abstract String getName();

	public void load(InputStream initialConf, InputStream userConfiguration, UrlBuilder builder, List plugins, String assetRoot) {
		loadConfiguration(initialConf, userConfiguration, builder, plugins, assetRoot);
	}

	/** Reads the initial configuration, then the user configuration over it (either may be null). */
	public void loadConfiguration(InputStream initialConf, InputStream userConfiguration, UrlBuilder builder, List plugins, String assetRoot) {
		this.assetRoot = assetRoot == null ? null : new File(assetRoot);
		read(initialConf);
		read(userConfiguration);
	}

	private void read(InputStream in) {
		if (in == null)
			return;
		try {
			JSONObject conf = new JSONObject(readText(in));
			language = conf.optString("language", language);
			copy(conf.optJSONObject("settings"), settings);
			copy(conf.optJSONObject("strings"), strings);
		} catch (IOException | JSONException e) {
			throw new IllegalArgumentException("bad configuration: " + e.getMessage(), e);
		}
	}

	private static void copy(JSONObject from, Map<String, String> to) {
		if (from == null)
			return;
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			to.put(k, from.optString(k));
		}
	}

	static String readText(InputStream in) throws IOException {
		try (InputStream i = in) {
			return new String(i.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A configuration setting, or null. */
	public String getSetting(String name) {
		return settings.get(name);
	}

	public String getLanguage() {
		return language;
	}

	public Map<String, String> getStrings() {
		return strings;
	}

	/** The styler for a page type id (table built once from createStyles()), or null. */
	public synchronized ContextTypes getStyler(int typeId) {
		if (styleTable == null)
			styleTable = new StyleTable(createStyles());
		return styleTable.get(typeId);
	}

	public UrlBuilder getUrlBuilder() {
		return assetUrlBuilder;
	}

	public ArchiveFile loadDiaporama(String fileName) {
		return new ArchiveFile(new File(assetRoot, "NC/" + fileName));
	}

	public String readFile(String name) {
		File f = new File(new File(assetRoot, "conf"), name);
		if (assetRoot == null || !f.isFile())
			return null;
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public String getId() {
		return getName();
	}

	public String lookup(String prefix, String pageId, String pageType, int code) {
		String[] keys = { prefix + pageId, prefix + pageType, prefix + code };
		for (String k : keys) {
			String v = settings.get(k);
			if (v != null && v.length() != 0)
				return v;
		}
		return null;
	}
}
