// Stand-in for the player context builder: the player display context (the shown view's URL prefix for pages).
package core.platform.display.builders;

public class PlayerContextBuilder {
	public String getInfoPageUrl(String pageId) {
		return "getInfoFoi?id=" + pageId;
	}
}
