// Stand-in for the render result: HTML of a page, or "stay on the current context" when an activity was launched instead.
package core.content.render;

import app.core.document.Document;

public class RenderResult implements PageResult {
	private final String html;

	public RenderResult(String html, Document document) {
		this.html = html;
	}

	/** Keeps showing the current context (no new HTML, so the reply leaves the page as it is). */
	public RenderResult(Object currentContext, Document document) {
		this.html = null;
	}

	public String getHtml() {
		return html;
	}
}
