// Stand-in for the web-view list renderer: header and item rows of each group; an optional renderer factory.
package core.content.render.list.web;

import core.content.render.list.ListRenderer;
import core.content.render.list.groups.CategoryGroup;
import core.content.render.list.groups.ListManager;
import core.platform.display.RendererFactory;

public class WebListRenderer implements ListRenderer {
	private RendererFactory rendererFactory;

	public void setRendererFactory(RendererFactory f) {
		rendererFactory = f;
	}

	public String render(ListManager manager) {
		StringBuilder b = new StringBuilder("<ul>");
		for (CategoryGroup g : manager.getGroups()) {
			CategoryGroup.ItemFactory items = new CategoryGroup.ItemFactory(g.getCategoryId());
			b.append(new CategoryGroup.HeaderFactory(g.getCategoryId()).build(g.getCategoryId(), g.getCategoryId()));
			for (String[] it : g.getItems())
				b.append(items.build(it[0], it[1]));
		}
		return b.append("</ul>").toString();
	}
}
