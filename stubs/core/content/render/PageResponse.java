// Stand-in for a loaded page: what PageHandler.loadPage hands to the rendering step.
package core.content.render;

import core.content.page.PageRequest;

public class PageResponse {
	private final PageRequest page;

	public PageResponse(PageRequest page) {
		this.page = page;
	}

	public PageRequest getPage() {
		return page;
	}
}
