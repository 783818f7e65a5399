// Stand-in for a content renderer: renders content pages as SVG fragments (a linked text per page), wrapped by
// beginContent/endContent.
package core.platform.content;

import core.content.AppContext;
import core.content.Reply;
import core.content.index.ContentIndex;
import core.content.links.LinkBuilder;
import core.content.page.PageRequest;
import core.content.render.ResourceLoader;
import core.content.render.list.context.PageContext;

public class ContentRenderer {
	protected final PageContext pageContext;
	protected final LinkBuilder linkBuilder;
	protected final AppContext ctx;
	protected final ResourceLoader resourceLoader;

	public ContentRenderer(PageContext pageContext, LinkBuilder linkBuilder, AppContext ctx, ResourceLoader resourceLoader) {
		this.pageContext = pageContext;
		this.linkBuilder = linkBuilder;
		this.ctx = ctx;
		this.resourceLoader = resourceLoader;
	}

	public void beginContent(StringBuffer contentBuffer) {
	}

	/** The final text once the content is produced (lang, render duration in ms, time of rendering). */
	public String endContent(String text, String lang, long duration, long time) {
		return text;
	}

	/** Renders the page pageId of index; an empty string when the page does not exist. */
	public String render(ContentIndex index, String pageId) {
		long start = System.currentTimeMillis();
		StringBuffer b = new StringBuffer();
		beginContent(b);
		try {
			PageRequest page = index.getPage(pageId);
			String link = linkBuilder != null ? linkBuilder.getPageLink(pageId) : pageContext.getPagePrefix() + pageId;
			b.append("<a xlink:href=\"").append(Reply.escape(link)).append("\"><text>")
					.append(Reply.escape(page.getTitle())).append("</text></a>");
		} catch (Exception e) {
			return "";
		}
		long now = System.currentTimeMillis();
		return endContent(b.toString(), pageContext.getLanguage(), now - start, now);
	}
}
