// Stand-in for the translations: the language and strings of the loaded configuration.
package core.lib.i18n;

import core.content.render.StyledApplication;

import java.util.HashMap;
import java.util.Map;

public final class I18n {
	private static Map<String, String> strings = new HashMap<String, String>();
	private static String language = "en"; // until a configuration is loaded

	private I18n() {
	}

	public static synchronized void apply(StyledApplication app) {
		strings = new HashMap<String, String>(app.getStrings());
		language = app.getLanguage();
	}

	/** The translation of key; the key itself when none is configured. */
	public static synchronized String getString(String key) {
		String s = strings.get(key);
		return s != null ? s : key;
	}

	public static synchronized String getLanguage() {
		return language;
	}
}
