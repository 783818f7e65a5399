// Stand-in for the web-view list renderer: the list renderer the main list manager holds.
package core.content.render.list.web;

import core.content.render.list.ListRenderer;
import core.platform.display.RendererFactory;

public class WebListRenderer implements ListRenderer {

	/** Nothing here builds rows with a renderer factory, so none is kept. */
	public void setRendererFactory(RendererFactory f) {
	}
}
