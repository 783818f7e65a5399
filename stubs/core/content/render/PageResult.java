// Stand-in for the result of a styler: the page HTML, or null when the current page stays shown.
package core.content.render;

public interface PageResult {
	String getHtml();
}
