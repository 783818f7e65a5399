// Stand-in for the link builder: the URL that opens a content page.
package core.content.links;

public class LinkBuilder {
	private final String pagePrefix;

	public LinkBuilder(String pagePrefix) {
		this.pagePrefix = pagePrefix;
	}

	public String getPageLink(String pageId) {
		return pagePrefix + pageId;
	}
}
