// Stand-in for the style table: page type id -> styler.
package core.content.render;

import java.util.HashMap;
import java.util.Map;

public class StyleTable {

	public static class Entry {
		public final int typeId;
		public final ContextTypes styler;

		public Entry(int typeId, ContextTypes styler) {
			this.typeId = typeId;
			this.styler = styler;
		}
	}

	private final Map<Integer, ContextTypes> stylers = new HashMap<Integer, ContextTypes>();

	public StyleTable(Entry[] entries) {
		if (entries != null)
			for (Entry e : entries)
				stylers.put(e.typeId, e.styler);
	}

	public ContextTypes get(int typeId) {
		return stylers.get(typeId);
	}
}
