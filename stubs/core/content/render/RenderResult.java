// Stand-in for the render result: HTML of a page, or "stay on the current context" when an activity was launched instead.
package core.content.render;

import app.core.document.Document;

public class RenderResult implements PageResult {
	private final String html;
	private final Object context;
	private final Document document;

	public RenderResult(String html, Document document) {
		this.html = html;
		this.context = null;
		this.document = document;
	}

	/** Keeps showing the given current context (no new HTML). */
	public RenderResult(Object currentContext, Document document) {
		this.html = null;
		this.context = currentContext;
		this.document = document;
	}

	public String getHtml() {
		return html;
	}

	public Object getContext() {
		return context;
	}

	public Document getDocument() {
		return document;
	}
}
