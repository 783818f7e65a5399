// Stand-in for the property reader: a value of a page's property group, if the page's source has that group code.
package app.core.engine.data.model;

import core.content.page.PageRequest;
import core.content.poi.PoiSource;

public class PoiFormatter {

	/** Value slot of group metaCode of page p, or null when absent or when source s has no such code. */
	public static String read(PageRequest p, PoiSource s, int metaCode, int slot) {
		if (p == null || s == null)
			return null;
		for (int code : s.getCodes())
			if (code == metaCode)
				return p.getPropertyValue(metaCode, slot);
		return null;
	}
}
