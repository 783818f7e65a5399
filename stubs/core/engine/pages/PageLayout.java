// Stand-in for the page layout: the panes a page renderer can be created for.
package core.engine.pages;

public class PageLayout {
	public enum ViewType {
		MAIN, SIDE
	}
}
