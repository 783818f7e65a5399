// Stand-in for a screen title bar: a title and an optional link.
package core.content.render.list.bars;

public class TitleBar {
	public final String title;
	public final String link;

	public TitleBar(String title, String link) {
		this.title = title;
		this.link = link;
	}
}
