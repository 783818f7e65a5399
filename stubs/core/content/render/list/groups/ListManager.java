// Stand-in for the main list manager: its category groups and the renderers that show them.
package core.content.render.list.groups;

import core.content.render.list.ListRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListManager {
	private final List<ListRenderer> renderers = new ArrayList<ListRenderer>();
	private final List<CategoryGroup> groups = new ArrayList<CategoryGroup>();

	public Collection<ListRenderer> getRenderers() {
		return renderers;
	}

	public void addRenderer(ListRenderer r) {
		renderers.add(r);
	}

	public void addGroup(CategoryGroup g) {
		groups.add(g);
	}

	public List<CategoryGroup> getGroups() {
		return groups;
	}
}
