// Stand-in for the main list manager: the renderers that show the main list, and its category groups.
package core.content.render.list.groups;

import core.content.render.list.ListRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListManager {
	private final List<ListRenderer> renderers = new ArrayList<ListRenderer>();

	public Collection<ListRenderer> getRenderers() {
		return renderers;
	}

	public void addRenderer(ListRenderer r) {
		renderers.add(r);
	}

	/** Nothing here renders the groups, so none is kept. */
	public void addGroup(CategoryGroup g) {
	}
}
