// Stand-in for the content library: the app's content renderers, each bound to a content index.
package core.platform.content;

import core.content.AppContext;
import core.content.index.ContentIndex;
import core.content.links.LinkBuilder;
import core.content.render.ResourceLoader;
import core.platform.display.builders.PageContextBuilder;
import core.platform.display.builders.PlayerContextBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContentLibrary {
	private final LinkBuilder linkBuilder;
	private final ContentIndex index;
	private final PageContextBuilder pageContext;
	private final AppContext ctx;
	private final ResourceLoader resourceLoader;
	private final List<ContentRenderer> renderers = new ArrayList<ContentRenderer>();
	private final List<ContentIndex> indexes = new ArrayList<ContentIndex>();

	public ContentLibrary(LinkBuilder linkBuilder, String contentPath, ContentIndex index, PageContextBuilder pageContext,
			PlayerContextBuilder playerContext, AppContext ctx, ResourceLoader resourceLoader) {
		this.linkBuilder = linkBuilder;
		this.index = index;
		this.pageContext = pageContext;
		this.ctx = ctx;
		this.resourceLoader = resourceLoader;
	}

	public synchronized void addRenderer(ContentRenderer r, ContentIndex src) {
		renderers.add(r);
		indexes.add(src);
	}

	/** Without added renderers the library renders with a plain ContentRenderer over its own index. */
	public synchronized String render(String pageId) {
		StringBuilder b = new StringBuilder();
		if (renderers.isEmpty())
			b.append(new ContentRenderer(pageContext, linkBuilder, ctx, resourceLoader).render(index, pageId));
		for (int i = 0; i < renderers.size(); i++)
			b.append(renderers.get(i).render(indexes.get(i), pageId));
		return b.toString();
	}
}
