// Stand-in for a page source: the pages of one page type; getCodes()[0] is the page type id that picks the styler.
package core.content.poi;

import core.content.index.ContentIndex;
import core.content.index.IndexException;

import java.util.ArrayList;
import java.util.List;

public class PoiSource {
	private final String key;
	private final int[] codes;
	private final ContentIndex index;
	private List<String> current;

	public PoiSource(String key, int[] codes, ContentIndex index) {
		this.key = key;
		this.codes = codes;
		this.index = index;
	}

	public int[] getCodes() {
		return codes;
	}

	/** Reads the ids of the pages of this source's type. */
	public void load() {
		List<String> ids = new ArrayList<String>();
		for (String id : index.getPageIds()) {
			try {
				if (index.getPage(id).getType().equals(key))
					ids.add(id);
			} catch (IndexException e) {
				// an unreadable page belongs to no source
			}
		}
		current = ids.isEmpty() ? null : ids;
	}

	/** The ids of the pages of this source (List of String) once load() ran, or null when there are none. */
	public Object getCurrent() {
		return current;
	}
}
